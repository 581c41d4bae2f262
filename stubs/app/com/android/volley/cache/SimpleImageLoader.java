// A small stand-in for the Volley fork's SimpleImageLoader: the app's ImageLoader, with a memory
// cache sized by ImageCacheParams, that can also load straight into an ImageView.
package com.android.volley.cache;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SimpleImageLoader extends ImageLoader {
    private static final int FETCH_THREADS = 3;

    /** executor runs the fetches; null gives the loader its own small pool. */
    public SimpleImageLoader(Context context, ExecutorService executor, DiskLruBasedCache.ImageCacheParams cacheParams) {
        super(executor != null ? executor : Executors.newFixedThreadPool(FETCH_THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "image-loader");
                thread.setDaemon(true);
                return thread;
            }
        }), new DiskLruBasedCache(cacheParams));
    }

    public void setFadeInImage(boolean fadeInImage) {
        mFadeInImage = fadeInImage;
    }

    /** Delay (ms) before a fetched image is handed to its listener. */
    public void setBatchedResponseDelay(int delayMs) {
        mBatchResponseDelayMs = delayMs;
    }

    /** Loads url into view; on failure the view keeps what it shows. */
    public ImageContainer get(String requestUrl, final ImageView view) {
        return get(requestUrl, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    showBitmap(view, response.getBitmap(), isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
