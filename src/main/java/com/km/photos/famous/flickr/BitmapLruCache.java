/*
 * Caches decoded bitmaps by URL string and evicts the least recently used ones once their summed
 * pixel bytes exceed a budget of a quarter of the heap limit. putBitmap updates the running total
 * and then trims.
 */
package com.km.photos.famous.flickr;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache
{

	/**
	 * Access order puts the least recently used entry first, so trimToSize evicts from the front.
	 */
	private Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

	private long currentSize = 0;

	private long maxSize = 1000000;

	public BitmapLruCache()
	{
		long maxMemory = Runtime.getRuntime().maxMemory();
		this.setMaxSize(maxMemory / 4);
	}

	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

	public Bitmap getBitmap(String url)
	{
		if (!this.bitmaps.containsKey(url))
		{
			return null;
		}

		return this.bitmaps.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap)
	{
		try
		{
			if (this.bitmaps.containsKey(url))
			{
				this.currentSize -= this.sizeOf(this.bitmaps.get(url));
			}

			this.bitmaps.put(url, bitmap);
			this.currentSize += this.sizeOf(bitmap);
			this.trimToSize();
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
	}

	private void trimToSize()
	{
		if (this.currentSize > this.maxSize)
		{
			Iterator<Map.Entry<String, Bitmap>> iterator = this.bitmaps.entrySet().iterator();

			do
			{
				if (!iterator.hasNext())
				{
					break;
				}

				Map.Entry<String, Bitmap> entry = iterator.next();
				this.currentSize -= this.sizeOf(entry.getValue());
				// The newest entry sits last, so a bitmap bigger than the whole budget is evicted
				// as well.
				iterator.remove();
			}
			while (this.currentSize > this.maxSize);
		}

	}

	long sizeOf(Bitmap b)
	{
		// Example: 4000 row bytes times 500 rows counts as 2,000,000 bytes.
		return b == null ? 0 : b.getRowBytes() * b.getHeight();
	}
}
