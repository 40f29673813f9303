/*
 * Common contract for name-keyed bitmap caches, implemented in memory and as JPEG files.
 */
package ru.welvilio.utils.data;

import android.graphics.Bitmap;

public interface IBitmapCache {
	
	void clearTmpMemory();
	
	boolean isPreset(String bitmapName);
	
	void update(String bitmapName, Bitmap bitmap);
	
	Bitmap get(String bitmapName);
}
