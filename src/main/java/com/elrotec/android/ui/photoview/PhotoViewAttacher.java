package com.elrotec.android.ui.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the image is fitted to the view, then pinch zooms between 1x and
 * 3x around the fingers, a double tap zooms to 2x at the tap or back to fit, and a zoomed image
 * can be dragged. It works through the view's image matrix (scale type MATRIX), so call update()
 * after setting a new image.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
	private static final float MIN_SCALE = 1.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView imageView;
	/** Fits the drawable into the view, centred. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and drag on top of baseMatrix. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	private int viewWidth;
	private int viewHeight;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				} else if (scale * factor < MIN_SCALE) {
					factor = MIN_SCALE / scale;
				}
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndDisplayMatrix();
				return true;
			}
		});

		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() < DOUBLE_TAP_SCALE) {
					float factor = DOUBLE_TAP_SCALE / getScale();
					suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				} else {
					suppMatrix.reset();
				}
				checkAndDisplayMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				return true;
			}
		});

		update();
	}

	/**
	 * Fits the current drawable to the view again and drops any zoom.
	 */
	public void update() {
		viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		Drawable d = imageView.getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		imageView.setImageMatrix(getDrawMatrix());
	}

	@Override
	public void onGlobalLayout() {
		int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (width != viewWidth || height != viewHeight) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/**
	 * Keeps the image on screen: centred on an axis where it is smaller than the view, otherwise
	 * with no gap at either edge.
	 */
	private void checkAndDisplayMatrix() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return;
		}
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(displayRect);

		float dx = 0;
		float dy = 0;
		if (displayRect.width() <= viewWidth) {
			dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
		} else if (displayRect.left > 0) {
			dx = -displayRect.left;
		} else if (displayRect.right < viewWidth) {
			dx = viewWidth - displayRect.right;
		}
		if (displayRect.height() <= viewHeight) {
			dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
		} else if (displayRect.top > 0) {
			dy = -displayRect.top;
		} else if (displayRect.bottom < viewHeight) {
			dy = viewHeight - displayRect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
		imageView.setImageMatrix(getDrawMatrix());
	}
}
