/*
 * Loads images from URLs into ImageViews on a single background thread and holds the decoded
 * bitmaps in a soft-referenced cache keyed by URL. loadBitmap tags each view with its URL. The
 * first call creates and starts the worker; later calls either serve a cached bitmap or queue the
 * view. The worker takes views in order, downloads each file into CachePath, decodes it, caches it
 * and posts the result through mHandler. When the queue is empty it waits until loadImage notifies
 * it.
 */
package com.fenvirex.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.fenvirex.network.DowloadNewVersion;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class AsynImageLoader {
	private static AsynImageLoader instance;
	private LoadImageThread mImageThread;
	/**
	 * Shared by callers and the worker thread, so every access locks on the map itself. Soft
	 * references let the VM reclaim bitmaps under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> mBitmapCache;
    /**
     * Runnables posted here run on the thread that created the Handler, which for the singleton is
     * the first caller of getInstance.
     */
    private Handler mHandler;
    private Bitmap mDefaultBitmap;

    public static final int SD_CORD = 1;
    public static final int PACKAGE_DIR = 2;
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static final String IMAGE_ERWEIMA = rootDir + "Image_erweima" + File.separator;
    public static final String dataDir = "/data/data/com.fenvirex.goldensunshine_b" + File.separator;
    /**
     * Downloaded files are written here. The constructor creates the directory if it is absent.
     */
    private String CachePath = rootDir + "GoldenSunshine_B" + File.separator + "Cache";
    
    /**
     * Once the four-argument loadBitmap sets these to non-zero values, every later decode on this
     * instance uses that target size.
     */
    private int imageWidth;
    private int imageHigh;
    
    public AsynImageLoader(Handler handler, Bitmap bitmap){
    	mDefaultBitmap = bitmap;
        mHandler = handler;
        mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        File fileDir = new File(CachePath);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
    }
    /**
     * 设置默认存储路径
     */
    public void setCachePath(int path){
    	
    	// Unknown codes leave the current path unchanged.
    	switch (path) {
		case SD_CORD:
			CachePath = rootDir + "GoldenSunshine_B" + File.separator + "Cache";
			break;
		case PACKAGE_DIR:
			CachePath = dataDir + "GoldenSunshine_B" + File.separator + "Cache";
			break;
		default:
			break;
		}
    }
    /**
     * 外部设置存储路径
     */
    public boolean setCachePath(String path){
    	File file = new File(path);
    	boolean isOk = false;
    	// Only an existing directory is accepted; any other path returns false and the old path is
    	// kept.
    	if(file.isDirectory()){
    		CachePath = path;
    		isOk = true;
    	}
    	return isOk;
    }
    public void loadBitmap(ImageView iv, String url){
    	if(iv!=null){
	        // The worker reads the URL back from this tag, so a view tagged again before its turn
	        // loads the newest URL.
	        iv.setTag(url);
	        if(mImageThread == null){
	            // The thread's constructor shows the default bitmap and enqueues this first view;
	            // it does not check the cache.
	            mImageThread = new LoadImageThread(iv);
	            mImageThread.start();
	        }else{
	            mImageThread.loadImage(iv);
	        }
    	}
    }
	
	public void loadBitmap(ImageView iv, String url, int imageWidth, int imageHigh){
    	if(iv!=null){
    		// If either size is zero, the size from any earlier call stays in effect.
    		if(imageWidth !=0  && imageHigh !=0) {
    			this.imageWidth = imageWidth;
    			this.imageHigh = imageHigh;
    		}
    		
	        iv.setTag(url);
	        if(mImageThread == null){
	            mImageThread = new LoadImageThread(iv);
	            mImageThread.start();
	        }else{
	            mImageThread.loadImage(iv);
	        }
    	}
    }
	
	private class LoadImageThread extends Thread {
	    
	    private LinkedList<ImageView> mQuue = new LinkedList<ImageView>();
	    /**
	     * Tells loadImage whether the worker is parked and needs a notify.
	     */
	    private boolean isWaiting = false;
	    public LoadImageThread(ImageView iv){
	        iv.setImageBitmap(mDefaultBitmap);
	        mQuue.add(iv);
	    }
	    public void loadImage(ImageView iv){
	        
	        String url = (String)iv.getTag();
	        
	        // A cache hit is shown at once and skips the queue. An entry whose bitmap was
	        // reclaimed is removed so it gets downloaded again.
	        synchronized (mBitmapCache) {
	            SoftReference<Bitmap> ref = mBitmapCache.get(url);
	            if(ref != null){
	                final Bitmap bitmap = ref.get();
	                if(bitmap != null){
	                    iv.setImageBitmap(bitmap);
	                    return;
	                }
	                mBitmapCache.remove(url);
	            }
	        }
	        iv.setImageBitmap(mDefaultBitmap);
	        synchronized (this) {
	            // Removing before adding moves an already queued view to the tail instead of
	            // queueing it twice.
	            mQuue.remove(iv);
	            mQuue.add(iv);
	            if(isWaiting){
	                notify();
	            }
	        }
	    }
	    
	    @Override
	    public void run() {
	        
	        while(mQuue.size() > 0){
	            final ImageView iv;
	            synchronized (this) {
	                iv = mQuue.removeFirst();
	            }
	            final String url = (String)iv.getTag();
	            
	            // Download and decode happen here on the worker, never on the caller's thread.
	            final Bitmap bitmap = getBitmapFromUrl(url);
	            // A null result or the default bitmap (what getBitmapFromUrl returns on a download
	            // error) both show the placeholder.
	            if(bitmap == null || bitmap == mDefaultBitmap){
	                mHandler.post(new Runnable() {
	                    
	                    @Override
	                    public void run() {
	                        iv.setImageBitmap(mDefaultBitmap);
	                    }
	                });
	            }else{
	                synchronized (mBitmapCache) {
	                    mBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
	                }
	                
	                // 仅当ImageView仍对应该地址时才显示
	                String tag = (String)iv.getTag();
	                // Reference comparison, so this holds only while the tag is the very String
	                // object read before the download.
	                if(url == tag){
	                    mHandler.post(new Runnable() {
	                        
	                        @Override
	                        public void run() {
	                            iv.setImageBitmap(bitmap);
	                        }
	                    });
	                }
	            }
	            
	            try {
	                synchronized (this) {
	                    // Parks the worker when the queue is empty; loadImage's notify wakes it
	                    // with a new entry, so the outer loop continues.
	                    if(mQuue.size() == 0){
	                        isWaiting = true;
	                        wait();
	                        isWaiting = false;
	                    }
	                }
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
	public Bitmap getBitmapFromUrl(String url){
		// The file name comes from the URL, so equal URLs share one cached file.
		String name = HandleBitmap.getNameFromUrl(url);
		DowloadNewVersion dw = new DowloadNewVersion();
		Bitmap bitmap;
		try {
			dw.downFile(url, CachePath, name);
		} catch (IOException e) {
			e.printStackTrace();
			return mDefaultBitmap;
		}
		// Uses the size set by the four-argument loadBitmap when both values are non-zero,
		// otherwise the plain decode.
		if(imageHigh !=0 && imageWidth!=0) {
			bitmap = HandleBitmap.getBitmap(CachePath + File.separator + name, imageWidth, imageHigh);
		} else {
			bitmap = HandleBitmap.getBitmap(CachePath + File.separator + name, false);
		}
		return bitmap;
	}
	/**
	 * Recycles every cached bitmap still held and empties the map, so later loads download and
	 * decode again.
	 */
	public void releaseBitmapCache(){
        if (mBitmapCache != null) {  
            synchronized (mBitmapCache) {
            for (Map.Entry<String, SoftReference<Bitmap>> ref : mBitmapCache.entrySet()) {  
            	Bitmap mBitmap = ref.getValue().get();  
                if (mBitmap != null) {  
                	mBitmap.recycle();  
                }  
            }  
            mBitmapCache.clear();  
            }
        }
	}
	/**
	 * Lazy singleton: the default bitmap and Handler are fixed by the first call, and arguments to
	 * later calls are ignored.
	 */
	public static  AsynImageLoader getInstance(Bitmap bitmap){
        if(instance ==null){
            instance = new AsynImageLoader(new Handler(),bitmap);
        }
		return instance;
	}
}
