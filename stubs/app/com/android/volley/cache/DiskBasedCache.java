// A small stand-in for the Volley fork's DiskBasedCache: the request cache a RequestQueue is built
// with. This stand-in only prepares its folder; answers are never stored or read from it.
package com.android.volley.cache;

import com.android.volley.Cache;

import java.io.File;

public class DiskBasedCache implements Cache {
    private final File mRootDirectory;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        mRootDirectory = rootDirectory;
    }

    @Override
    public void initialize() {
        mRootDirectory.mkdirs();
    }
}
