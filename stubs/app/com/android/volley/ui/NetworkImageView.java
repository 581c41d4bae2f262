// A small stand-in for the Volley fork's NetworkImageView: an ImageView that shows the image at a
// URL through an ImageLoader, with a default image until it arrives (and if it never does).
package com.android.volley.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {
    private String mUrl;
    private int mDefaultImageId;
    private boolean mLoaded;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the default image, then the one at url; an answer for an older url is dropped. */
    public void setImageUrl(final String url, final ImageLoader imageLoader) {
        mUrl = url;
        mLoaded = false;
        showDefaultImage();
        if (url == null || url.isEmpty()) {
            return;
        }
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (url.equals(mUrl) && response.getBitmap() != null) {
                    mLoaded = true;
                    imageLoader.showBitmap(NetworkImageView.this, response.getBitmap(), isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /** Shown while no image for the current url has arrived. */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
        if (!mLoaded) {
            showDefaultImage();
        }
    }

    private void showDefaultImage() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageDrawable(null);
        }
    }
}
