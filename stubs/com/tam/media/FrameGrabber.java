/*
 * Working replacement for com.tam.media.FrameGrabber, which no registry serves. It hands the
 * decoding on to the platform's MediaMetadataRetriever and scales each frame to the target size.
 */
package com.tam.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FrameGrabber {

	private String dataSource;
	private int targetWidth, targetHeight;
	private MediaMetadataRetriever retriever;

	public void setDataSource(String path) {
		dataSource = path;
	}

	/** The size each frame is scaled to. */
	public void setTargetSize(int width, int height) {
		targetWidth = width;
		targetHeight = height;
	}

	public void init() {
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(dataSource);
	}

	/** The frame closest to the given time in microseconds, or null when there is none. */
	public Bitmap getFrameAtTime(long timeUs) {
		Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
		return frame == null ? null
				: Bitmap.createScaledBitmap(frame, targetWidth, targetHeight, true);
	}

	public void release() {
		if (retriever != null) {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			retriever = null;
		}
	}
}
