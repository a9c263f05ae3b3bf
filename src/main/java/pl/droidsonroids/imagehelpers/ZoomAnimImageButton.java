package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

import pl.privozo.dysk.R;

/**
 * Convenient subclass of {@link AnimImageButton} which is able to zoom image
 */
public final class ZoomAnimImageButton extends AnimImageButton implements ImageLoadingListener, PhotoViewAttacher.OnViewTapListener {

    private PhotoViewAttacher attacher;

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
    public void onViewTap(View view, float x, float y) {
        performClick();
    }

    /**
     * The field is cleared so the next onLoadingComplete builds a fresh attacher.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (attacher != null) {
            attacher.cleanup();
        }
        attacher = null;
        super.onDetachedFromWindow();
    }

    /**
     * Shows the placeholder resource in place of the image.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        setImageResource(R.drawable.bitmapa_selector);
    }

    /**
     * Each call creates a new attacher bound to this button, using CENTER_INSIDE and this as its
     * view tap listener. Any previous attacher is cleaned up and replaced.
     */
    @Override
    public void onLoadingComplete(String imageUri, View imageView, Bitmap image) {
        if (attacher != null) {
            attacher.cleanup();
        }
        attacher = new PhotoViewAttacher(this);
        attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        attacher.setOnViewTapListener(this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
