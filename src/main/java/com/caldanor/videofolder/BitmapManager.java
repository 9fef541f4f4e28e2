package com.caldanor.videofolder;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads video thumbnails into list rows. Each thumbnail is made off the UI thread at the asked
 * size and kept in a cache; it is set only while the view's tag still names its video, since a
 * recycled row may have moved on to another one.
 */
public enum BitmapManager {
	INSTANCE;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public void loadBitmap(final String path, final ImageView imageView, final int width,
			final int height) {
		final String key = path + "@" + width + "x" + height;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(null);
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap frame;
				try {
					frame = ThumbnailUtils.createVideoThumbnail(path,
							MediaStore.Video.Thumbnails.MINI_KIND);
				} catch (RuntimeException e) {
					frame = null;
				}
				// A video with no thumbnail, or no path, leaves the view empty.
				if (frame == null) {
					return;
				}
				final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, width, height);
				cache.put(key, thumbnail);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(thumbnail);
						}
					}
				});
			}
		});
	}
}
