// A small stand-in for the Volley fork's AsyncTask: doInBackground runs on a worker thread, then
// onPostExecute runs with its result on the main thread; get() waits for the result.
package com.android.volley.misc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "async-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Params[] mParams;
    private final FutureTask<Result> mFuture = new FutureTask<Result>(new Callable<Result>() {
        @Override
        public Result call() {
            final Result result = doInBackground(mParams);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
            return result;
        }
    });

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        mParams = params;
        // Unlike Android's AsyncTask, a second execute() throws nothing. The same FutureTask is
        // queued again, and because it has already run, it does nothing.
        EXECUTOR.execute(mFuture);
        return this;
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }
}
