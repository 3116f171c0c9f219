/*
 * Draws its image clipped to a rectangle with rounded corners that covers the whole view, so only
 * the corners are cut off.
 */
package com.cytano.youhuobusiness.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：绘制前按圆角矩形裁剪画布。
 */
public class RoundAngleImageview extends ImageView {

	/** 圆角半径(dp) **/
	private static final float RADIUS_DP = 5;

	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundAngleImageview(Context context) {
		super(context);
	}

	public RoundAngleImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleImageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Converts dp to pixels on each draw: at density 2.0 the radius is 10 px, at 3.0 it is 15
		// px.
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save and restore bracket the clip so it does not affect anything drawn on this canvas
		// after super.onDraw.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
