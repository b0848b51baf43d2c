/*
 * Turns encoded image bytes into a Bitmap and writes a Bitmap to a file path, creating missing
 * parent directories before the file is opened.
 */
package com.renrelix.android.weixinwall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * @return 不是图片时返回null
     */
    public static Bitmap bytes2Bitmap(byte[] bytes, BitmapFactory.Options options) {
        // bytes must not be null because its length is read first; options go straight to
        // BitmapFactory.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * 保存图片，目录不存在时创建
     *
     * @throws IOException 没有图片或写入失败
     */
    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
        if (bitmap == null) {
            throw new IOException("no picture to save: " + path);
        }
        File file = new File(path);
        // mkdirs returns false when the directories already exist, which is not treated as an
        // error; if they can't be created, opening the stream below fails instead.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 asks for the best quality, which lossless formats such as PNG ignore;
            // the finally block closes the file even if compress throws.
            bitmap.compress(format, 100, out);
        } finally {
            out.close();
        }
    }
}
