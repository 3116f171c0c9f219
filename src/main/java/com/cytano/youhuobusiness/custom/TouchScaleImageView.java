/*
 * Lets the user pinch and pan an image through one Matrix that both the scale detector and the
 * touch handler change. The first touch switches the view to MATRIX scale type, seeded from the
 * image matrix it already had. Every event then goes to the detector, which scales around the
 * pinch focus, while single-finger moves add translations.
 */
package com.cytano.youhuobusiness.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片(查看大图)。第一次触摸时从当前显示位置改用矩阵绘制。
 */
public class TouchScaleImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public TouchScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// postScale multiplies into the current matrix, so two steps with factor 1.1 give
				// 1.21 overall.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Copying getImageMatrix before the switch keeps the picture where the previous scale type
		// had placed it instead of jumping.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		// The detector sees the event first, so isInProgress is current when the move case checks
		// it.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后从剩下那根手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning only with one finger and no active pinch keeps two-finger moves from also
			// shifting the image.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// The last point is updated even when no pan happened, so the next single-finger move
			// is measured from the latest position.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true for every event keeps the rest of each gesture coming to this view.
		return true;
	}
}
