/*
 * A Runnable posted by AnimImageView that stops and then starts the captured AnimationDrawable,
 * since start alone leaves a running animation unchanged.
 */
package pl.droidsonroids.imagehelpers;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

final class AnimImageViewRestarter implements Runnable {
    final AnimImageView view;
    final Drawable drawable;

    AnimImageViewRestarter(final AnimImageView view, final Drawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        ((AnimationDrawable) drawable).stop();
        ((AnimationDrawable) drawable).start();
    }
}
