/*
 * Exercises the picture viewer and the video player. The viewer test builds ImageViewerActivity
 * with two URLs, checks the position label as the pager moves, then taps the third top-bar child
 * twice: once with external storage removed, expecting a toast, and once after the loader's cache
 * file has stopped growing, expecting a saved copy of equal length. The video test checks that
 * VideoPlayerActivity hands its "uri" extra to the VideoView and finishes on completion.
 */
package com.meldarex.androidapp.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.ImageViewerActivity;
import com.meldarex.androidapp.ui.activity.VideoPlayerActivity;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	@Rule
	public final Site site = new Site();

	@Test
	public void viewerShowsPositionAndSavesLoadedPicture() throws Exception {
		String[] urls = { "http://img.gamehub.example/upapp/v/1.png", "http://img.gamehub.example/upapp/v/2.png" };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
				.putExtra("urls", urls).putExtra("position", 1).putExtra("title", "星海");
		ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		TextView nav = (TextView) activity.findViewById(R.id.nav);
		// The label is one-based: position 1 of two URLs shows "2/2".
		assertEquals("2/2", nav.getText().toString());
		((ViewPager) activity.findViewById(R.id.view_page)).setCurrentItem(0);
		// Moving the pager updates the label right away, with no looper idling in between.
		assertEquals("1/2", nav.getText().toString());
		((ViewPager) activity.findViewById(R.id.view_page)).setCurrentItem(1);

		// With storage removed the save tap must only show the unavailable message and write
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		((ViewGroup) activity.findViewById(R.id.top_bar)).getChildAt(2).performClick();
		assertEquals(activity.getString(R.string.sdcard_unavailable), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The expected cache file is named by Universal Image Loader's default file name
		// generator.
		final File cached = new File(JoymeApp.getContext().getImageCachePath(),
				DefaultConfigurationFactory.createFileNameGenerator().generate("http://img.gamehub.example/uploads/v/2.png"));
		// The loader writes its cache file while it downloads: wait until the picture is whole.
		final long[] seen = { -1 };
		// Each pass idles 50 ms and compares the file's length with the previous pass; seen starts
		// at -1 so the first pass never matches, and lengths 0, 4096, 8192, 8192 end the wait on
		// the fourth.
		assertTrue(Wait.until(() -> {
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
			long was = seen[0];
			seen[0] = cached.length();
			return seen[0] > 0 && seen[0] == was;
		}));
		((ViewGroup) activity.findViewById(R.id.top_bar)).getChildAt(2).performClick();
		// The saved name is the title, an underscore and the one-based position, so page two of
		// "星海" becomes "星海_2.jpg".
		File saved = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.img_save_folder) + "/星海_2.jpg");
		assertTrue(saved.exists());
		assertEquals(cached.length(), saved.length());
	}

	@Test
	public void videoPlaysGivenUrlAndFinishesOnCompletion() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("uri", "http://img.gamehub.example/video/a.mp4");
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
		assertEquals("http://img.gamehub.example/video/a.mp4", video.getVideoURIString());
		// START shows the screen started playback itself, with no tap.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The completion listener is called directly, as the player would call it when the video
		// ends.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}
}
