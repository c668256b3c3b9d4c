package com.fenvirex.datamodle;

/**
 * A resource item. XmlParser fills id, name, imagePath, typeId, xv (the parent item of a stress
 * event) and the begin/end dates from the bundled XML files. Gson fills the version/resource
 * answers of CheckVersion and CheckResource, whose JSON keys are the capitalised fields:
 * ResourceType ("1" app update, "2" resources), Path (download URL), Description, Important
 * ("1" forced update) and UpdateTime.
 */
public class XmlVo {
	private String id;
	private String name;
	private String imagePath;
	private String typeId;
	// 上级项
	private XmlVo xv;
	private String beginDate;
	private String endDate;
	// 资源类型
	private String ResourceType;
	// 下载地址
	private String Path;
	// 描述
	private String Description;
	// 是否强制更新
	private String Important;
	// 更新时间
	private String UpdateTime;

	public XmlVo() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public XmlVo getXv() {
		return xv;
	}

	public void setXv(XmlVo xv) {
		this.xv = xv;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getResourceType() {
		return ResourceType;
	}

	public String getPath() {
		return Path;
	}

	public String getDescription() {
		return Description;
	}

	public String getImportant() {
		return Important;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	@Override
	public String toString() {
		return "XmlVo [id=" + id + ", name=" + name + ", imagePath=" + imagePath
				+ ", typeId=" + typeId + ", beginDate=" + beginDate
				+ ", endDate=" + endDate + ", ResourceType=" + ResourceType
				+ ", Path=" + Path + ", Description=" + Description
				+ ", Important=" + Important + ", UpdateTime=" + UpdateTime
				+ "]";
	}
}
