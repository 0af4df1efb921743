/*
 * Two static methods that ignore their arguments and return null: one takes a ContentResolver and
 * a Uri, the other an executor and a Runnable.
 */
package com.baidu.tzeditor.hook;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Future;

public class HookClass {

    public static Uri jokeshibinge(ContentResolver resolver, Uri uri){
        return null;
    }

    public static Future<?> submit(AbstractExecutorService abstractExecutorService, Runnable task) {
        return null;
    }
}
