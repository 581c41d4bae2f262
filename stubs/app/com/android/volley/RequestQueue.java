// A small stand-in for the Volley fork's RequestQueue: worker threads take each added request,
// perform it through the Network, parse it there and deliver the result on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    private static final int WORKER_COUNT = 4;

    private final Cache mCache;
    private final Network mNetwork;
    private final BlockingQueue<Request<?>> mQueue = new LinkedBlockingQueue<Request<?>>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    public RequestQueue(Cache cache, Network network) {
        mCache = cache;
        mNetwork = network;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        // Unlike Volley, where the cache dispatcher thread sets up the cache, this runs it on the
        // caller's thread. The cache is never read or written after that, so every request goes to
        // the network.
        mCache.initialize();
        for (int i = 0; i < WORKER_COUNT; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            perform(mQueue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "volley-worker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        // Unlike Volley, add() does not look at the cache and sets no queue, sequence or priority
        // on the request.
        mQueue.add(request);
        return request;
    }

    private <T> void perform(final Request<T> request) {
        try {
            NetworkResponse networkResponse = mNetwork.performRequest(request);
            final Response<T> response = request.parseNetworkResponse(networkResponse);
            if (response == null) {
                throw new VolleyError(networkResponse);
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.deliverResponse(response.result);
                }
            });
        } catch (VolleyError e) {
            postError(request, e);
        } catch (RuntimeException e) {
            postError(request, new VolleyError(e));
        }
    }

    private void postError(final Request<?> request, final VolleyError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }
}
