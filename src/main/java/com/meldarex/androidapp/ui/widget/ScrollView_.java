/*
 * ScrollView that keeps the size from the last height MeasureSpec it received, so
 * getSpecHeightSize can report the height its parent offered.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollView_ extends ScrollView{
private int specHeightSize = 0;
	
	public ScrollView_(Context context) {
		super(context);
	}	
	
	public ScrollView_(Context context, AttributeSet attrs){		
		super(context, attrs);
	}

	public ScrollView_(Context context, AttributeSet attrs, int defStyle) {		
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		// This is the size carried by the spec, not the measured height; it stays 0 until the
		// first measure pass and keeps the last value after that.
		specHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public int getSpecHeightSize(){
		return specHeightSize;
	}
}
