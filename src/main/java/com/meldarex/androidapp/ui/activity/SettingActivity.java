/*
 * Settings screen with rows for cache clearing, app update, more games and an about page. On each
 * resume a worker thread totals the app's cache directory and, if it differs, the app's cache
 * path; the result goes back to the UI thread through JoymeApp.post. Clearing asks for
 * confirmation, shows a progress dialog, deletes both directories off the UI thread, recounts,
 * then dismisses the dialog with a success or failure toast. UpdateManager reports update progress
 * and state through the listener methods, which drive the progress bar, the update row's enabled
 * state and a badge on the update row.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.ProgressDialog;
import com.meldarex.androidapp.service.UpdateManager;
import com.meldarex.androidapp.ui.widget.BadgeView;
import com.meldarex.androidapp.utils.IOUtils;
import com.meldarex.androidapp.utils.ToastUtil;
import com.meldarex.androidapp.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class SettingActivity extends FragmentActivity
		implements View.OnClickListener,UpdateManager.UpdateListener {

	private LinearLayout mAppUpdate;
	private LinearLayout mClearCache;
	private LinearLayout mMoreGame;
	private LinearLayout mAbout;
	private TextView mCacheSize;
	private ProgressBar mClearCacheProgress;
	private ProgressBar mAppUpdateProgress;


	private UpdateManager manager;



	/**
	 * Badge on the first child of the update row, shown or hidden by showAppUpdate().
	 */
	BadgeView badgeView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		mAppUpdate = (LinearLayout) findViewById(R.id.app_update);
		badgeView = new BadgeView(this, mAppUpdate.getChildAt(0));
		badgeView.setTextSize(6);
		mClearCache = (LinearLayout) findViewById(R.id.clear_cache);
		mMoreGame = (LinearLayout) findViewById(R.id.more_game);
		mAbout = (LinearLayout) findViewById(R.id.about);

		mCacheSize = (TextView) findViewById(R.id.cache_size);

		
		mClearCacheProgress  = (ProgressBar) findViewById(R.id.clear_cache_progress);
		
		mAppUpdateProgress = (ProgressBar) findViewById(R.id.app_update_progress);
		
		mAppUpdate.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mMoreGame.setOnClickListener(this);
		mAbout.setOnClickListener(this);

		manager = UpdateManager.create(this);
		// Starts an update check when the screen opens with false; the update row passes true.
		manager.update(false);
	}
	
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		

		return super.onCreateView(parent, name, context, attrs);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		
		getCacheSize();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	
	/**
	 * Sizes are read on a worker thread; the label is set only in the posted runnable on the UI
	 * thread.
	 */
	void getCacheSize() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				long size = IOUtils.sizeOfDirectory(getCacheDir());

                // When the two paths are the same, this check keeps the directory from being
                // counted twice.
                if (! getCacheDir().getPath().equals(JoymeApp.getContext().getCachePath())) {
                    size += IOUtils.sizeOfDirectory(JoymeApp.getContext().getCachePath());
                }

                String disSize = IOUtils.byteCountToDisplaySize(size);
				JoymeApp.post(new Runnable() {
					
					@Override
					public void run() {

						mCacheSize.setText(disSize);
					}
				});
			}
		}).start();
	}
	
	void clearCache() {
		

		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// After an IOException the size is still recounted and the dialog dismissed, and the
				// toast tells of the failure.
				final boolean[] cleared = { true };
				try {
					IOUtils.deleteDirectory(getCacheDir());

                    if (! getCacheDir().getPath().equals(JoymeApp.getContext().getCachePath())) {
                        IOUtils.deleteDirectory(JoymeApp.getContext().getCachePath());
                    }

				} catch (IOException e) {
					e.printStackTrace();
					cleared[0] = false;
				}
				
				// Starts another worker to recount, so the label shows what is left even after a
				// failed delete.
				getCacheSize();
				
				JoymeApp.post(new Runnable() {
					
					@Override
					public void run() {

						
						ProgressDialog.dismiss(SettingActivity.this);
						
						ToastUtil.show(SettingActivity.this, cleared[0] ? getString(R.string.clear_cache_success) : "缓存清除失败", Toast.LENGTH_LONG);

					}
				});
			}
		}).start();
	}
	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.clear_cache:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.clear_cache_confirm))
			.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The dialog opened here is dismissed by clearCache() once deletion ends.
					ProgressDialog.showDialog(SettingActivity.this, R.string.clear_cache);
					
					clearCache();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.more_game:
			
			startActivity(new Intent(this, MoreGameActivity.class));
			
			break;
		case R.id.app_update:

			// A tap passes true to update(), unlike the check in onCreate.
			manager.update(true);


			break;
		case R.id.about:
			
			startActivity(new Intent(this, AboutActivity.class));
			break;

		default:
			break;
		}
	}
	
	
	void testProgressBar() {
		
		new Thread(){
			
			@Override
			public void run() {
			  int i = 0;
				while(true) {
					if (i == 100) {
						i = 0;
					}
					mAppUpdateProgress.setProgress(i);
					i++;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();		
	}

	@Override
	public void onAppUpdate(String updateStatus, String apkSize, int progress) {
		mAppUpdateProgress.setProgress(progress);
	}

	@Override
	public void onAppStatus(int appStatus) {
		// 0: update running, 1: update finished
		switch (appStatus) {
			case UpdateManager.STATUS_UPDATE:

				// The row is disabled while an update runs, so it can't be tapped again, and the
				// progress bar shows.
				mAppUpdate.setEnabled(false);

				ViewUtils.setGone(mAppUpdateProgress, false);

				break;
			case UpdateManager.STATUS_COMPLETE:
				mAppUpdate.setEnabled(true);

				ViewUtils.setGone(mAppUpdateProgress, true);

				// Resetting to 0 makes the next update's bar start empty.
				mAppUpdateProgress.setProgress(0);
				break;
			default:
				break;
		}
	}

	@Override
	public void showAppUpdate(boolean isShow) {
		if (isShow) {


			// Hiding before showing puts the badge up fresh even if it is already shown.
			badgeView.hide();
			badgeView.show();
		} else {
			badgeView.hide();

		}
	}
}
