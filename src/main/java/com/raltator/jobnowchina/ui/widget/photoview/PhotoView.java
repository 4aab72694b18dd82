/*
 * Subclasses the library's PhotoView to set zooming once in the constructor and to copy the click
 * listener onto the attacher's view-tap listener.
 */
package com.raltator.jobnowchina.ui.widget.photoview;

import android.content.Context;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The pinch-zoom image view of the photo pager: Chris Banes' PhotoView
 * (com.github.chrisbanes.photoview:library), with zooming fixed at construction.
 * <p>
 * While zooming is on, the library handles the touches itself and a click listener would never
 * be called; here a tap on the view then calls the click listener too.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, boolean zoomable) {
        super(context);
        setZoomable(zoomable);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener);
        // A null listener also clears the tap listener, so a previously set one no longer fires.
        if (listener == null) {
            setOnViewTapListener(null);
            return;
        }
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Passes this view, not the view the library reports, so the listener gets the
                // same source as an ordinary click.
                listener.onClick(PhotoView.this);
            }
        });
    }
}
