/*
 * The ImageView counterpart of AnimImageButton. Whenever it is attached to a window and its
 * drawable is an AnimationDrawable, it posts an AnimImageViewRestarter for that drawable.
 */
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Restarts frame animation shortly after onAttachedToWindow event.
 */
public class AnimImageView extends ImageView {

    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            // Posting to the view's queue runs the restart after the current attach handling
            // returns. The drawable passed is the one present at attach time.
            postDelayed(new AnimImageViewRestarter(this, drawable), 20);
        }
    }
}
