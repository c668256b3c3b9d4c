package com.fenvirex.datamodle;

/**
 * One row of the home list (HomeActivity / HomelLVAdapter). The type picks the row layout:
 * "userInfo", "test", "mood" or "recommend". canUse is false when the row's permission is denied.
 */
public class HomeVo {
	// ID
	private String id;
	// 图片地址（心情行为情绪词汇ID）
	private String imageUrl;
	// 标题
	private String title;
	// 内容
	private String content;
	// 时间（用户行为生日）
	private String time;
	// 性别
	private String sex;
	// 类型
	private String type;
	// 是否可用
	private boolean canUse = true;

	public HomeVo() {

	}

	/**
	 * A placeholder row that has only its type.
	 */
	public HomeVo(String type) {
		this.type = type;
	}

	public HomeVo(String id, String imageUrl, String title, String content,
			String time, String sex, String type) {
		this.id = id;
		this.imageUrl = imageUrl;
		this.title = title;
		this.content = content;
		this.time = time;
		this.sex = sex;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public String getSex() {
		return sex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isCanUse() {
		return canUse;
	}

	public void setCanUse(boolean canUse) {
		this.canUse = canUse;
	}
}
