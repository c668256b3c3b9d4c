package com.fenvirex.util;

import android.content.Context;

import com.fenvirex.db.DBHelperTest;
import com.fenvirex.goldensunshine_b.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the test database bundled as R.raw.fenvirex_test_b into the app's database folder
 * under DBHelperTest.DB_NAME, where DBHelperTest then opens it. The caller runs it once per
 * new app version.
 */
public class DbImport_Test {

	private final Context context;

	public DbImport_Test(Context context) {
		this.context = context;
	}

	/**
	 * Copies the bundled database. With keepExisting an existing database file is left as it
	 * is; otherwise it is replaced. The copy is written to a temporary file first, so a failed
	 * copy leaves the old database in place.
	 */
	public void openDatabase(boolean keepExisting) {
		File dbFile = context.getDatabasePath(DBHelperTest.DB_NAME);
		if (keepExisting && dbFile.exists()) {
			return;
		}
		File dir = dbFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(dir, DBHelperTest.DB_NAME + ".tmp");
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getResources().openRawResource(R.raw.fenvirex_test_b);
			os = new FileOutputStream(temp);
			byte[] buffer = new byte[8 * 1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.flush();
			os.close();
			os = null;
			// The journal of the replaced file must not be applied to the new one.
			new File(dir, DBHelperTest.DB_NAME + "-journal").delete();
			if (dbFile.exists()) {
				dbFile.delete();
			}
			if (!temp.renameTo(dbFile)) {
				LogUtil_Test.e("DbImport_Test: cannot rename " + temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			temp.delete();
		}
	}
}
