/*
 * Shows the welcome layout with an animation, then opens the next screen after a short delay.
 * onStart issues an AssetsRequest whose getData stamps startTime and whose onResponse posts the
 * START message, immediately or after one second, to the handler, which calls start(). start()
 * picks the guide or home screen and, through insertInstall and install, records an install row in
 * the DatabaseManager fetched in onCreate. Analytics sessions are paired in onResume and onPause.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.AsyncRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.server.InstallInfo;
import com.meldarex.androidapp.db.DatabaseManager;
import com.meldarex.androidapp.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎界面
 */
public class StartActivity extends Activity {
	private final int START = 1;
	private long startTime;
	private boolean started;
	private DatabaseManager mDBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		startAnim();
		mDBManager = DatabaseManager.getInstance(this);
	}

	/**
	 * 启动动画
	 */
	private void startAnim() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.load_anim);
		// Keeps the animation's final frame on screen instead of snapping back when it ends.
		anim.setFillAfter(true);
		View view = findViewById(R.id.welcome_layout);
		view.startAnimation(anim);
	}

	@Override
	protected void onStart() {
		super.onStart();
		new AssetsRequest().request();
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	private class AssetsRequest extends AsyncRequest<Boolean> {

		@Override
		public Boolean getData() {
			// Recorded here so onResponse can measure how long the request took.
			startTime = System.currentTimeMillis();
			return true;
		}

		@Override
		public void onResponse(Boolean bol) {
			long took = (System.currentTimeMillis() - startTime);
			// A fast response waits a fixed 1000 ms, not the remainder: if took is 200 ms, the
			// next screen opens about 1200 ms after the request began.
			if (took < 1000 && handler != null) {
				handler.sendEmptyMessageDelayed(START, 1000);
			} else if (handler != null) {
				handler.sendEmptyMessage(START);
			} else {
				start();
			}
		}

		@Override
		public void onError() {

		}

	}

	/**
	 * 显示首页
	 */
	private void showIndexPage() {
		Intent intent = new Intent(this, HomeActivity.class);
		this.startActivity(intent);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	/**
	 * 显示引导页
	 */
	private void showLead() {
		Intent intent = new Intent(this, LeadPageActivity.class);
		this.startActivity(intent);
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == START) {
				start();
			}
		}
	};
	
	/**
	 * First launch goes to the guide and records install type "1"; later launches go home and
	 * check for an upgrade. Only the first call acts: onStart runs again when the user comes
	 * back during the splash, and its timer would open the next screen a second time.
	 */
	private void start() {
		if (started) {
			return;
		}
		started = true;
		boolean isFirst = JoymeApp.getContext().isFirst();
		if (isFirst) {//第一次使用显示导航 
			showLead();
			insertInstall("1");
		} else {
			showIndexPage();
			install();
		}
	}
	
	/**
	 * The row's date is the current epoch time in milliseconds as a string; nothing is stored when
	 * mDBManager is null.
	 */
	private void insertInstall(String itype){
		if(mDBManager != null){
			InstallInfo installInfo = new InstallInfo();
			installInfo.setItype(itype);
			installInfo.setDate(String.valueOf(System.currentTimeMillis()));
			mDBManager.insertInstall(installInfo);
		}
	}
	
	private void install(){
		// A stored version code that is missing or unparsable becomes 0 and is logged as install
		// type "1". If the stored code is 5 and the running code is 6, type "2" is logged and the
		// stored code updated, so the next launch logs nothing; equal codes log nothing.
		int xmlVersionCode = StringUtils.toInt(JoymeApp.getContext().getAppVersionCode(), 0);
		int runVersionCode = JoymeApp.getContext().getCurrVersionCode();
		if(xmlVersionCode == 0){
			insertInstall("1");
		}else if(xmlVersionCode < runVersionCode){
			insertInstall("2");
			JoymeApp.getContext().setAppVersionCode();
		}
	}
}
