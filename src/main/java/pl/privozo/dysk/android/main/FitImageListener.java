/*
 * When the image loader finishes, switches the target view to FIT_XY scaling and enables its
 * rounding. The view must be a RoundedImageView or the cast fails.
 */
package pl.privozo.dysk.android.main;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class FitImageListener extends SimpleImageLoadingListener {
	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		RoundedImageView image = (RoundedImageView) view;
		if (image != null) {
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.roundedEnabled = true;
		}
	}
}
