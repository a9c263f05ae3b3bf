/*
 * Draws an ImageView bitmap stretched to the view's size with only its top corners rounded, but
 * only when roundedEnabled is set and the drawable is a BitmapDrawable; otherwise it draws as a
 * plain ImageView. onDraw builds the shader, scale matrix and both rectangles lazily, and bounds
 * doubles as the cache marker. onSizeChanged, onDetachedFromWindow and every image setter empty
 * bounds, so the next draw rebuilds them. All constructors switch to a software layer on Honeycomb
 * and later.
 */
package pl.privozo.dysk.android.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RoundedImageView extends ImageView {

    /**
     * Off by default; while false, onDraw defers entirely to ImageView.
     */
    boolean roundedEnabled;
    private RectF bounds = new RectF();
    private Rect bottomRect = new Rect();
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Read once when the class loads, from the application's resources, so
     * OnetDiscApplication.getInstance must already return the application before the first
     * RoundedImageView is created.
     */
    private static final int cornerRadius = OnetDiscApplication
            .getInstance().getResources()
            .getDimensionPixelSize(R.dimen.bmp_round_radius);

    public RoundedImageView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        bounds.setEmpty();
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!roundedEnabled || !(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A BitmapDrawable without a bitmap draws nothing at all.
        if (bitmap == null) {
            return;
        }

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // Rebuilds only when the cached bounds differ from the measured size; emptied bounds
        // always force a rebuild.
        if (bounds.height() != height || bounds.width() != width) {
            BitmapShader shader = new BitmapShader(bitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            final int bWidth = bitmap.getWidth();
            final int bHeight = bitmap.getHeight();
            // Each axis is scaled separately, so the bitmap is stretched: a 400x400 bitmap in a
            // 200x100 view gets scaleX 0.5 and scaleY 0.25.
            final float scaleX = (float) width / (float) bWidth;
            final float scaleY = (float) height / (float) bHeight;

            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            // A strip cornerRadius high along the bottom is drawn square under the rounded
            // rectangle, so the bottom corners stay square and only the top ones look rounded.
            bottomRect.set(0, height - cornerRadius, width, height);
            bounds.set(0, 0, width, height);
        }

        canvas.drawRect(bottomRect, paint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.setEmpty();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Emptying bounds makes the next onDraw build a shader for the new image.
        bounds.setEmpty();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bounds.setEmpty();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bounds.setEmpty();
    }
}
