package pl.privozo.dysk.android.main;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class FitImageListener extends com.d.a.b.f.d {
	@Override
	public final void a(View view, Bitmap bitmap) {
		// Expects a RoundedImageView. It stretches the bitmap to fit and enables rounding.
		RoundedImageView image = (RoundedImageView) view;
		if (image != null) {
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.roundedEnabled = true;
		}
	}
}
