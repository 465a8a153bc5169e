/*
 * Static, stateless bitmap helpers that shrink images by pixel size or by encoded size, fit a
 * bitmap to a view, render a view into a bitmap and write PNG or JPEG files. Both file writers
 * create the target directory when it is missing and close their stream even when writing fails.
 */
package com.evralio.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩、缩放与保存。
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 等比压缩：读取 filePath 的图片，保持宽高比缩小到不超过 maxWidth x maxHeight
     * （本来就更小则原样返回）。先按 2 的幂采样解码以省内存，再精确缩放。
     */
    public static Bitmap equalRatioCompressImage(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode fills only outWidth and outHeight and allocates
        // no pixels, so the sample size can be chosen before paying for the full image.
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        int sampleSize = 1;
        // Doubles the sample size only while halving again would keep both dimensions at or above
        // the target, so sampling never takes either side below it. For example, 4000x3000 into
        // 1000x1000: 2 passes with 2000x1500, but 4 would give 1000x750, which fails the height
        // test, so sampleSize stays 2.
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // The smaller ratio bounds both sides; continuing the example, 2000x1500 into 1000x1000
        // gives min(0.5, 0.667) = 0.5 and a final size of 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // A scale of 1 or more means the sampled image already fits, so it is returned without
        // being enlarged.
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel, because createScaledBitmap rejects a zero
        // size that rounding could produce.
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        // createScaledBitmap may hand back the same bitmap, so the source is recycled only when a
        // new one was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 按质量压缩到不超过 maxSizeKb（KB）后写入 dirPath 目录下的新文件，返回该文件。
     * 质量从 100 起每次降 10，最低到 10；PNG 不受质量影响，按原样写出。
     */
    public static File compressImageSizeToFile(Bitmap bitmap, long maxSizeKb, String dirPath,
                                               Bitmap.CompressFormat format) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, bytes);
        // Each pass re-encodes at 10 lower quality until the output fits, and stops at 10 even if
        // the output is still too large. Integer division rounds the size down, so with a 100 KB
        // limit a result up to 1023 bytes over 100 KB still passes.
        while (format != Bitmap.CompressFormat.PNG && bytes.size() / 1024 > maxSizeKb && quality > 10) {
            quality -= 10;
            // reset drops the previous attempt so that only the last encoding is written.
            bytes.reset();
            bitmap.compress(format, quality, bytes);
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String suffix = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
        // Names the file by the current millisecond, so each call writes a new file rather than
        // reusing a name, unless two calls land in the same millisecond.
        File file = new File(dir, "compress_" + System.currentTimeMillis() + suffix);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * 把 bitmap 等比缩放到能完整放进 view 的最大尺寸。view 的大小取其 LayoutParams
     * 中的宽高（刚设置、尚未布局时也有效），不是具体数值时取 view 当前的宽高。
     */
    public static Bitmap scaleMaxBitmap(View view, Bitmap bitmap) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Positive LayoutParams sizes are explicit pixels, while MATCH_PARENT and WRAP_CONTENT are
        // negative and so fall back to the view's current size.
        if (lp != null && lp.width > 0 && lp.height > 0) {
            viewWidth = lp.width;
            viewHeight = lp.height;
        }
        // Unlike equalRatioCompressImage, this also enlarges; a 100x50 bitmap for a 300x300 view
        // gives scale min(3, 6) = 3 and a size of 300x150. A view with zero size gives scale 0,
        // and the 1-pixel floor then yields 1x1.
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** 把 view 当前的内容画成一张 bitmap；view 还没有大小、或画出来只有一种颜色（什么也没画）时返回 null */
    public static Bitmap createViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Reads every pixel to detect a blank drawing, so the array takes as much memory as the
        // bitmap, about 4 MB for a 1000x1000 view.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            // Returns as soon as any pixel differs from the first, so only uniform images,
            // including fully transparent ones, reach the null return.
            if (pixel != pixels[0]) {
                return bitmap;
            }
        }
        return null;
    }

    /** 以 PNG 保存到 dirPath/fileName（目录不存在时创建），返回文件的绝对路径 */
    public static String saveBitmapPNG(Bitmap bitmap, String dirPath, String fileName) throws Exception {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
