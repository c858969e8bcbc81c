/*
 * Chooses directories for images and logs and writes byte arrays to files. External storage is
 * preferred when it is mounted, writable and has more than 5 MB free. Otherwise the app's internal
 * files or cache directory is used. Both allocators return null when internal storage also has 5
 * MB or less free.
 */
package com.wellanex.howard.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDeskAllocator {

	public static final String BASIC_PATH_IMAGE = "chanceapp/images";
	public static final String BASIC_PATH_APK = "chanceapp/Apk";
	public static final String BASIC_PATH_LOG = "chanceapp/Logs";

	private static final String TAG = "FileDeskAllocator";
	/**
	 * 1024*1024*5 = 5,242,880 bytes, and free space must be strictly greater than this.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 5;

	/**
	 * isInner chooses getCacheDir when true and getFilesDir when false, and is ignored when
	 * external storage is used.
	 */
	public static File allocateAvaterDir(Context context, boolean isInner) {
		File targetDir = null;
		if (getExternalStoragePath() != null
				&& getAvailableStore(getExternalStoragePath()) > LOW_STORAGE_THRESHOLD) {
			targetDir = new File(getExternalStoragePath(), BASIC_PATH_IMAGE);
			if (!targetDir.exists())
				targetDir.mkdirs();

		} else {
			long freesize = getAvailableStore(context.getFilesDir().toString());

			if (freesize > LOW_STORAGE_THRESHOLD) {
				if (!isInner)
					targetDir = context.getFilesDir();
				else
					targetDir = context.getCacheDir();

			}

		}
		return targetDir;
	}
	
	/**
	 * Same selection as allocateAvaterDir, but uses the BASIC_PATH_LOG subfolder.
	 */
	public static File allocateAvaterLogDir(Context context, boolean isInner) {
		File targetDir = null;
		if (getExternalStoragePath() != null
				&& getAvailableStore(getExternalStoragePath()) > LOW_STORAGE_THRESHOLD) {
			targetDir = new File(getExternalStoragePath(), BASIC_PATH_LOG);
			if (!targetDir.exists())
				targetDir.mkdirs();

		} else {
			long freesize = getAvailableStore(context.getFilesDir().toString());

			if (freesize > LOW_STORAGE_THRESHOLD) {
				if (!isInner)
					targetDir = context.getFilesDir();
				else
					targetDir = context.getCacheDir();

			}

		}
		return targetDir;
	}

	/**
	 * Static synchronized, so calls to this method run one at a time. Any exception is printed and
	 * swallowed, so callers get no failure signal.
	 */
	public static synchronized void writeToFile(String fileName, byte[] aData) {
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(fileName);
			fOut.write(aData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	public static String getExternalStoragePath() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * Free bytes are available blocks times block size: 1,000 blocks of 4,096 bytes gives
	 * 4,096,000, below the threshold.
	 */
	private static long getAvailableStore(String filePath) {
		StatFs statFs = new StatFs(filePath);
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		long availableCount = statFs.getAvailableBlocks();
		long available = availableCount * blockSize;
		return available;
	}

}
