package com.easemob.chatuidemo.widget.photoview;

import android.widget.ImageView;

/**
 * Pinch zoom and pan on an ImageView, handed on to PhotoView.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {
    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
