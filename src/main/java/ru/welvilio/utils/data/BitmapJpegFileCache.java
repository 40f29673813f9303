/*
 * Stores each bitmap as a JPEG file named by its key inside the working folder managed by
 * AbstractCache. update compresses and writes the file. get decodes it and sets its modification
 * time to now, so the oldest-first trimming in cutFolderContent treats recently read bitmaps as
 * newest.
 */
package ru.welvilio.utils.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapJpegFileCache extends AbstractCache implements IBitmapCache {

	private static final String TAG = BitmapJpegFileCache.class.getSimpleName();
	private static final int BUFFER_SIZE = 8*1024; // 8 KB
	private static final int MAX_QUALITY_PERCENT = 100;
	private static final int MIN_QUALITY_PERCENT = 25;

	private final int mQualityPercent;

	public BitmapJpegFileCache(File workingFolder, long maxSizeBytes, int maxFilesCount, int qualityPercent) {
		super(workingFolder, maxSizeBytes, maxFilesCount);
		Log.w(TAG, "BitmapJpegFileCache started with folder: " + workingFolder);
		// Clamps quality into 25..100: for example, 150 becomes 100 and 10 becomes 25.
		mQualityPercent = Math.max(Math.min(MAX_QUALITY_PERCENT, qualityPercent), MIN_QUALITY_PERCENT);
	}

	@Override
	public boolean isPreset(String bitmapName) {
		// Only checks that the file exists. It does not decode it, so a corrupt file still reports
		// as present while get returns null.
		File cacheFile = new File(mWorkingFolder, bitmapName);
		return cacheFile.exists();
	}

	@Override
	public void update(String bitmapName, Bitmap bitmap) {
		try {
			File cacheFile = new File(mWorkingFolder, bitmapName);
			// If the file already exists, it is reused. FileOutputStream truncates it, so the new
			// JPEG replaces the old content.
			if (!cacheFile.exists() && !cacheFile.createNewFile()) {
				Log.e(TAG, "Cannot write file " + cacheFile.getAbsolutePath());
				return;
			}
			
			FileOutputStream fileOutStream = new FileOutputStream(cacheFile);
			try {
				BufferedOutputStream bufOutStream = new BufferedOutputStream(fileOutStream, BUFFER_SIZE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, mQualityPercent, bufOutStream);
				bufOutStream.flush();
				bufOutStream.close();
			} finally {
				fileOutStream.close();
			}
			
		} catch (IOException exc) {
			Log.e(TAG, exc.getMessage(), exc);
		}
	}

	@Override
	public Bitmap get(String bitmapName) {
		File bitmapFile = new File(mWorkingFolder, bitmapName);
		Bitmap bmap = bitmapFile.exists() ?
				BitmapFactory.decodeFile(bitmapFile.getAbsolutePath()) :
				null;
		if (bmap != null) { // Mark bitmap as recently accessed
			// Only a successful decode refreshes the timestamp, so missing or undecodable files
			// are not touched.
			bitmapFile.setLastModified(System.currentTimeMillis());
		}
		return bmap;
	}

	@Override
	public void clearTmpMemory() {
		// Nothing is held in memory
	}
	
}
