/*
 * Shrinks image files as they are decoded, converts bitmaps to and from Base64 text, and lays one
 * bitmap over another. getSmallBitmap reads only the file's size first, asks calculateInSampleSize
 * for a downsampling factor against a 640 by 400 target, then decodes the file for real.
 * bitmapToString compresses that result to JPEG and Base64-encodes it, and stringToBitmap reverses
 * the encoding.
 */
package com.fenvario.www.bxhelper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * 计算图片的缩放值
     *
     * @param options   图片参数
     * @param reqWidth  缩放后的宽度
     * @param reqHeight 缩放后的高度
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 计算出实际宽高和目标宽高的比率
        if (height > reqHeight || width > reqWidth) {
            // Example: a 4000x3000 image with a 640x400 request gives heightRatio round(7.5)=8 and
            // widthRatio round(6.25)=6, so 6 is returned.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 根据计算的inSampleSize，得到压缩后图片
     *
     */
    public static Bitmap getSmallBitmap(String pathName) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and returns no
        // bitmap, so no pixel memory is spent on the full-size image.
        BitmapFactory.decodeFile(pathName, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, 640, 400);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * 将图片转换成 String 类型
     */
    public static String bitmapToString(String path) {
        if (path != null) {
            Bitmap bitmap = getSmallBitmap(path);
            // A missing or undecodable file gives no string, as a null path does.
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 40 of 100 trades detail for a shorter string, and JPEG drops any alpha
            // channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * 将 String 类型转换成 图片
     */
    public static Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Malformed Base64 throws here and is caught below, leaving null; decodeByteArray also
            // returns null when the bytes are not an image.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 两个bitmap合并
     */
    public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        if (firstBitmap == null || firstBitmap.isRecycled() || secondBitmap == null || secondBitmap.isRecycled()) {
            return null;
        }
        // A Canvas needs a mutable bitmap, so drawing goes onto an ARGB_8888 copy; neither input
        // is changed and the result has the first bitmap's size.
        Bitmap bitmap = firstBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Rect fRect = new Rect(0, 0, firstBitmap.getWidth(), firstBitmap.getHeight());
        Rect sRect = new Rect(0, 0, secondBitmap.getWidth(), secondBitmap.getHeight());
        // The whole second bitmap is scaled into the first's bounds, e.g. a 20x20 overlay on a
        // 100x50 base is stretched to 100x50.
        canvas.drawBitmap(secondBitmap, sRect, fRect, null);
        return bitmap;
    }
}
