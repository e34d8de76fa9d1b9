/*
 * Persists the login flag as a boolean through SpUtils under the key "login_state".
 */
package com.fenvario.www.bxhelper.app;

import android.content.Context;

import com.fenvario.www.bxhelper.utils.SpUtils;

public class LoginOrUnLogin {

    public static void saveLoginState(Context ctx, boolean isLogin) {
        SpUtils.putBoolean(ctx, "login_state", isLogin);
    }
}
