/*
 * Search box widget that, once XML inflation finishes, builds an AutoCompleteTextView and a small
 * delete icon inside a RelativeLayout. The icon sits over the right end of the text field, starts
 * hidden, and clears the text when tapped. The owner sets the suggestion adapter and threshold
 * through this class, and reports whether any text is present through onAutoTextChange, which
 * toggles the icon.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.ui.activity.SearchActivity;
import com.meldarex.androidapp.ui.adapter.AutoCompleteAdapter;
import com.meldarex.androidapp.utils.ViewUtils;

/**
 * 输入提示支持删除的自动完成框控件
 */
public class AutoCompleteTv extends RelativeLayout implements
		SearchActivity.AutoTextChangeListener {
	private Context context;
	private AutoCompleteTextView tv;
	private ImageView iv;

	public AutoCompleteTv(Context context) {
		super(context);
		this.context = context;
	}

	public AutoCompleteTv(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are created only here, so setAdapter, setThreshold and getAutoCompleteTextView
		// need XML inflation to have finished first; when the widget is built from code alone, tv
		// stays null.
		initViews();
	}

	private void initViews() {
		iv = new ImageView(context);
		tv = new AutoCompleteTextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setSingleLine(true);// 只有一行
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.black));
		tv.setHintTextColor(context.getResources().getColor(R.color.desc));
		tv.setHint("输入游戏名称");
		tv.setThreshold(1); // 自动补全的起始字符串长度为1
		tv.setDropDownVerticalOffset(15);// 下拉菜单与编辑框15个像素的距离
		// MATCH_PARENT makes the suggestion list span the screen width rather than the text
		// field's width; WRAP_CONTENT height sizes the list to its rows.
		tv.setDropDownWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		tv.setDropDownHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv.setBackgroundResource(R.drawable.search_bg);
		tv.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 软键盘回车键为搜索

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This margin is 7 raw pixels, not dp.
		p.rightMargin = 7;
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(p);
		iv.setVisibility(View.GONE);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageResource(R.drawable.search_delete);
		iv.setClickable(true);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空输入框
				tv.setText("");
			}
		});
		// Order matters: iv is added after tv, so it is drawn on top of the full-width text field
		// instead of underneath it.
		addView(tv);
		addView(iv);
	}

	/**
	 * 设置拓展能力的Adapter
	 */
	public void setAdapter(AutoCompleteAdapter adapter) {
		tv.setAdapter(adapter);
	}

	/**
	 * 设置起始字符数
	 */
	public void setThreshold(int length) {
		tv.setThreshold(length);
	}

	/**
	 * 获取一个完成自己需求的控件
	 */
	public AutoCompleteTextView getAutoCompleteTextView() {
		return this.tv;
	}

	@Override
	public void onAutoTextChange(boolean isHaveChar) {
		// iv is null until onFinishInflate has run, so calls that arrive earlier are ignored; the
		// gone flag is the negation of isHaveChar, so the icon is set gone when there is no text.
		if (iv != null)
			ViewUtils.setGone(iv, !isHaveChar);
	}
}
