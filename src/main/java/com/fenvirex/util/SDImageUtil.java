/*
 * Reads and writes PNG images in two cache directories on external storage, both built from
 * AppConstants paths. getNameByUrl turns an image URL into the bare file name used as a cache key.
 * The reads check that storage is mounted and return null otherwise, while saveBitmap writes into
 * IMAGE_DIR without that check.
 */
package com.fenvirex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.fenvirex.datamodle.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SDImageUtil {
	
	private static String tag = "SDImageUtil";
	
	//图片库文件路径
	private static final String IMAGE_DIR = AppConstants.sdDir
			+ "GoldenSunshine_B" + File.separator + "Cache" + File.separator;
	
	//头像缓存路径
	private static final String FACE_IMAGE_DIR= AppConstants.targetDir + 
			File.separator  + "Cache"+ File.separator + "Face" +File.separator;
	
	/**
	 * 检测SD卡是否已挂载
	 * @return SD卡已挂载且可用时返回true
	 */
	public static boolean isSDMounted(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Removes the extension and directories, so "a/b/photo.1.png" becomes "a/b/photo.1" and then
	 * "photo.1". A URL with no "." makes lastIndexOf return -1, and substring throws.
	 */
	public static String getNameByUrl(String url){
		String temp = url.substring(0, url.lastIndexOf("."));
		String part = temp.substring(temp.lastIndexOf("/")+1);
		return part;
	}
	
	
	/**
	 * 获取SD卡上的图片
	 * @param fileName
	 * @return
	 */
	public static Bitmap getBitmapByName( String fileName){
		
		Bitmap bitmap = null;
		
		if(isSDMounted()){
			LogUtil.i(tag, "getBitmapFromSD()--- filePath="+IMAGE_DIR+fileName);
			bitmap = HandleBitmap.getBitmap(IMAGE_DIR+fileName+".png");
		}
		return bitmap;
	}
	
	
	/**
	 * 获取SD卡上的图片
	 * @param fileName
	 * @return
	 */
	public static Bitmap getFaceBitmapByName( String fileName){
		
		Bitmap bitmap = null;
		
		if(isSDMounted()){
			LogUtil.i(tag, "getBitmapFromSD()--- filePath="+FACE_IMAGE_DIR+fileName);
			bitmap = BitmapFactory.decodeFile(FACE_IMAGE_DIR+fileName+".png");
		}
		return bitmap;
	}
	
	
	/**
	 * 将图片保存到SD卡
	 * @param bitName
	 * @param mBitmap
	 */
	public static void saveBitmap(String bitName , Bitmap mBitmap) {
		File fileDir = new File(IMAGE_DIR);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		File f = new File(IMAGE_DIR+bitName + ".png");
		try {
			// A failure here is only logged. Opening the FileOutputStream below creates the file
			// anyway if possible.
			f.createNewFile();
		} catch (IOException e) {
			LogUtil.i(tag, "在保存图片时出错");
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value of 60 has no effect. A null mBitmap throws
			// here after the file already exists.
			mBitmap.compress(Bitmap.CompressFormat.PNG,60, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The stream is flushed and then closed; each step catches its own IOException so a flush
		// failure still lets close run.
		if (fOut != null) {
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fOut != null) {
			try {
				fOut.close();
			} catch (IOException e) {
					e.printStackTrace();
			}
		}
	}
}
