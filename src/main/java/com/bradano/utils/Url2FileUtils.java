/*
 * Turns the Uri returned by an image-picking Intent into a local file path. File Uris and Uris
 * without a scheme give their path directly. Content Uris are first looked up in the media store's
 * DATA column. If that gives no readable path, the content is streamed into a new file from
 * FileUtils.getImageFile.
 */
package com.bradano.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册选择结果（Uri）转本地文件路径
 */
public class Url2FileUtils {

    /**
     * 取得相册返回的图片的文件路径。
     * file:// 直接取路径；content:// 先查媒体库的文件路径，查不到时把内容复制到一个新的图片文件。
     */
    public static String getFile(Context context, Intent data) {
        // Expects data and its Uri to be non-null.
        Uri uri = data.getData();
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // The projection asks only for DATA; providers that do not offer that column give index -1
        // and leave path null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        // A path the app cannot read is treated as missing, so the content is copied instead.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToFile(context, uri);
    }

    /**
     * Copies the Uri's bytes into a fresh image file and returns its path. If opening or copying
     * fails, the exception is printed and the path is still returned.
     */
    private static String copyToFile(Context context, Uri uri) {
        File file = FileUtils.getImageFile();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            // Reads in 8 KB chunks and writes only len bytes each pass, since the last read
            // usually fills the buffer only partly.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getPath();
    }
}
