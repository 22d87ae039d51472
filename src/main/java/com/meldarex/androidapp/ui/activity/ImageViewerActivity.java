/*
 * Full-screen pager of zoomable images loaded from a url array passed by Setup, with a position
 * counter and a download action. onCreate rewrites each url, creates one PhotoView per page on
 * demand and opens at the requested position, and onPageSelected keeps the "n/total" counter
 * current. The top bar action copies the loader's cached file for the current page to a folder on
 * external storage, then asks the media scanner to index it.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.utils.FileUtils;
import com.meldarex.androidapp.utils.IOUtils;
import com.meldarex.androidapp.utils.TextUtils;
import com.meldarex.androidapp.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerActivity extends TopBarFragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * The urls array is required because onCreate reads its length directly; select_position is
     * zero-based.
     */
    public static void Setup(Activity context, String[] urls, int select_position, String title) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("urls", urls);
        intent.putExtra("title", title);
        intent.putExtra("position", select_position);
        context.startActivity(intent);
    }

    String[] mUrls = null;
    String mTitle;
    ViewPager mViewPager;
    TextView mNav = null;
    int mInitPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        mViewPager = (ViewPager) findViewById(R.id.view_page);
        mNav = (TextView) findViewById(R.id.nav);
        mUrls = getIntent().getStringArrayExtra("urls");
        // 将 /upapp/ 路径替换为 /uploads/
        for (int i = 0; i < mUrls.length; i++) {
            // Empty entries are left as they are.
            if (!TextUtils.isEmpty(mUrls[i])) {
                mUrls[i] = mUrls[i].replaceAll("/upapp/", "/uploads/");
            }
        }
        mTitle = getIntent().getStringExtra("title");
        mInitPosition = getIntent().getIntExtra("position", 0);
        // The counter is one-based: position 0 of 4 images shows "1/4".
        mNav.setText((mInitPosition + 1) + "/" + mUrls.length);
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setCurrentItem(mInitPosition);
        mViewPager.setOnPageChangeListener(this);
        getTopBar().setBackgroundColor(Color.BLACK);
        getTopBar().showTitle(false);
        // The action item is the download button, handled as id 2 in onTopBarItemSelected.
        getTopBar().setActionImageResource(R.drawable.download);
        getTopBar().showAction(true);

    }

    /**
     * Pages are created when the pager asks for them and removed in destroyItem, so only the pages
     * the pager keeps alive hold a PhotoView.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls == null ? 0 : mUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            JoymeApp.mImageLoader.displayImage(mUrls[position], photoView, ArticlePageActivity.defaultOptions);
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so an identity comparison is enough.
            return view == object;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moving to position 2 of 5 shows "3/5".
        mNav.setText((position + 1) + "/" + mUrls.length);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onTopBarItemSelected(int id) {
        boolean ret = true;
        switch (id) {
            case 2:
                // Without external storage nothing is saved.
                if (!JoymeApp.getContext().ExistSDCard()) {
                    ToastUtil.show(this, R.string.sdcard_unavailable, Toast.LENGTH_LONG);
                } else {
                    // Looks for the cached copy under the name the image loader's default
                    // generator gives this url; if the file is absent the image has not finished
                    // caching, and only a loading toast is shown.
                    File file = new File(JoymeApp.getContext().getImageCachePath() + File.separator + DefaultConfigurationFactory.createFileNameGenerator().generate(mUrls[mViewPager.getCurrentItem()]));
                    if (!file.exists()) {
                        ToastUtil.show(this, R.string.loading_img, Toast.LENGTH_LONG);
                    } else {
                        try {
                            File destdDir = new File(FileUtils.getSDCardPath() + File.separator + getString(R.string.img_save_folder));
                            // The name comes from the title and the one-based page: title "Map" on
                            // page 0 saves "Map_1.jpg", and saving the same page again reuses that
                            // name.
                            String fileName = mTitle + "_" + (mViewPager.getCurrentItem() + 1) + ".jpg";
                            IOUtils.Copy(file, destdDir, fileName);
                            ToastUtil.show(this, getString(R.string.img_save_to, destdDir + File.separator + fileName), Toast.LENGTH_LONG);
                            // The scan is requested only after a successful copy; an IOException
                            // shows the failure toast instead.
                            scanFileAsync(this, destdDir + File.separator + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.show(this, R.string.save_img_fail, Toast.LENGTH_LONG);
                        }
                    }
                }
                break;
            default:
                ret = super.onTopBarItemSelected(id);
        }

        return ret;
    }

    // 扫描出图片
    public void scanFileAsync(Context ctx, String filePath) {
        // Broadcasts a media scan request for the saved file so gallery apps can list it; the scan
        // runs outside this activity.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }


}
