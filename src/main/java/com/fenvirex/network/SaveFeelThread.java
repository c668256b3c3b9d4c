/*
 * Runs a background loop that, when the local hour is 9 or 12, uploads unsynced moods from the
 * local database through FeelSave and marks each accepted one as committed. It checks every ten
 * minutes and stops after one upload pass or when interrupted.
 */
package com.fenvirex.network;

import android.content.Context;
import android.util.Log;

import com.fenvirex.datamodle.FeelVo;
import com.fenvirex.db.MoodControlDBUtil;
import com.fenvirex.util.NetDetector;

import java.util.Calendar;
import java.util.List;

public class SaveFeelThread implements Runnable {
    
    private Calendar calendar;
    private MoodControlDBUtil mDb;
    /**
     * Cleared after the first pass that finds the network up and a non-null pending list, even an
     * empty one, and on interrupt; the loop still sleeps once more before it exits.
     */
    private boolean isRun = true;
    private Context ctx;
    private FeelSave feelSave;
    
    public SaveFeelThread(Context ctx) {
        this.ctx = ctx;
        mDb = new MoodControlDBUtil(ctx);
        feelSave = new FeelSave(ctx);
    }

    @Override
    public void run() {
        while (isRun) {
            calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // 仅在 9 点或 12 点且数据库未被占用时提交未同步的心情
            if ((hour == 9 || hour == 12)&&!mDb.isOpen()) {
                List<FeelVo> list = mDb.queryNeedCommit();
                if (NetDetector.isNetworkAvailable(ctx)&& list != null) {
                    for (FeelVo feel : list) {
                    	String result = feelSave.saveMood(feel);
                    	// A reply of null or "0" leaves the record still marked as needing commit
                    	// in the database.
                    	if(result != null && !"0".equals(result)){
                    		mDb.updateCommitSuccess(feel);
                    	}
                        Log.i("test", "SaveFellThread save success");
                    }
                    isRun = false;
                }
            }
            try {
                // 1000*60*10 is 600000 ms (ten minutes), so each of the hours 9 and 12 gets about
                // six checks.
                Thread.sleep(1000*60*10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                isRun = false;
            }
        }

    }

}
