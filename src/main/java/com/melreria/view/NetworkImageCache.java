/*
 * In-memory bitmap cache for Volley's ImageLoader, keyed by URL. It evicts least recently used
 * entries once their total byte count passes an eighth of the VM's maximum heap.
 */
package com.melreria.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片的内存缓存
 */
public class NetworkImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public NetworkImageCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
