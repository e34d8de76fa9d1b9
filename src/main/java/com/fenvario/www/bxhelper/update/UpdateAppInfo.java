package com.fenvario.www.bxhelper.update;

/**
 * 版本更新信息（MainContract.IMainView.showInfo 的参数）
 */
public class UpdateAppInfo {
}
