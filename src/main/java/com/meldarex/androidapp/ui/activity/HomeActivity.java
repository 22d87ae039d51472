/*
 * Main screen that hosts five tab activities in a TabHost and switches between them from a bottom
 * bar. onTabChanged maps the bar's index to the matching tab, sets the top bar for that tab and
 * records a page view through savePv. checkIntent picks the starting tab from the launching intent
 * or a new one, and can open notified content first. finish asks for a second call within waitTime
 * before the activity really closes.
 */
package com.meldarex.androidapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.TopBar;
import com.meldarex.androidapp.app.TopBarTabActivity;
import com.meldarex.androidapp.ui.widget.BottomBar;
import com.meldarex.androidapp.utils.SavePv;
import com.meldarex.androidapp.utils.UIUtils;

/**
 * home tab 入口
 * 
 */
public class HomeActivity extends TopBarTabActivity implements BottomBar.OnTabChangedListener,BottomBar.ContentHeightChangedListener {


    private TabHost mTabHost;
    private BottomBar mBottomBar;
    private TopBar mTopBar;
    public FrameLayout mTabContent;
    private Intent gameIntent;
    private Intent strategyIntent;
    /**
     * Tab selection from the last intent's check_id extra; because it is static and public, it is
     * shared by all instances, and only its first element is read here.
     */
    public static int[] checkId = null;
    /**
     * Milliseconds within which a second finish call really closes the activity; touchTime holds
     * the time of the call before.
     */
    long waitTime = 2000;
    long touchTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.joyme_game_center);
        setContentView(R.layout.home);
        initTabHost();
        mTopBar = getTopBar();
        mBottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        mTabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
        mBottomBar.setOnTabChangedListener(this);
        mTopBar.setSubTitle(R.string.joyme_com);
        mTopBar.showSubTitle(true);
        mTopBar.showBack(false);
        Intent intent = getIntent();
        checkIntent(intent);
        mBottomBar.setContentHeightChangedListener(this);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent in step with the newest intent before that intent is checked.
        setIntent(intent);
        checkIntent(intent);
    }

    /**
     * 根据Intent参数决定打开哪个TAB
     *
     * @param intent
     */
    private void checkIntent(Intent intent) {
        checkId = intent.getIntArrayExtra("check_id");
        // Defaults to the home item when the extra is missing.
        if (checkId == null) {
            checkId = new int[]{R.id.home, 0};
        }

        int actionType = intent.getIntExtra("notify_type", -1);
        String actionContent = intent.getStringExtra("notify_value");
        // A notify_type other than -1 opens the notified content through UIUtils.SetUp before the
        // tab is checked.
        if (actionType != -1) {
            UIUtils.SetUp(true, actionType, this, actionContent, getString(R.string.latest_news));
        }

        mBottomBar.check(checkId[0]);
    }


    /**
     * The order tabs are added fixes the indices used by onTabChanged and savePv: 0 game, 1 guide,
     * 2 home page, 3 gifts, 4 settings.
     */
    void initTabHost() {
        mTabHost = getTabHost();
        mTabHost.addTab(buildTabSpec("t1", gameIntent = new Intent(this,
                GameActivity.class)));
        mTabHost.addTab(buildTabSpec("t2",
                strategyIntent = new Intent(this, GuideActivity.class)));
        mTabHost.addTab(buildTabSpec("t3",
                strategyIntent = new Intent(this, HomePageActivity.class)));
        mTabHost.addTab(buildTabSpec("t4",
                strategyIntent = new Intent(this, GiftsActivity.class)));
        mTabHost.addTab(buildTabSpec("t5",
                strategyIntent = new Intent(this, SettingActivity.class)));

    }

    private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        return mTabHost.newTabSpec(tag).setIndicator("") // dummy indicator
                .setContent(content);
    }

    /**
     * Index 2, the home page tab, hides the top bar, and only the guide tab shows the action item;
     * an index outside 0 to 4 leaves the top bar unchanged but is still passed to setCurrentTab
     * and savePv.
     */
    @Override
    public void onTabChanged(int id) {
        switch (id) {
            case 0:
                mTopBar.show();
                mTopBar.showAction(false);
                mTopBar.setTitle(R.string.joyme_game);
                break;
            case 1:
                mTopBar.show();
                mTopBar.showAction(true);
                mTopBar.setTitle(R.string.joyme_guide);
                break;
            case 2:
                mTopBar.hide();
                mTopBar.showAction(false);
                break;
            case 3:
                mTopBar.show();
                mTopBar.showAction(false);
                mTopBar.setTitle(R.string.joyme_gift);
                break;
            case 4:
                mTopBar.show();
                mTopBar.showAction(false);
                mTopBar.setTitle(R.string.joyme_setting);
                break;
        }
        mTabHost.setCurrentTab(id);
        savePv(id);
    }

    /**
     * Index 5 is not a tab; it records opening search from the top bar.
     */
    private void savePv(int id) {
        switch (id) {
            case 0:
                SavePv.getInstance(this).setParam("新游最新", "底部导航新游", 2, 1);
                break;
            case 1:
                SavePv.getInstance(this).setParam("攻略库推荐", "底部导航攻略", 2, 1);
                break;
            case 2:
                SavePv.getInstance(this).setParam("主页", "底部导航主页", 2, 1);
                break;
            case 3:
                SavePv.getInstance(this).setParam("礼包首页", "底部导航礼包", 2, 1);
                break;
            case 4:
                SavePv.getInstance(this).setParam("设置界面", "底部导航设置", 2, 1);
                break;
            case 5:
                SavePv.getInstance(this).setParam("攻略搜索页面", "顶部导航搜索", 2, 1);
                break;
        }
    }

    @Override
    public boolean onTopBarItemSelected(int id) {
        boolean nextAction = true;
        switch (id) {
            // Item 2 opens search and records it as index 5; other items go to the parent handler.
            case 2:
                startActivity(new Intent(this, SearchActivity.class));
                savePv(5);
                break;
            default:
                nextAction = super.onTopBarItemSelected(id);

        }
        return nextAction;
    }

    @Override
    public void finish() {
        long currentTime = System.currentTimeMillis();
        // A first call at time t only shows the toast and stores t. A call before t + 2000 closes
        // the activity, while one at t + 2500 shows the toast again and restarts the window.
        if (currentTime - touchTime >= waitTime) {
            Toast.makeText(this, R.string.more_click_exit, Toast.LENGTH_SHORT).show();
            touchTime = currentTime;
        } else {
            super.finish();
        }
    }

    @Override
    public void onContentHeightChanged(int contentHeight) {
        RelativeLayout.LayoutParams contentPaddingP = (RelativeLayout.LayoutParams)mTabContent.getLayoutParams();
        // The margin comes from the bar's getter, not from the contentHeight argument, which keeps
        // the tab content clear of the bottom bar.
        contentPaddingP.bottomMargin = mBottomBar.getContentHeight();
        mTabContent.setLayoutParams(contentPaddingP);
    }
}
