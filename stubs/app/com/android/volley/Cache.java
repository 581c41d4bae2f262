// A small stand-in for the Volley fork's Cache: the interface a RequestQueue is built with, and the
// entry HttpHeaderParser makes from cache headers. This stand-in never reads answers from it.
package com.android.volley;

import java.util.Map;

public interface Cache {

    /** Prepares the cache; RequestQueue.start() calls it. */
    void initialize();

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        /** Time (ms since the epoch) after which the entry is expired. */
        public long ttl;
        /** Time (ms since the epoch) after which the entry should be refreshed. */
        public long softTtl;
        public Map<String, String> responseHeaders;
    }
}
