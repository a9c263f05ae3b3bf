/*
 * A Runnable that restarts a frame animation. It calls stop first because start does nothing while
 * the animation is running, so playback begins again from the first frame.
 */
package pl.droidsonroids.imagehelpers;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

final class AnimImageButtonRestarter implements Runnable {
	final AnimImageButton button;
	final Drawable drawable;

	AnimImageButtonRestarter(final AnimImageButton button, final Drawable drawable) {
		this.button = button;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		((AnimationDrawable) drawable).stop();
		((AnimationDrawable) drawable).start();
	}
}
