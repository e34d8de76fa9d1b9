/*
 * Supplies throwable handlers for RxJava subscribers; both print and the Consumer returned by
 * error() ignore the throwable they receive.
 */
package com.fenvario.www.bxhelper.net;

import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

public class ErrorAction {
    public static void print(@NonNull Throwable e) {
    }

    @NonNull
    public static Consumer<Throwable> error() {
        return e -> {
        };
    }
}
