package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import pl.privozo.dysk.R;

/**
 * Convenient subclass of {@link AnimImageButton} which is able to zoom image
 */
public final class ZoomAnimImageButton extends AnimImageButton implements com.d.a.b.f.a_2, uk.co.senab.photoview.d.f {

    private uk.co.senab.photoview.d attacher;

    public ZoomAnimImageButton(Context context) {
        super(context);
    }

    public ZoomAnimImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomAnimImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Forwards to performClick so the button's click listener fires.
     */
    @Override
    public void b() {
        performClick();
    }

    /**
     * The field is cleared so the next a(View, Bitmap) builds a fresh attacher.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (attacher != null) {
            attacher.a();
        }
        attacher = null;
        super.onDetachedFromWindow();
    }

    /**
     * Shows the placeholder resource in place of the image.
     */
    @Override
    public void a() {
        setImageResource(R.drawable.bitmapa_selector);
    }

    /**
     * Each call creates a new attacher bound to this button, using CENTER_INSIDE and this as its
     * k. Any previous attacher is replaced.
     */
    @Override
    public void a(View imageView, Bitmap image) {
        attacher = new uk.co.senab.photoview.d(this);
        attacher.a(ImageView.ScaleType.CENTER_INSIDE);
        attacher.k = this;
    }
}
