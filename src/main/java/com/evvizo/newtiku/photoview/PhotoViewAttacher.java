/*
 * Keeps three matrices. baseMatrix fits the drawable, centred, inside the padded view; zoomMatrix
 * holds the user's pinch and drag in view coordinates; drawMatrix is their product, which apply
 * sets on the ImageView. Every touch goes to both gesture detectors. A change in the view's size,
 * or a call to update(), clears the zoom and fits the picture again.
 */
package com.evvizo.newtiku.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, pinched to zoom (1x to 3x),
 * dragged while zoomed, and a tap on the picture goes to the OnPhotoTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MAX_SCALE = 3f;

	public interface OnPhotoTapListener {
		/** x and y are the tap's place on the picture, from 0 to 1. */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap is measured against the picture's on-screen rectangle. For a picture
				// spanning x 100..300, a tap at 200 gives x = (200 - 100) / 200 = 0.5.
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
							(e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging only moves the picture while it is zoomed in; at 1x it stays fitted.
				if (getScale() > 1f) {
					zoomMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// Clamps this step so the total zoom stays between 1x and MAX_SCALE. At scale 2.5,
				// a factor of 1.5 becomes 3 / 2.5 = 1.2; at scale 1.0, a factor of 0.8 becomes 1.
				factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// Only a change in width or height refits the picture; a move with no resize keeps
				// the current zoom.
				if (r - l != or - ol || b - t != ob - ot) {
					update();
				}
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** Fits the current picture into the view again, unzoomed; call after the picture changes. */
	public void update() {
		Drawable d = imageView.getDrawable();
		int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		zoomMatrix.reset();
		// With no drawable, a non-positive intrinsic size or a view not yet laid out (width 0),
		// baseMatrix stays identity, so the picture is drawn at its own size from the top-left.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consumes every touch so both detectors see the whole gesture, from down to up.
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		// Reads only zoomMatrix's X scale. The fit scale of baseMatrix is left out, so 1 means
		// unzoomed. Zooming is always uniform, so X alone gives the zoom level.
		return values[Matrix.MSCALE_X];
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Maps the drawable's intrinsic bounds through the last drawMatrix set by apply, giving where
	 * the picture now lies in the view.
	 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}
}
