// Stand-in for LwkCoder ImagePicker's picking screens: asks the system for one image (album or camera),
// crops its centre to the output's aspect, scales it to outputX x outputY and returns it as a JPEG in cachePath.
package com.lwkandroid.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    private File dir;
    private File shot;
    private boolean camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camera = getIntent().getBooleanExtra("camera", false);
        dir = new File(getIntent().getStringExtra("cachePath"));
        dir.mkdirs();
        shot = new File(dir, "camera.jpg");
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", shot))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK) {
            try (InputStream in = camera ? new FileInputStream(shot) : getContentResolver().openInputStream(data.getData())) {
                Bitmap src = BitmapFactory.decodeStream(in);
                int outX = getIntent().getIntExtra("outputX", 0);
                int outY = getIntent().getIntExtra("outputY", 0);
                int w = Math.min(src.getWidth(), src.getHeight() * outX / outY);
                int h = Math.min(src.getHeight(), w * outY / outX);
                Bitmap out = Bitmap.createScaledBitmap(Bitmap.createBitmap(src,
                        (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h), outX, outY, true);
                File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream os = new FileOutputStream(file)) {
                    out.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                ArrayList<ImageBean> beans = new ArrayList<>();
                beans.add(new ImageBean(file.getAbsolutePath()));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.INTENT_RESULT_DATA, beans));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
