/*
 * Hosts three tab fragments and switches between them from the bottom navigation. Tab indices are
 * 0 for orders, 1 for account and 2 for personal. lastShowFragment remembers which one is visible,
 * so a switch can hide the old fragment and show the new one without rebuilding either. The
 * activity also records the logged-in state, forwards local push broadcasts to the personal
 * fragment and starts BackGroundService if it is not already running.
 */
package com.fenvario.www.bxhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvario.www.bxhelper.app.LoginOrUnLogin;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.ui.fragments.AccountFragment;
import com.fenvario.www.bxhelper.ui.fragments.OrderManagerFragment;
import com.fenvario.www.bxhelper.ui.fragments.PersonalFragment;
import com.fenvario.www.bxhelper.utils.AppUtil;
import com.fenvario.www.bxhelper.utils.BottomNavigationViewHelper;

public class MainActivity extends BaseActivity {
    BottomNavigationView btn_nav;
    /**
     * Index into fragments of the tab on screen. Every switch reads it as the fragment to hide.
     */
    private int lastShowFragment = 0;
    private PushReceiver mPushReceiver;
    //接收阿里云推送广播并通知个人页
    private class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast that reaches this receiver, whatever its extras, makes the personal
            // page refresh its messages, as long as the fragment exists.
            if (intent != null){
                if (personalFragment != null){
                    personalFragment.receivedMessage();
                }
            }


        }
    }

    private Fragment[] fragments;
    private AccountFragment accountFragment;
    private OrderManagerFragment orderManagerFragment;
    private PersonalFragment personalFragment;


    @Override
    protected void initView() {

        btn_nav = findViewById(R.id.btn_nav);
        initFragments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lines below use fragments and btn_nav, which initView sets. initView must therefore
        // have run by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        LoginOrUnLogin.saveLoginState(MainActivity.this, true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        // An extra of 1 opens on the personal tab. replace removes the order fragment that
        // initFragments added, so a later switchFragment(2, 0) finds it not added and adds it
        // again.
        if (getIntent().getIntExtra("getlayout", 0) == 1) {

            fragmentTransaction.replace(R.id.container, fragments[2]);
            lastShowFragment = 2;

            btn_nav.getMenu().getItem(2).setChecked(true);

            fragmentTransaction.commit();
        }

        /**
         * 关闭底部导航的位移模式
         */
        BottomNavigationViewHelper.disableShiftMode(btn_nav);
        btn_nav.setOnNavigationItemSelectedListener(item -> {
            // Item 0 is checked first. Returning true then marks the tapped item as checked, so
            // the bar ends up on the tapped tab.
            btn_nav.getMenu().getItem(0).setChecked(true);
            switch (item.getItemId()) {

                case R.id.tab_order_manager:

                    // Each case switches only when the tab is not already showing, so tapping the
                    // current tab does nothing.
                    if (lastShowFragment != 0) {
                        switchFragment(lastShowFragment, 0);
                        lastShowFragment = 0;
                    }

                    return true;
                case R.id.tab_my:

                    if (lastShowFragment != 2) {
                        switchFragment(lastShowFragment, 2);
                        lastShowFragment = 2;
                    }

                    return true;
                case R.id.tab_account:

                    if (lastShowFragment != 1) {
                        switchFragment(lastShowFragment, 1);
                        lastShowFragment = 1;

                    }

                    // The account fragment gets a visibility hint every time its tab is tapped,
                    // even when it was already showing.
                    fragments[1].setUserVisibleHint(true);
                    return true;

            }
            // An unknown item id returns false, so the bar does not select it.
            return false;
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.sdk.android.push.RECEIVE");
        mPushReceiver = new PushReceiver();
        // A LocalBroadcastManager registration only receives broadcasts sent through
        // LocalBroadcastManager inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, filter);


        // The name string has to match this service's full class name for the running check to
        // find it.
        if (!AppUtil.isServiceWorked(this, "com.fenvario.www.bxhelper.BackGroundService")) {
            final Intent backGroundIntent = new Intent(this,
                    BackGroundService.class);
            startService(backGroundIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here so the local broadcast manager does not keep a
        // reference to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        super.onDestroy();
    }

    /**
     * Both indices must be 0 to 2. For example, switchFragment(0, 1) hides the order list and adds
     * the account fragment the first time, then only shows it. commitAllowingStateLoss lets the
     * switch commit even after the activity's state has been saved.
     */
    public void switchFragment(int lastIndex, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastIndex]);
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.container, fragments[index]);
        }
        transaction.show(fragments[index]).commitAllowingStateLoss();

    }

    private void initFragments() {
        orderManagerFragment = new OrderManagerFragment();
        accountFragment = new AccountFragment();
        personalFragment = new PersonalFragment();
        // The array order sets the tab indices that the navigation listener and lastShowFragment
        // rely on.
        fragments = new Fragment[]{orderManagerFragment, accountFragment, personalFragment};
        lastShowFragment = 0;

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, orderManagerFragment)
                .show(orderManagerFragment)
                .commit();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }


}
