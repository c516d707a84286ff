/*
 * Hosts two download lists as fragments in one container, one for finished downloads and one for
 * ongoing ones, switched by two tab labels. init creates both fragments and hands each this
 * activity. setViewData shows the finished list first, and onClick swaps tabs by restyling the
 * header and calling addOrShowFragment, which hides the current fragment and adds or shows the
 * chosen one. currentFragment is the shared state recording which fragment is visible. When the
 * screen stops while the whole app is in the background, the shared TCP connection is closed.
 */
package com.dalmelia.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.fragment.DownloadedFragment;
import com.dalmelia.fragment.DownloadingFragment;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.utils.MyUtils;

public class DownloadActivity extends HomeBaseFragmentActivity implements Contants {

    public LinearLayout ll_design_tab;
    public TextView tv_whole;
    public TextView tv_pad;
    public TextView tv_robot;
    private LinearLayout ll_back;
    private LinearLayout ll_top_title;
    private TextView tv_downloading;
    private TextView tv_downloaded;
    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;
    private Fragment currentFragment;
    private String downStatus;
    private String appType;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTranslucentStatus();
        setContentView(R.layout.activity_download);
        // Kept as a string and passed to the finished list as its apptype argument in setViewData.
        appType = "120";

        downloadingFragment = new DownloadingFragment();
        // Each fragment gets this activity reference before it is ever attached.
        downloadingFragment.setDownloadActivity(DownloadActivity.this);

        downloadedFragment = new DownloadedFragment();
        downloadedFragment.setDownloadActivity(DownloadActivity.this);
    }

    @Override
    protected void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_downloading = (TextView) findViewById(R.id.tv_downloading);
        tv_downloaded = (TextView) findViewById(R.id.tv_downloaded);
        ll_top_title = (LinearLayout) findViewById(R.id.ll_top_title);
        ll_design_tab = (LinearLayout) findViewById(R.id.ll_design_tab);
        tv_whole = (TextView) findViewById(R.id.tv_whole);
        tv_pad = (TextView) findViewById(R.id.tv_pad);
        tv_robot = (TextView) findViewById(R.id.tv_robot);
    }

    @Override
    protected void setViewData() {
        // The finished list is the starting tab. It must be recorded in currentFragment here,
        // because addOrShowFragment returns early while that field is null.
        currentFragment = downloadedFragment;
        downStatus = "2";
        Bundle bundle = new Bundle();
        bundle.putString("apptype", appType);
        // Only the finished list gets the apptype argument; the ongoing list is added later
        // without arguments.
        downloadedFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout, downloadedFragment).commit();

    }

    @Override
    protected void initEvent() {
        ll_back.setOnClickListener(this);
        tv_downloading.setOnClickListener(this);
        tv_downloaded.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // Asks the shared MyUtils singleton for the robot's file list.
        MyUtils.getInstance().getRobotFiles();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            finish();
            break;

        case R.id.tv_downloaded:
            // The tab state is "2" for the finished tab and "1" for the ongoing tab. The header
            // background and the two text colours are swapped to match.
            downStatus = "2";
            ll_top_title.setBackgroundResource(R.drawable.y_down_icon);
            tv_downloaded.setTextColor(getResources().getColor(R.color.white));
            tv_downloading.setTextColor(getResources().getColor(R.color.blues));
            // Each switch needs a fresh transaction, because addOrShowFragment commits the one it
            // receives.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            addOrShowFragment(transaction, downloadedFragment);

            break;

        case R.id.tv_downloading:
            downStatus = "1";
            ll_top_title.setBackgroundResource(R.drawable.z_down_icon);
            tv_downloaded.setTextColor(getResources().getColor(R.color.blues));
            tv_downloading.setTextColor(getResources().getColor(R.color.white));

            transaction = getSupportFragmentManager().beginTransaction();
            addOrShowFragment(transaction, downloadingFragment);
            break;

        default:
            break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {

        default:
            break;
        }
    }

    /**
     * Example: with the finished list showing, the first tap on the ongoing tab hides finished and
     * adds ongoing. Tapping back hides ongoing and only shows finished, since it is already added.
     * Hiding rather than replacing keeps each fragment's views and state.
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {

        // Nothing happens before a first fragment is recorded, or when the chosen tab is already
        // visible, so repeated taps on the same tab change nothing.
        if (currentFragment == null || currentFragment == fragment) {
            return;
        }

        if (fragment == downloadingFragment) {

        }

        // add is valid only for a fragment not yet in the manager, because adding it twice throws.
        // Later visits use show instead.
        if (!fragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.framelayout, fragment).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }

        currentFragment = fragment;

    }

    private void setTranslucentStatus() {
        // The window flag needs KitKat or later; the tint manager below is set up on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The shared TCP link is closed only when the whole app has left the foreground. Moving to
        // another screen of the app keeps it open.
        if (!MyUtils.isAppOnForeground(mContext)) {
            TCPAsyncTask.getAsyncTask().close();
        }
    }

    @Override
    protected void onsuccess(int type, String string) {

    }

    @Override
    protected void onfailure(int type, String string) {

    }

    @Override
    protected void ondiscontinue(int port) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as current in application-wide state each time it comes to the front.
        MyApplication.curActivity = "down";
    }
}
