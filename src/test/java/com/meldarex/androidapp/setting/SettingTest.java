/*
 * Covers the settings screen: cache size and clearing, the progress dialog across recreation, the
 * update check in its up-to-date, failed and newer-version cases, and the more-games list. setUp
 * clears UpdateManager.updateManager so each test's screen makes its own manager. The screen
 * starts an update check when it is built, so tests change the server's data or refusing flag
 * before building it. badge finds the badge under the update row by a depth-first search.
 */
package com.meldarex.androidapp.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.app.ProgressDialog;
import com.meldarex.androidapp.server.SiteServer;
import com.meldarex.androidapp.service.UpdateManager;
import com.meldarex.androidapp.ui.activity.AboutActivity;
import com.meldarex.androidapp.ui.activity.MoreGameActivity;
import com.meldarex.androidapp.ui.activity.SettingActivity;
import com.meldarex.androidapp.ui.widget.BadgeView;
import com.meldarex.androidapp.utils.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule
	public final Site site = new Site();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new process: the update manager is made again for this test's settings screen.
		UpdateManager.updateManager = null;
	}

	private static void fill(File file, long bytes) throws Exception {
		// The parent folder may not exist yet, so it is made before the file is opened.
		file.getParentFile().mkdirs();
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		// setLength sizes the file without writing content, which is enough for a size count.
		out.setLength(bytes);
		out.close();
	}

	/**
	 * Children are searched in order and the first BadgeView found wins; null means none lies
	 * below the view.
	 */
	private static BadgeView badge(View view) {
		if (view instanceof BadgeView) {
			return (BadgeView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView found = badge(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void clearCacheAfterConfirmEmptiesFoldersAndShowsNewSize() throws Exception {
		fill(new File(Constants.IMAGE_CACHE, "big.png"), 2 * 1024 * 1024);
		fill(new File(app.getCacheDir(), "page.html"), 1024 * 1024);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) setting.findViewById(R.id.cache_size);
		// Two files of 2 MB and 1 MB make 3 MB across the image cache and the app cache folder.
		assertTrue(Wait.until(() -> "3 MB".equals(size.getText().toString())));

		setting.findViewById(R.id.clear_cache).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.clear_cache_confirm), shadowOf(confirm).getMessage().toString());
		// Only the confirm button clears, so the size must first drop to "0 bytes" and the success
		// toast show.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Wait.until(() -> "0 bytes".equals(size.getText().toString())));
		assertTrue(Wait.until(() -> app.getString(R.string.clear_cache_success).equals(ShadowToast.getTextOfLatestToast())));
		// The whole BASE_CACHE folder is removed, while the app cache folder stays but is empty.
		assertFalse(new File(Constants.BASE_CACHE).exists());
		assertEquals(0, app.getCacheDir().list().length);

		setting.findViewById(R.id.about).performClick();
		Intent about = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// The about screen is built from the started intent, and its title is checked.
		assertEquals(app.getString(R.string.about), Robolectric.buildActivity(AboutActivity.class, about).setup().get().getTopBar().getTitle().toString());
	}

	@Test
	public void progressDialogOutlivesRecreationAndOneDismissClosesIt() throws Exception {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		ProgressDialog.showDialog(c.get(), "first");
		// The looper is idled after each show so the dialog is added before the next call.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog.showDialog(c.get(), app.getString(R.string.clear_cache));
		shadowOf(Looper.getMainLooper()).idle();
		// Recreation rebuilds the activity, and the dialog is looked up again afterwards.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.clear_cache), View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view in the latest dialog carries the second message, so it survived
		// recreation and shows once.
		assertEquals(1, found.size());

		// A single dismiss must remove the fragment tagged "ProgressDialog" even though show was
		// called twice.
		ProgressDialog.dismiss(c.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
	}

	@Test
	public void sameVersionShowsNoUpdate() throws Exception {
		// The server's versions array loses its second entry before the screen is built, and the
		// test then expects the up-to-date message and a hidden badge.
		site.server.data.getAsJsonArray("versions").remove(1);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.app_update).performClick();
		assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(badge(setting.findViewById(R.id.app_update)).isShown());
	}

	@Test
	public void failedCheckSaysSo() throws Exception {
		// With refusing set the check request fails, and the screen must show its failure message.
		site.server.refusing = true;
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.app_update).performClick();
		assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("检查更新失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void settingsOpenedAgainShowTheBadge() throws Exception {
		ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
		// The badge is found once, and the wait polls its isShown.
		assertTrue(Wait.until(badge(first.get().findViewById(R.id.app_update))::isShown));
		first.get().finish();
		// The first screen is destroyed before the second is built, so the second makes its own
		// check.
		first.pause().stop().destroy();
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(Wait.until(badge(again.findViewById(R.id.app_update))::isShown));
	}

	/** Taps the update row and accepts the offered update. */
	private static void acceptOffer(SettingActivity setting) throws Exception {
		// Resetting makes getLatestAlertDialog null until the new dialog shows, so the wait cannot
		// end on an earlier one.
		ShadowAlertDialog.reset();
		setting.findViewById(R.id.app_update).performClick();
		assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer's message is the update notes from the server.
		assertEquals("1. 新增礼包提醒\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionShowsBadgeAndDialogAndInstallsDownloadedApk() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The served file stands for a package signed like the installed app.
		String apk = Constants.APK_CACHE + File.separator + "JoymeApp_1.1.0.apk";
		// The installed app and the archive at the download path share one signature.
		Signature signature = new Signature("0a0b0c0d");
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signature };
		shadowOf(pm).setPackageArchiveInfo(apk, archive);

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		BadgeView badge = badge(setting.findViewById(R.id.app_update));
		assertTrue(Wait.until(badge::isShown));
		// A newer version shows the badge when the screen opens but no dialog until the row is
		// tapped.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Without an SD card the download cannot start, and the code's message says so.
		acceptOffer(setting);
		// External storage is not mounted yet, so accepting leads to this SD card message.
		assertTrue(Wait.until(() -> "无法下载安装文件，请检查SD卡是否挂载".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		acceptOffer(setting);
		// The row is disabled while the download runs, so it cannot be tapped twice.
		assertFalse(setting.findViewById(R.id.app_update).isEnabled());
		assertTrue(Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null));

		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer is opened on the downloaded file by a file URI with the package-archive
		// type.
		assertEquals("file://" + apk, installer.getDataString());
		// The file at the install path holds the server's package bytes.
		assertTrue(Arrays.equals(SiteServer.apkBytes("/apk/app-1.1.0.apk"), java.nio.file.Files.readAllBytes(new File(apk).toPath())));
		assertTrue(Wait.until(() -> setting.findViewById(R.id.app_update).isEnabled()));
		// After the install starts the row is enabled again and the badge hidden.
		assertFalse(badge.isShown());
	}

	@Test
	public void moreGamesListsServerAppsByPageAndTapOpensLink() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.more_game).performClick();
		// The more-games screen is built from the intent the row started.
		MoreGameActivity more = Robolectric.buildActivity(MoreGameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = (ListView) more.findViewById(android.R.id.list);
		// the pull-to-refresh header and footer are items of the list too
		assertTrue(Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10));
		more.onPullUpToRefresh(null);
		// Paging on adds three apps to the ten already shown.
		assertTrue(Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 13));

		int first = list.getHeaderViewsCount();
		// The first data row's position is the header count; tapping it opens the first app's
		// link.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		assertEquals("http://www.gamehub.example/download/app1.html", shadowOf(app).getNextStartedActivity().getDataString());
		// The thirteenth app's download button opens its link with ACTION_VIEW.
		list.getAdapter().getView(first + 12, null, list).findViewById(R.id.download).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.gamehub.example/download/app13.html", view.getDataString());
	}
}
