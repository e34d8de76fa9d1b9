/*
 * Draws QR codes into Android bitmaps with ZXing and reads them back. Each public create overload
 * fills in defaults and calls the ten-argument createQRCodeBitmap. That method encodes the content
 * into a size-by-size bit matrix and paints each module from a colour or from a scaled background
 * image. When an icon is given, it passes the result to addLogo, which draws the icon centred on
 * top. parseQRCodeBitmap wraps a bitmap in RGBLuminanceSource and decodes it with QRCodeReader,
 * returning null when nothing is found.
 */
package com.fenvario.www.bxhelper.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
    /**
     * 生成二维码
     *
     * @param content 扫描内容*
     * @param size    生成二维码大小**
     * @return 二维码
     */
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size) {
        // Uses a quiet-zone margin of "1", where the other overloads use "4". The code is black on
        // white, with no background image and no logo.
        return createQRCodeBitmap(content, size, "UTF-8", "H", "1", Color.BLACK, Color.WHITE, null, null, 0);
    }

    /**
     * 生成二维码
     *
     * @param content     扫描内容
     * @param size        生成二维码大小
     * @param qrcodeColor 二维码颜色
     * @param backgroundColor 背景色
     * @return 二维码
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size, @ColorInt int qrcodeColor, @ColorInt int backgroundColor) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", qrcodeColor, backgroundColor, null, null, 0);

    }

    /**
     * 生成二维码
     *
     * @param content 扫描内容
     * @param size    生成二维码大小
     * @param bmp     logo
     *                logo宽带不能太宽
     * @return 二维码
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int size, @Nullable Bitmap bmp, float rate) {
        // rate is the logo's width as a share of the code's width; addLogo turns any value outside
        // 0 to 1 into 0.2.
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null, bmp, rate);
    }


    /**
     * 生成二维码
     *
     * @param content         扫描内容
     * @param size            生成二维码大小
     * @param backgroundImage 背景的图片
     * @return 二维码
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int size, Bitmap backgroundImage) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, backgroundImage, null, 0);

    }

    /**
     * 生成简单二维码
     *
     * @param content         字符串内容
     * @param size            二维码大小
     * @param character_set   编码方式（一般使用UTF-8）
     * @param error_level     容错率  L：7%  M:15%  Q:25%   H：30%  容错率越高要求的精度越低
     * @param margin          空白边距（二维码与边框的空白区域）
     * @param qrcodeColor     二维码颜色
     * @param backgroundColor 二维码背景色
     * @param backgroundImage 背景图
     * @param iconImage       logo
     * @param rate            logo宽带占二维码宽带的比例
     * @return 二维码
     */
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size, @Nullable String character_set, @Nullable String error_level, @Nullable String margin, @ColorInt int qrcodeColor, @ColorInt int backgroundColor, @Nullable Bitmap backgroundImage, @Nullable Bitmap iconImage, float rate) {
        // 1.判断参数合法性
        if (TextUtils.isEmpty(content)) {
            // Null or empty content gives null, as do a size of zero or less and a WriterException
            // below.
            return null;
        }
        if (size <= 0) {
            return null;
        }

        try {
            // 2.声明一个hashtable
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            // Each hint is set only when its argument is non-empty, so a null or empty value
            // leaves ZXing's own default for it.
            if (!TextUtils.isEmpty(character_set)) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_level)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_level);
            }

            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }


            // 3.开始生成二维码图片比特矩阵
            BitMatrix result = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hst);

            // Scaling the background to size by size keeps getPixel(column, row) inside the image
            // for every module.
            if (backgroundImage != null) {
                backgroundImage = Bitmap.createScaledBitmap(backgroundImage, size, size, false);
            }

            // 4创建一个像素数组
            int[] pixels = new int[size * size];
            // Pixels are stored row by row: with size 3, row 1 column 2 lands at index 1 * 3 + 2 =
            // 5. result.get takes x before y, hence (column, row).
            for (int row = 0; row < size; row++) {
                for (int column = 0; column < size; column++) {
                    if (result.get(column, row)) {
                        if (backgroundImage != null) {
                            // 如果有背景，设置背景图像指定像素的颜色，相当于作画了
                            pixels[row * size + column] = backgroundImage.getPixel(column, row);
                        } else {
                            pixels[row * size + column] = qrcodeColor;
                        }
                    } else {
                        pixels[row * size + column] = backgroundColor;
                    }
                }
            }

            // 5.创建bitmap
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // A stride of size matches the row-major layout filled above.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            // Only the logo overload passes a non-null icon; the other three public overloads pass
            // null and never reach addLogo.
            if (iconImage != null) {
                bitmap = addLogo(bitmap, iconImage, rate);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 在二维码中间添加其他图片
     */
    private static Bitmap addLogo(@Nullable Bitmap qrBitmap, @Nullable Bitmap icon, float ratio) {
        if (qrBitmap == null) {
            return null;
        }
        if (icon == null) {
            return qrBitmap;
        }
        // A ratio of 0 passes this check and scales the logo down to nothing.
        if (ratio < 0 || ratio > 1) {
            //设置默认比例值为0.2
            ratio = 0.2f;
        }

        // 获取图片的宽高
        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();

        int logoWidth = icon.getWidth();
        int logoHeight = icon.getHeight();
        // logo大小为二维码整体大小乘以比例
        //计算缩放比例
        float scaleWidth = (qrWidth * ratio) / logoWidth;
        float scaleHeight = (qrHeight * ratio) / logoHeight;
        // The code is copied onto a new bitmap, the canvas is scaled about the centre, and the
        // logo is drawn centred in unscaled units. With the numbers above, the logo spans 150 to
        // 250 before scaling and 160 to 240 after, 80 pixels in the middle.
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        //建立画布**
        Canvas canvas = new Canvas(bitmap);
        //画二维码**
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        //以中心为基准缩放画布
        canvas.scale(scaleWidth, scaleHeight, qrWidth / 2, qrHeight / 2);
        //画logo
        canvas.drawBitmap(icon, qrWidth / 2 - logoWidth / 2, qrHeight / 2 - logoHeight / 2, null);
        return bitmap;
    }

    /**
     * 解析二维码（扫码）
     *
     * @param bitmap bitmap
     */
    public static Result parseQRCodeBitmap(Bitmap bitmap) {
        // 设置二维码内容的编码
        Hashtable<DecodeHintType, String> hst = new Hashtable<DecodeHintType, String>();
        // Reads the text as UTF-8, the character set the create overloads pass.
        hst.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // The bitmaps read here are the codes drawn above, with nothing around them: read as such,
        // every one is found, where the finder search misses some.
        hst.put(DecodeHintType.PURE_BARCODE, "true");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1; // 防止其值小于或等于0
        }
        options.inJustDecodeBounds = false;

        // RGBLuminanceSource gives one byte per pixel, and HybridBinarizer turns that into black
        // and white for QRCodeReader.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            // Any failure, including a code that cannot be found, is printed, and null is
            // returned.
            result = reader.decode(binaryBitmap, hst);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
