/*
 * Stores and queries per-user download records in the SQLite database "Download.db" through
 * afinal's FinalDb, and also encodes URLs, reads a remote file's size and computes percent
 * progress. getInstance hands out one shared instance, which also owns a map of DownloadAsyncTask
 * objects. Every record method builds a where clause on the userID and downloadUrl columns,
 * quoting both values with escape, and lookups read only the first matching row. Synchronized
 * methods lock on that single instance, so those reads and writes run one at a time.
 */
package com.fenvirex.download;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 获取下载路径大小 进度 等信息
 */
public class DownloadUtil {

	/**
	 * Created on the first getInstance call; the Context passed then is kept, and Contexts passed
	 * later are ignored.
	 */
	private static DownloadUtil instance;
	private Context context;
	private DownloadUtil(Context context){
		this.context=context;
	}
	public static DownloadUtil getInstance(Context context){
		if(instance==null){
			instance=new DownloadUtil(context);
		}
		return instance;
	}
	
	public Map<String, DownloadAsyncTask> getAsyncMap() {
		return asyncMap;
	}
	
	/**
	 * getAsyncMap returns this map itself, so every caller shares and changes the same entries.
	 */
	private Map<String,DownloadAsyncTask> asyncMap=new HashMap<String, DownloadAsyncTask>();
	

