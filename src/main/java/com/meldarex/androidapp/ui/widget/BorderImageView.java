/*
 * Draws a one-pixel-or-more grey outline around the view after the image is drawn. The view's
 * padding is set to the same width, so the image stays inside the outline.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a thin grey frame. The padding equals the frame width, so the picture is drawn
 * inside the frame.
 */
public class BorderImageView extends ImageView {

	private Paint mBorderPaint;
	private int mBorderWidth;

	public BorderImageView(Context context) {
		super(context);
		init();
	}

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The density is truncated but kept at 1 or more, so the width is 1 px at density 1.0 and
		// at 1.5, and 2 px at 2.0.
		mBorderWidth = Math.max(1, (int) getResources().getDisplayMetrics().density);
		mBorderPaint = new Paint();
		mBorderPaint.setColor(Color.parseColor("#dddddd"));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		// Replaces any padding given in XML with the border width.
		setPadding(mBorderWidth, mBorderWidth, mBorderWidth, mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so insetting the rectangle by half the width keeps the
		// whole line inside the view: a width of 2 gives a rectangle from 1 to w-1 whose stroke
		// covers 0 to w.
		float half = mBorderWidth / 2f;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
	}
}
