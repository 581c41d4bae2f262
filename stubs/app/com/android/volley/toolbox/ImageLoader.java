// A small stand-in for the Volley fork's ImageLoader: fetches an image URL off the main thread,
// decodes it and hands the bitmap to a listener on the main thread, keeping decoded bitmaps in a
// memory cache.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

public class ImageLoader {

    public interface ImageListener extends Response.ErrorListener {
        /** isImmediate: the bitmap came from the memory cache during get(). */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public class ImageContainer {
        private final Bitmap mBitmap;

        ImageContainer(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService mExecutor;
    private final DiskLruBasedCache mCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected int mBatchResponseDelayMs;
    protected boolean mFadeInImage = true;

    protected ImageLoader(ExecutorService executor, DiskLruBasedCache cache) {
        mExecutor = executor;
        mCache = cache;
    }

    /**
     * A cached bitmap reaches the listener at once; otherwise the image is fetched and decoded on
     * a worker and the listener is called on the main thread. The returned container holds the
     * cached bitmap or null.
     */
    public ImageContainer get(final String requestUrl, final ImageListener listener) {
        Bitmap cached = mCache.getBitmap(requestUrl);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached);
            listener.onResponse(container, true);
            return container;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = fetch(requestUrl);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        throw new VolleyError("Not an image: " + requestUrl);
                    }
                    mCache.putBitmap(requestUrl, bitmap);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(new ImageContainer(bitmap), false);
                        }
                    });
                } catch (final VolleyError e) {
                    deliverError(listener, e);
                } catch (IOException | RuntimeException e) {
                    deliverError(listener, new VolleyError(e));
                }
            }
        });
        return new ImageContainer(null);
    }

    /** Puts a bitmap on a view, fading in one that was not immediate when fade-in is on. */
    public void showBitmap(ImageView view, Bitmap bitmap, boolean isImmediate) {
        view.setImageBitmap(bitmap);
        if (mFadeInImage && !isImmediate) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(200);
        }
    }

    private void deliver(Runnable delivery) {
        mMainHandler.postDelayed(delivery, mBatchResponseDelayMs);
    }

    private void deliverError(final ImageListener listener, final VolleyError error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onErrorResponse(error);
            }
        });
    }

    private static byte[] fetch(String url) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            if (status < 200 || status > 299) {
                throw new VolleyError(new NetworkResponse(status, out.toByteArray(),
                        Collections.<String, String>emptyMap()));
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
