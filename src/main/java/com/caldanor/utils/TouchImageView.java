package com.caldanor.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView of the picture pager: a pinch zooms the picture in and out around the fingers, from
 * its fitted size up to four times that, and a plain tap still reaches the click listener.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector scaleDetector;
	private final Matrix zoom = new Matrix();
	private float scale = 1f;
	private boolean pinched;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	/** Back at the fitted size the picture is fitted again, so it cannot drift off the view. */
	private void zoomBy(float factor, float focusX, float focusY) {
		factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
		scale *= factor;
		if (scale <= 1f) {
			scale = 1f;
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			zoom.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		zoom.postScale(factor, factor, focusX, focusY);
		setImageMatrix(zoom);
	}

	/** A touch that had two fingers down is a pinch to the end, and never a click. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pinched = false;
		}
		if (event.getPointerCount() > 1) {
			pinched = true;
		}
		if (pinched) {
			cancelLongPress();
			setPressed(false);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
