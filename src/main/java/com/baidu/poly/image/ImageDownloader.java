/*
 * Fetches an image over HTTP with HttpURLConnection, either copying the raw bytes into a caller's
 * stream or decoding them straight into a Bitmap. Both methods report failure by return value
 * instead of throwing: false from downloadTo, null from downloadBitmap.
 */
package com.baidu.poly.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.poly.util.IoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 输入流，去指定地址读取bitmap
 */
public class ImageDownloader {

    /**
     * 去指定的url地址，下载图片，输出到指定输出流当中
     * 
     * @param urlString 图片地址，网络地址
     * @param outputStream 输出流，输出目标文件中
     */
    public static boolean downloadTo(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
            out = new BufferedOutputStream(outputStream);
            int value;
            byte[] buffer = new byte[1024 * 8]; // 8kb读取
            // Copies in chunks of up to 8 KB. read returns -1 only at end of stream, and each
            // write uses the count actually read, so a short last chunk is not padded.
            while ((value = in.read(buffer)) != -1) {
                out.write(buffer, 0, value);
            }
            // Returns true only after the whole body was copied. A bad URL (MalformedURLException
            // is an IOException) or a failed read falls through to return false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out wraps the caller's stream, and closing a BufferedOutputStream flushes its buffer
            // and closes the wrapped stream as well.
            IoUtil.closeAll(in, out);
        }
        return false;
    }

    /**
     * 请求图片直接显示
     */
    public static Bitmap downloadBitmap(String urlString) {
        Bitmap bitmap = null;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            // decodeStream returns null for data it cannot decode, and any exception is caught
            // below, so callers must handle a null result.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeAll(in);
        }
        return bitmap;
    }

}
