/*
 * Shows the about layout under the top bar, titled with the about string, with a subtitle from a
 * string resource and the action button hidden.
 */
package com.meldarex.androidapp.ui.activity;

import android.os.Bundle;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.TopBarFragmentActivity;

public class AboutActivity extends TopBarFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		getTopBar().setTitle(R.string.about);
		getTopBar().showSubTitle(true);
		getTopBar().setSubTitle(R.string.joyme_com);
		getTopBar().showAction(false);
	}

}