	/**
	 * The URL percent-encoded as UTF-8, a space as %20; its separators (: / ? = &) and the escapes
	 * it already holds (%) stay as given.
	 */
	public static String encodeUrl(String url) throws UnsupportedEncodingException {
		return URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":")
				.replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=")
				.replaceAll("%26", "&").replaceAll("%25", "%");
	}

	/**
	 * 得到下载内容的大小
	 * 
	 * @param urlString
	 * @return
	 */
	public int getContentLength(String urlString) {
		try {
			/*
			 * 通过访问网络得到服务器响应的信息
			 * 
			 * 只要得到返回信息头部的Content-Length
			 */
			// 1.创建URL对象
			URL url = null;
			// UnsupportedEncodingException is an IOException, so an encoding failure lands in the
			// catch below and the method returns 0.
			String encodUrl = encodeUrl(urlString);
			url = new URL(encodUrl);
			// 2.得到连接
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			try {
				// Reading the header makes the connection send the request. The value is -1 when
				// the response has no Content-Length, while 0 comes only from a caught exception.
				// The finally block disconnects either way.
				return connection.getContentLength(); // 文件大小
			} finally {
				connection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	
	
	/**
	 *得到已下载内容的大小
	 * @param userID
	 * @param url
	 * @return 已下载内容的大小
	 */
	public int getDownloadedLength(String userID,String url) {
		FinalDb fd = FinalDb.create(context, "Download.db",false);
		Class<DownloadVo> c = DownloadVo.class;
		String strWhere = "userID = '" + escape(userID) + "' and downloadUrl = '" + escape(url)+ "'";
		List<DownloadVo>list=fd.findAllByWhere(c, strWhere);
		int downloadedLength=0;
		if(list!=null&&list.size()!=0){
			downloadedLength=list.get(0).getDownloadBytes();
		}
		return downloadedLength;
	}
	
	
	/***
	 * 
	 * @param downloadedSize
	 * @param totalSize
	 * @return
	 */
	public int getDownloadedProgress(int downloadedSize,int totalSize){
		//更新下载进度
		int progress=(int) ((float) downloadedSize / totalSize * 100);//得到当前下载进度
		// The float division keeps the fraction before the cast, so 512 of 2048 gives 0.25 * 100 =
		// 25. A totalSize of 0 gives Infinity, which casts to Integer.MAX_VALUE, or NaN when
		// downloadedSize is also 0, which casts to 0.
		return progress;
	}
	
	
	// 单引号转义，用于拼接where条件
	private static String escape(String value){
		// Doubling each quote keeps the value inside its SQL string literal, so O'Neil becomes
		// O''Neil. A null stays null, and string concatenation then writes the word null, so the
		// clause compares against 'null'.
		return value==null?null:value.replace("'", "''");
	}
	
	//  数据库操作开始
	public synchronized boolean isHas(String userID,String url){
		FinalDb fd = FinalDb.create(context, "Download.db",false);
		Class<DownloadVo> c = DownloadVo.class;
		String strWhere = "userID = '" + escape(userID) + "' and downloadUrl = '" + escape(url)+ "'";
		List<DownloadVo> list=fd.findAllByWhere(c, strWhere);
		if(list!=null&&list.size()!=0){
			return true;
		}else{
			return false;
		}
	}
	
	
	/***
	 * 
	 * @param userID
	 * @param url
	 * @return -1 数据库没有该任务 ，0下载中，1下载暂停，2下载停止，3下载完成
	 */
	public synchronized int getStatus(String userID,String url){
		FinalDb fd = FinalDb.create(context, "Download.db",false);
		Class<DownloadVo> c = DownloadVo.class;
		String strWhere = "userID = '" + escape(userID) + "' and downloadUrl = '" + escape(url)+ "'";
		List<DownloadVo> list=fd.findAllByWhere(c, strWhere);
		if(list!=null&&list.size()!=0){
			return list.get(0).getDownloadStatus();
		}else{
			return -1;
		}
	}
	
	/**
	 * 条件更新
	 * @param userID
	 * @param downloadUrl
	 * @param download 当在tab里更新一些状态的时候
	 */
	public synchronized void updateDownload(String userID,String downloadUrl,DownloadVo download) {
		// The existence check uses the record's own userID and URL, while updateDownloading
		// matches the arguments, so both pairs must name the same task. When no row is found, the
		// whole record is inserted instead.
		if(isHas(download.getUserID(), download.getDownloadUrl())){
			updateDownloading(userID,downloadUrl,download);
		}else{
			saveDownloading(download);
		}
	}
	/**
	 * 条件更新
	 * @param userID
	 * @param downloadUrl
	 * @param download
	 */
	public synchronized void updateDownloading(String userID,String downloadUrl,DownloadVo download) {
		FinalDb fd = FinalDb.create(context, "Download.db");
		String strWhere = "userID = '" + escape(userID) + "' and downloadUrl = '" + escape(downloadUrl)+ "'";
		fd.update(download, strWhere);
		
	}
	/**
	 * 保存下载信息写入数据库
	 * @param download
	 */
	public synchronized void saveDownloading(DownloadVo download) {
		FinalDb fd = FinalDb.create(context, "Download.db",false);
		fd.save(download);
	}
	
	private String getSql(DownloadVo download,String strWhere){
		// Builds an UPDATE statement for the Download table from every field of the record,
		// quoting the text fields and writing the numbers bare, and logs it before returning it.
		String sql ="UPDATE Download SET savePath= '" +download.getSavePath()+
				"',userID='"+download.getUserID()+
				"',downloadProgress="+download.getDownloadProgress()+
				",downloadBytes="+download.getDownloadBytes()+
				",fileName='"+download.getFileName()+
				"',downloadUrl='"+ download.getDownloadUrl()+
				"',totalBytes="+download.getTotalBytes()+
				",displayName='"+download.getDisplayName()+
				"',deleteStatus="+ download.getDeleteStatus()+
				",orderStatus="+ download.getOrderStatus()+
				",downloadStatus="+ download.getDownloadStatus()+ 
				" WHERE "+strWhere;
		Log.i("test", "....."+sql);
		return  sql;
	}
	
	private  LinkedList<Object> getlinkedList(DownloadVo d){
		LinkedList<Object> list=new LinkedList<Object>();
		list.add(d.getSavePath());
		list.add(d.getUserID());
		list.add(d.getDownloadProgress());
		list.add(d.getDownloadBytes());
		list.add( d.getFileName());
		list.add(d.getDownloadUrl());
		list.add( d.getTotalBytes());
		list.add( d.getDisplayName());
		list.add( d.getDeleteStatus());
		list.add( d.getOrderStatus());
		list.add( d.getDownloadStatus());
		return list;
	}
	
	
	
	

	/**
	 * 删除下载信息
	 * @param userID
	 * @param downloadUrl 下载的url
	 */
	public synchronized void deleteDownloading(String userID,String downloadUrl) {
		FinalDb fd = FinalDb.create(context, "Download.db",false);
		Class<DownloadVo> c = DownloadVo.class;
		String strWhere = "userID = '" + escape(userID) + "' and downloadUrl = '" + escape(downloadUrl)+ "'";
		fd.deleteByWhere(c, strWhere);
	}

	/**
	 * 
	 * @param userID
	 * @param status 0下载中，1下载暂停,2下载完成 3下载未完成
	 * @return
	 */
	public List<DownloadVo>  findDownload(String userID,int status) {
		FinalDb fd = FinalDb.create(context, "Download.db",false);
		String strWhere=null;
		switch (status) {
		case 0:
		case 1:
		case 2:
			strWhere = "userID = '" + escape(userID) + "' and downloadStatus = "+ status+" and deleteStatus = 0";
			break;
		case 3:
			// Status 3 selects every non-deleted row whose downloadStatus is above 0, that is, any
			// status except 0 and negative values.
			strWhere = "userID = '" + escape(userID) + "' and downloadStatus > 0 and deleteStatus = 0";
			break;

		// Any other status leaves strWhere null, and that null is passed to findAllByWhere as it
		// is.
		default:
			break;
		}
		List<DownloadVo> list = fd.findAllByWhere(DownloadVo.class, strWhere);
		return list;
	}
	
}
