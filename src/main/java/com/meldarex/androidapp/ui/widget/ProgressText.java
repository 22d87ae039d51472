/*
 * A horizontal ProgressBar that draws its progress as text over the bar. Both constructors pass
 * the horizontal bar style. onMeasure makes sure there is room for the text when the height is not
 * fixed, and onDraw centres the label using its measured bounds on every draw.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar for the share of gifts left, with "剩余 N%" drawn over its middle.
 * The progress is the percentage (max 100).
 */
public class ProgressText extends ProgressBar {

	private Paint mTextPaint;
	private Rect mTextBounds = new Rect();

	public ProgressText(Context context) {
		this(context, null);
	}

	public ProgressText(Context context, AttributeSet attrs) {
		// progressBarStyleHorizontal is passed as the default style attribute, so the bar is
		// horizontal without any style set in XML.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.parseColor("#333333"));
		// 12sp through scaledDensity, so the text follows the user's font size setting.
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * A height left to the content is made at least tall enough for the text.
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An EXACTLY height is left alone, even if it is too short for the text.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
			int textHeight = fm.descent - fm.ascent + getPaddingTop() + getPaddingBottom();
			if (getMeasuredHeight() < textHeight) {
				setMeasuredDimension(getMeasuredWidth(), textHeight);
			}
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = "剩余" + getProgress() + "%";
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		// drawText places the baseline origin at x and y, and the text bounds are relative to that
		// origin, so subtracting left and top centres the glyphs themselves. For example, a height
		// of 40 with top -20 and height 24 gives y = 8 + 20 = 28.
		float x = (getWidth() - mTextBounds.width()) / 2f - mTextBounds.left;
		float y = (getHeight() - mTextBounds.height()) / 2f - mTextBounds.top;
		canvas.drawText(text, x, y, mTextPaint);
	}
}
