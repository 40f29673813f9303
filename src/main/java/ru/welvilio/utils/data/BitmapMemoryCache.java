/*
 * Holds bitmaps by name in a ConcurrentHashMap, giving the IBitmapCache contract without files.
 * ConcurrentHashMap rejects a null name or bitmap with NullPointerException. clearTmpMemory drops
 * every entry.
 */
package ru.welvilio.utils.data;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapMemoryCache implements IBitmapCache {
	
	// FIELDS
	private Map<String, Bitmap> mItemBitmaps; 
	
	// METHODS
	
	public BitmapMemoryCache() {
		mItemBitmaps = new ConcurrentHashMap<>();
	}
	
	@Override
	public void clearTmpMemory() {
		mItemBitmaps.clear();
	}
	
	@Override
	public boolean isPreset(String bitmapName) {
		return mItemBitmaps.containsKey(bitmapName);
	}
	
	@Override
	public void update(String bitmapName, Bitmap bitmap) {
		mItemBitmaps.put(bitmapName, bitmap);
	}

	@Override
	public Bitmap get(String bitmapName) {
		return mItemBitmaps.get(bitmapName);
	}
}
