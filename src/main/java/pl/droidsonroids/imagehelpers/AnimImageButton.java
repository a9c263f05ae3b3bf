/*
 * An ImageButton that checks its drawable each time it is attached to a window. When the drawable
 * is a frame animation, it posts an AnimImageButtonRestarter to the view's message queue.
 */
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Restarts frame animation shortly after onAttachedToWindow event.
 */
public class AnimImageButton extends ImageButton {

    public AnimImageButton(Context context) {
        super(context);
    }

    public AnimImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            // The restarter gets the drawable captured now, even if another drawable is set within
            // the 20 ms.
            postDelayed(new AnimImageButtonRestarter(this, drawable), 20);
        }
    }
}
