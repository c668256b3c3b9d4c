/*
 * Extracts a zip archive, read from a file path or from an open stream, into a target directory,
 * optionally overwriting files that are already there; it also checks free external storage. All
 * state is in static fields. parseZip stores the ZipInputStream in zis, and parser or parserPath
 * then walks its entries while copyFile reads each entry's bytes from that same zis. parseZip must
 * therefore run before either walker. Any failing entry makes the result false while the remaining
 * entries are still processed.
 */
package com.fenvirex.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipParser {
	private static InputStream in;
	private static int BUFFER = 4096;
	private static byte data[] = new byte[BUFFER];
	private static int len = -1;
	private static ZipInputStream zis;
	private static FileOutputStream fos;
	private static BufferedOutputStream bos;
	private static File[] files;
	private static int i = 0;

	/**
	 * parse Zip by file path
	 * 
	 * @param zipFilePath
	 * @param targetDir
	 * @param isCover
	 * @return
	 */
	public static boolean parseZip(String zipFilePath, String targetDir,
			boolean isCover) {
		boolean isOver = false;
		try {
			// 创建文件输入流对象，并指定zip文件的路径
			FileInputStream fis = new FileInputStream(zipFilePath);
			// 创建zip输入流对象，并指定要解压的文件
			zis = new ZipInputStream(new BufferedInputStream(fis));
			// 解压的目标路径
			isOver = parserPath(targetDir, isCover);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return isOver;
	}

	/**
	 * parse Zip by file of data.zip in assets path 
	 * 
	 * @param in
	 * @param targetDir
	 * @param isCover
	 * @return
	 */
	public static boolean parseZip(InputStream in, String targetDir,
			boolean isCover) {
		// Kept so that closeStream in parser also closes the caller's stream.
		ZipParser.in = in;
		zis = new ZipInputStream(new BufferedInputStream(ZipParser.in));
		return parser(targetDir, isCover);
	}

	/**
	 * method of parse zip by path
	 * 
	 * @param targetDir
	 * @param isCover
	 * @return
	 */
	private static boolean parserPath(String targetDir, boolean isCover) {
		ZipEntry entry;
		boolean isOver = true;
		// 循环读取文件
		try {
			while (((entry = zis.getNextEntry()) != null)) {
				try {
					// Checked before the name is joined to targetDir, so for example a/../b fails
					// for this entry only: the per-entry catch sets isOver false and the loop goes
					// on.
					if (hasParentSegment(entry.getName())) {
						throw new IOException("Invalid zip entry name: "
								+ entry.getName());
					}
					// 如果是一个目录，可直接建立
					if (entry.isDirectory()) {
						// targetDir is joined with no separator, so it must end in one for the
						// entry to land inside it.
						File entryFile = new File(targetDir + entry.getName());
						entryFile.mkdir();
					} else {
						// 文件名，这里使用绝对路径的文件名
						File entryFile = new File(targetDir + entry.getName());
						Log.e("TAG", "targetDir + entry.getName()"
								+ targetDir + entry.getName());
						// 为了避免文件不存在的情况，确保父目录已经建好
						File entryDir = new File(entryFile.getParent());
						if (!entryDir.exists()) {
							entryDir.mkdir();
						}

						// 循环读取zip文件中的每个档案。写到指定目录中
						// 相当于读写操作

						if (isCover) { // isCover为true代表覆盖，文件可以已经存在
							if (entryFile.exists()) {
								// 删除文件
								Log.e("TAG", "targetDir--entryFile"
										+ entryFile.getPath());
								entryFile.delete();
							}
							    // The first "/Data" in the path is removed: targetDir /sdcard/app/
							    // with entry Data/moods.xml gives /sdcard/app/Data/moods.xml,
							    // which splits into /sdcard/app and /moods.xml and is written as
							    // /sdcard/app/moods.xml. A path without "/Data" splits into one
							    // part, so index 1 throws and the per-entry catch marks the run as
							    // failed.
							    String[] entryDirPathStr = entryFile.getPath().split("/Data", 2);
				                File file = new File(new StringBuffer(entryDirPathStr[0]).append(entryDirPathStr[1]).toString());
				                // The joined path is checked again for a .. segment, unless
				                // targetDir itself already holds one.
				                if (hasParentSegment(file.getPath()) && !hasParentSegment(targetDir)) {
				                	throw new IOException("Invalid zip entry name: "
				                			+ entry.getName());
				                }
				                Log.e("TAG", "targetDir--file1"
				                                + file.getPath());

								copyFile(file);
						} else {
							// isCover为false，代表不覆盖相同的文件
							String[] entryDirPathStr = entryFile.getPath().split("/Data", 2);
							File file = new File(new StringBuffer(entryDirPathStr[0]).append(entryDirPathStr[1]).toString());
							// Without isCover an existing file is left as is; the entry's bytes
							// are not read, and getNextEntry skips past them.
							if (!file.exists()) {
								// 如果文件不存在就写
					                 if (hasParentSegment(file.getPath()) && !hasParentSegment(targetDir)) {
					                 	throw new IOException("Invalid zip entry name: "
					                 			+ entry.getName());
					                 }
					                 Log.e("TAG", "targetDir--file"
						                                + file.getPath());
								copyFile(file);
							}

						}

					}
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					isOver = false;
				}
			}

			// 关闭输入输出流
			closeStream(in, zis, fos, bos);
		} catch (Exception e2) {
			e2.printStackTrace();
			isOver = false;
			// An error outside a single entry, such as getNextEntry failing on a corrupt archive,
			// ends the walk; the streams are still closed and the result is false.
			closeStream(in, zis, fos, bos);
		}

		return isOver;
	}

	/**
	 * method of parse zip
	 * 
	 * @param targetDir
	 * @param isCover
	 * @return
	 */
	private static boolean parser(String targetDir, boolean isCover) {
		// Same walk as parserPath, except each file is written at targetDir plus the entry name as
		// it stands, with no /Data removal.
		ZipEntry entry;
		boolean isOver = true;
		// 循环读取文件
		try {
			while (((entry = zis.getNextEntry()) != null)) {
				try {
					if (hasParentSegment(entry.getName())) {
						throw new IOException("Invalid zip entry name: "
								+ entry.getName());
					}
					// 如果是一个目录，可直接建立
					if (entry.isDirectory()) {
						File entryFile = new File(targetDir + entry.getName());
						entryFile.mkdir();
					} else {
						// 文件名，这里使用绝对路径的文件名
						File entryFile = new File(targetDir + entry.getName());
						// 为了避免文件不存在的情况，确保父目录已经建好
						File entryDir = new File(entryFile.getParent());
						if (!entryDir.exists()) {
							entryDir.mkdir();
						}

						// 循环读取zip文件中的每个档案。写到指定目录中
						// 相当于读写操作

						if (isCover) { // isCover为true代表覆盖，文件可以已经存在
							if (entryFile.exists()) {
								// 删除文件
								entryFile.delete();
							}
							copyFile(entryFile);
						} else {
							// isCover为false，代表不覆盖相同的文件
							if (!entryFile.exists()) {
								// 如果文件不存在就写
								copyFile(entryFile);
							}

						}

					}
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					isOver = false;
				}
			}

			// 关闭输入输出流
			closeStream(in, zis, fos, bos);
		} catch (Exception e2) {
			e2.printStackTrace();
			isOver = false;
			closeStream(in, zis, fos, bos);
		}

		return isOver;
	}

	/**
	 * checks whether the path contains a ".." segment
	 * 
	 * @param path
	 * @return
	 */
	private static boolean hasParentSegment(String path) {
		// Backslashes count as separators too, and only a whole segment matches: a/../b and a\..\b
		// return true, a..b and ..x return false.
		for (String part : path.replace('\\', '/').split("/")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * checks whether the external storage has more than sizeMb MB free
	 * 
	 * @param sizeMb
	 * @return
	 */
	public static boolean isAvaiableSpace(int sizeMb) {
		boolean ishasSpace = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFS = new StatFs(sdcard);
			long tatalBlocks = statFS.getBlockSize();
			long availableBlocks = statFS.getAvailableBlocks();
			// Free space is available blocks times block size, in MiB rounded down: 512000 blocks
			// of 4096 bytes give 2000, which passes only for sizeMb below 2000.
			long availableSpare = (availableBlocks * tatalBlocks) / (1024 * 1024);
		if (availableSpare > sizeMb) {
			ishasSpace = true;
		}
	}
		return ishasSpace;
	}

	/**
	 * writes the current zip entry into the file
	 * 
	 * @param file
	 */
	private static void copyFile(File file) {


			if (file.isDirectory()) {
				file.mkdir();
				files = file.listFiles();
				for (i = 0; i < files.length; i++) {
					copyFile(files[i]);
				}
				return;
			}

			try {
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos, BUFFER);
				// read returns -1 at the end of the current entry, not of the whole archive, so
				// one call copies exactly one entry.
				while ((len = zis.read(data, 0, BUFFER)) != -1) {
					bos.write(data, 0, len);
				}
				bos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Failures are rethrown unchecked so the per-entry catch in the walker marks the
				// extraction as failed.
				throw new RuntimeException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				// Closing bos also closes the FileOutputStream beneath it.
				closeStream(null, null, null, bos);
			}

		

	}

	/**
	 * closes the given streams
	 * 
	 * @param in
	 * @param zis
	 * @param fos
	 * @param bos
	 */
	public static void closeStream(InputStream in, ZipInputStream zis,
			FileOutputStream fos, BufferedOutputStream bos) {
		// 关闭输入输出流
		try {
			// One try covers all four closes, so an IOException from an earlier close skips the
			// later ones.
			if (in != null) {
				in.close();
			}

			if (zis != null) {
				zis.close();
			}

			if (fos != null) {
				fos.close();
			}

			if (bos != null) {
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
