package com.fenvario.www.bxhelper.mvp;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 所有本地Activity的基类
 */
public abstract class BaseMActivity extends RxAppCompatActivity {

}
