// Stand-in for LwkCoder ImagePicker: options for one picked image, cropped by ImagePickerActivity.
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.ui.ImagePickerActivity;
import com.lwkandroid.imagepicker.utils.IImagePickerDisplayer;

public class ImagePicker {
    public static final String INTENT_RESULT_DATA = "ImageBeans";
    private ImagePickType pickType = ImagePickType.SINGLE;
    private String cachePath;
    private int outputX;
    private int outputY;

    public ImagePicker pickType(ImagePickType type) {
        pickType = type;
        return this;
    }

    /**
     * The count is ignored here, unlike the library, which limits how many images can be picked.
     */
    public ImagePicker maxNum(int num) {
        return this;
    }

    public ImagePicker needCamera(boolean need) {
        return this;
    }

    public ImagePicker cachePath(String path) {
        cachePath = path;
        return this;
    }

    /**
     * The aspect ratio is dropped here; the library crops to it.
     */
    public ImagePicker doCrop(int aspectX, int aspectY, int outputX, int outputY) {
        this.outputX = outputX;
        this.outputY = outputY;
        return this;
    }

    public ImagePicker displayer(IImagePickerDisplayer displayer) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                .putExtra("camera", pickType == ImagePickType.ONLY_CAMERA)
                .putExtra("cachePath", cachePath)
                .putExtra("outputX", outputX)
                .putExtra("outputY", outputY), requestCode);
    }
}
