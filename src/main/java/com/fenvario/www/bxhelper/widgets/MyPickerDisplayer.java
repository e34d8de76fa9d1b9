/*
 * Lets the image picker library show images through Glide: both display overloads load the given
 * path as a bitmap straight into the ImageView.
 */
package com.fenvario.www.bxhelper.widgets;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lwkandroid.imagepicker.utils.IImagePickerDisplayer;

public class MyPickerDisplayer implements IImagePickerDisplayer {
    @Override
    public void display(Context context, String path, ImageView imageView, int defaultResId, int errResId) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .into(imageView);
    }
    @Override
    public void display(Context context, String path, ImageView imageView, int defaultResId, int errResId, int width, int height) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .into(imageView);
    }
}
