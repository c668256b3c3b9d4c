/*
 * Unpacks a resource zip, either the bundled asset or a given file, into AppConstants.targetDir on
 * a background pool. When overwriting, it then reloads the mood list and the stress events from
 * the unpacked XML into their database tables. Each updateThread call queues one task that runs
 * parseZIP; only if isCover is set and extraction succeeded does it run saveFeelWordInDB and then
 * saveEventInDB. The task then reports through the registered listener, which is called on the
 * pool thread. The flag it receives reflects extraction when isCover is false and the event save
 * otherwise.
 */
package com.fenvirex.util;

import android.content.Context;
import android.util.Log;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.db.EventMarkDBUtile;
import com.fenvirex.db.FeelWordDBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateRes {

	private onUpdatedListener onUpdatedListener;
	private Context context;
	private ExecutorService es;
	private boolean eventSaved;
	List<XmlVo> list = new ArrayList<XmlVo>();
	private static FeelWordDBUtil feelDb;
	private static EventMarkDBUtile eventDb;
	private List<XmlVo> listOfAll, listOfLove,listOfWork,listOfSecity;

	public UpdateRes(Context context) {
		// Two worker threads, so two queued updates can run side by side.
		es = Executors.newFixedThreadPool(2);
		this.context = context;
	}

	public void setOnUpdatedListener(onUpdatedListener onUpdatedListener) {
		this.onUpdatedListener = onUpdatedListener;
	}

	private void onUpdated(boolean isSuccess) {
		if (onUpdatedListener != null) {
			onUpdatedListener.onUpdated(isSuccess);
		}
	}

	public interface onUpdatedListener {
		public void onUpdated(boolean isSuccess);
	}

	public void updateThread(final boolean isCover) {

		es.execute(new Runnable() {

			@Override
			public void run() {
				boolean isSuccess = parseZIP(isCover);
				if (isCover && isSuccess) {
					saveFeelWordInDB();
					Log.i("test", "saveFeelWordInDB is success!");
					saveEventInDB();
					// The feel-word save has no effect on the result; only extraction and the
					// event save decide the flag passed on.
					isSuccess = eventSaved;
					Log.i("test", "saveEventInDB is success!");
				}
				onUpdated(isSuccess);
			}
		});

	}

	public void updateThread(final String filePath, final boolean isCover) {
		Log.e("TAG", "LoginActivity--UpdateRes--updateThread--filePath"
				+ filePath);
		es.execute(new Runnable() {

			@Override
			public void run() {
				boolean isSuccess = parseZIP(filePath, isCover);
				if (isCover && isSuccess) {
					saveFeelWordInDB();
					Log.i("test", "saveFeelWordInDB is success!");
					saveEventInDB();
					isSuccess = eventSaved;
					Log.i("test", "saveEventInDB is success!");
				}
				onUpdated(isSuccess);
			}
		});

	}

	public boolean parseZIP(boolean isCover) {
		boolean isOver = false;
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open("Data.zip");
			isOver = ZipParser.parseZip(in, AppConstants.targetDir, isCover);
			Log.i("test", "parse Zip is success!");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isOver;
	}

	public boolean parseZIP(String filePath, boolean isCover) {
		boolean isOver = false;
		isOver = ZipParser.parseZip(filePath, AppConstants.targetDir, isCover);
		Log.i("test", "parse Zip is success ==" + isOver);
		return isOver;
	}

	public void saveFeelWordInDB() {
		String[] path = { AppConstants.MOODLIST_PATH };
		for (int i = 0; i < path.length; i++) {
			// list is the object XmlParser returned and still keeps, so clearing it also empties
			// what XmlParser.parseXmlByXStream returns; if parsing throws, list stays the cleared
			// one.
			list.clear();
			try {
				list = XmlParser.parseXml(path[i]);
				feelDb = new FeelWordDBUtil(context);
				feelDb.updateAllFeelWord(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		list.clear();
		list = new ArrayList<XmlVo>();
		System.gc();
	}

	public void saveEventInDB() {
		// Reset first so that an early return on a parse failure leaves the flag false, which
		// updateThread then passes to the listener.
		eventSaved = false;
		try {
			listOfAll = XmlParser.parseXml(AppConstants.COMMONSTRESS_PATH);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (eventDb == null) {
			eventDb = new EventMarkDBUtile(context);
		}
		// getStressList holds the StressType entries from the parse just above, so stress types
		// are written before the Stress items that point to them.
		eventDb.updateAllEventMarke(XmlParser.getStressList());
		eventDb.updateAllEventMarke(listOfAll);

		if (listOfAll != null) {
			listOfAll.clear();
			listOfAll = null;
		}
		eventSaved = true;
		System.gc();
		System.gc();
	}
}
