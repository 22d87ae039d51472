/*
 * Shows the lead_page layout without a title bar, and a tap on lead_enter starts HomeActivity and
 * finishes this page, so Back does not return to it.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.meldarex.androidapp.R;

/**
 * 引导页: shown on the first launch only. JoymeApp.isFirst records the first run itself, so this
 * page only leads on to the home screen.
 */
public class LeadPageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or the framework throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lead_page);
		findViewById(R.id.lead_enter).setOnClickListener(this);
	}

	/**
	 * 进入首页
	 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
