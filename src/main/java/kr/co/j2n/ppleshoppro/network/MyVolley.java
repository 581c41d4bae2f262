/*
 * Sets up one shared Volley request queue and image loader in static fields. init must run before
 * getRequestQueue or getImageLoader, which otherwise throw IllegalStateException. The queue uses a
 * disk cache under the external cache directory, falling back to the internal one, and an
 * OkHttp-based stack that adds a User-Agent built once from package and device details.
 */
package kr.co.j2n.ppleshoppro.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.cache.DiskBasedCache;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.AuthFailureError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.j2n.ppleshoppro.utils.Log;

import org.apache.http.HttpResponse;

public class MyVolley {
    private static RequestQueue mRequestQueue;
    private static SimpleImageLoader mImageLoader;

    private final static String USER_AGENT_APPNAME = "commerce-android";

    /**
     * Built lazily on first use and then cached. It stays null if the package lookup fails, so the
     * lookup is retried on later calls.
     */
    private static String mUserAgent;

    private MyVolley(){}

    /**
     * Calling this again replaces both statics with new instances.
     */
    public static void init(Context context) {

        mRequestQueue = newRequestQueue(context);
        final int MEM_CACHE_SIZE = 35; /* 35% */
        /* Init Cache Param */
        DiskLruBasedCache.ImageCacheParams cacheParams = new DiskLruBasedCache.ImageCacheParams(context, "commerce");
        // 35 / 100 gives 0.35, so the memory cache takes 35 percent. The float cast prevents
        // integer division, which would yield 0.
        cacheParams.setMemCacheSizePercent((float) MEM_CACHE_SIZE / 100);

        /* Create ImageLoader */
        mImageLoader = new SimpleImageLoader(context, null, cacheParams);

        /* Do not fade in images */
        mImageLoader.setFadeInImage(false);

        /* No batching delay */
        mImageLoader.setBatchedResponseDelay(0);
    }

    public static HttpStack getHTTPClientStack(final Context ctx) {
        /* Adds the app's User-Agent header to every request */
        return new OkHttpStack(){
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
                    throws IOException, AuthFailureError {
                // These headers are copied into the map Volley passes in, so this User-Agent
                // replaces any value set earlier under the same key.
                Map<String, String> overrideHeaders = new HashMap<String, String>();
                overrideHeaders.put("User-Agent", getUserAgent(ctx));
                headers.putAll(overrideHeaders);
                return super.performRequest(request,headers);
            }
        };
    }

    public static String getUserAgent(Context ctx) {
        if(mUserAgent == null) {
            final PackageInfo packageInfo;
            try {
                final String packageName = ctx.getApplicationInfo().packageName;
                packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                /* Plain app name, not cached */
                return USER_AGENT_APPNAME;
            }

            // Shape: appname/versionName (Android release; locale; manufacturer model/product).
            mUserAgent = USER_AGENT_APPNAME + "/" + packageInfo.versionName + " (" +
                    "Android " + android.os.Build.VERSION.RELEASE + "; " +
                    /* Client Locale */
                    Locale.getDefault().toString() + "; " +
                    android.os.Build.MANUFACTURER + " " +
                    android.os.Build.MODEL +
                    "/" + android.os.Build.PRODUCT + ")";
        }
        return mUserAgent;
    }

    public static RequestQueue newRequestQueue(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, hence the
        // fallback to the internal cache.
        File rootCache = context.getExternalCacheDir();
        if (rootCache == null) {
            Log.e("cache", "Can't find External Cache Dir, switching to application specific cache directory");
            rootCache = context.getCacheDir();
        }

        /* cache directory */
        File cacheDir = new File(rootCache, "commerce");
        cacheDir.mkdirs();

        Network network = new BasicNetwork(getHTTPClientStack(context));

        /* size : 100MB */
        final int DEFAULT_DISK_USAGE_BYTES = 100 * 1024 * 1024;

        // The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes.
        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES);

        RequestQueue queue;

        /* Put Disk Cache */
        queue = new RequestQueue(diskBasedCache, network);

        // start launches the dispatcher threads, so requests added to the returned queue run
        // without further setup.
        queue.start();

        return queue;
    }

    /**
     * Fails fast when init has not run, rather than returning null.
     */
    public static RequestQueue getRequestQueue() {
        if(mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static SimpleImageLoader getImageLoader() {
        if(mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
