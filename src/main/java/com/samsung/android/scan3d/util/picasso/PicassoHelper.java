/*
 * Lazily creates one shared Picasso instance backed by CustomDownloader, using double-checked
 * locking on the class. Both overloads share the same field, so whichever runs first fixes the
 * cache root and the listener; later calls with a different root get the existing instance.
 */
package com.samsung.android.scan3d.util.picasso;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoHelper {
    private static final String TAG = "PicassoHelper";
    private static Picasso singleInstance = null;
    public static Picasso getPicasso(Context context){
        if (singleInstance == null){
            synchronized (PicassoHelper.class){
                if (singleInstance == null){
                    // Only the application context goes to the builder, so the singleton does not
                    // hold the caller's context.
                    Context appContext = context.getApplicationContext();
                    singleInstance = new Picasso.Builder(appContext)
                            .loggingEnabled(false)
                            .downloader(new CustomDownloader(CacheHelper.getCacheRootPath(context)))
                            // load failures are ignored
                            .listener((picasso, uri, e) -> {})
                            .build();
                }
            }
        }
        return singleInstance;
    }

    public static Picasso getPicasso(Context context, String cacheRootPath){
        if (singleInstance == null){
            synchronized (PicassoHelper.class){
                if (singleInstance == null){
                    // Unlike the other overload, this one sets no listener.
                    singleInstance = new Picasso.Builder(context.getApplicationContext())
                            .loggingEnabled(false)
                            .downloader(new CustomDownloader(cacheRootPath))
                            .build();
                }
            }
        }
        return singleInstance;
    }
}
