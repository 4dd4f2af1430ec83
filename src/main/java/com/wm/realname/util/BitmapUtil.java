/*
 * Writes a Bitmap as a JPEG to the single path in Constants.FILE_NAME and returns that path, so
 * each call replaces the image saved by the one before.
 */
package com.wm.realname.util;

import android.graphics.Bitmap;

import com.wm.realname.data.Constants;
import com.wm.realname.helper.LogHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 将BitMap转换为文件
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * @param bitmap 需要转换位图
     * @return 路径名
     * @throws Exception
     */
    public static String saveImg(Bitmap bitmap) throws Exception {
        // Any older file at the path is deleted and a fresh empty one created before the stream
        // opens; I/O errors reach the caller through the throws clause.
        File mediaFile = new File(Constants.FILE_NAME);
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        mediaFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(mediaFile);
        //将图片转换成流文件
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.flush();
        fos.close();
        // The bitmap is recycled here, so the caller must not draw or reuse it after this returns.
        bitmap.recycle();
        System.gc();
        LogHelper.logE(TAG, "getPath= " + mediaFile.getPath());
        return mediaFile.getPath();
    }

}
