/*
 * Returns an unused image file path in the app's external pictures folder, named from the current
 * time to the millisecond plus a counter.
 */
package com.bradano.utils;

import android.os.Environment;

import com.bradano.base.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    //同一毫秒内多次调用时区分文件名
    private static int sequence = 0;

    /**
     * 在外部存储的应用图片目录下返回一个新的图片文件（目录已建好，文件本身由写入方创建）
     */
    public static synchronized File getImageFile() {
        File dir = BaseApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Because the method is synchronized, sequence increments never interleave, and calls
        // within the same millisecond still get different names.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        File file = new File(dir, "IMG_" + time + "_" + (sequence++) + ".jpg");
        // Skips names already on disk, such as files left by an earlier run whose counter also
        // started at 0.
        while (file.exists()) {
            file = new File(dir, "IMG_" + time + "_" + (sequence++) + ".jpg");
        }
        return file;
    }
}
