/*
 * Spins an ImageView for as long as it is shown. show() makes the view visible and starts the one
 * shared rotation. hide() clears that rotation and removes the view from layout. The rotation
 * object is built once and reused on every show.
 */
package com.renrifen.repostforinstagram.musicallyvideodownload.utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Turns an ImageView into a loading spinner. Only visibility and a view animation are used, so
 * callers may fade the view's alpha at the same time.
 */
public class SpinnerHelper {
    private final ImageView view;
    private final RotateAnimation rotation;

    public SpinnerHelper(ImageView view) {
        this.view = view;
        // The pivot is half the view's own width and height, so the image turns about its centre
        // and not about its top-left corner.
        rotation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn takes 1000 ms. The linear interpolator below keeps the speed even, so
        // there is no pause where the repeats join.
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Makes the view visible and spins it until hide().
     */
    public void show() {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotation);
    }

    public void hide() {
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
