/*
 * A red oval TextView that attaches itself to a target view when it is constructed. applyTo wraps
 * the target in a new FrameLayout, which takes the target's index and layout params in its parent.
 * The target fills the frame, and the badge is added after it so that it draws on top, at the top
 * right corner. show and hide only switch visibility, and the badge's text is set through the
 * usual TextView methods.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge over the top right corner of a target view. The target is moved into a
 * FrameLayout that takes its place and layout params in the parent, and the badge sits in that
 * frame above it. Starts hidden.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// 4dp of padding on each side, for example 8 px at density 2.0, so the oval grows around
		// short text.
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		ShapeDrawable background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setPadding(padding, padding, padding, padding);
		setVisibility(View.GONE);
		applyTo(target);
	}

	private void applyTo(View target) {
		// The target must already be attached to a ViewGroup parent, otherwise this cast or the
		// calls after it fail.
		ViewGroup parent = (ViewGroup) target.getParent();
		// The index and params are read before the removal, so the frame can take over the exact
		// slot the target held.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
