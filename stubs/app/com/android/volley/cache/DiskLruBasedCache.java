// A small stand-in for the Volley fork's DiskLruBasedCache: the image cache of SimpleImageLoader.
// This stand-in keeps bitmaps in memory only, sized by ImageCacheParams.
package com.android.volley.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class DiskLruBasedCache {

    public static class ImageCacheParams {
        private int memCacheSizeKb;

        /** uniqueName names the disk cache folder, which this stand-in does not keep. */
        public ImageCacheParams(Context context, String uniqueName) {
            setMemCacheSizePercent(0.1f);
        }

        /** Share of the app's maximum heap for the memory cache, held within 1% .. 80%. */
        public void setMemCacheSizePercent(float percent) {
            float share = Math.max(0.01f, Math.min(percent, 0.8f));
            memCacheSizeKb = (int) (share * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final LruCache<String, Bitmap> mMemCache;

    public DiskLruBasedCache(ImageCacheParams params) {
        mMemCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSizeKb)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public Bitmap getBitmap(String url) {
        return mMemCache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        mMemCache.put(url, bitmap);
    }
}
