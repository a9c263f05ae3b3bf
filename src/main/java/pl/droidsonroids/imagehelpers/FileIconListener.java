package pl.droidsonroids.imagehelpers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.openintents.filemanager.files.FileHolder;

/**
 * Stores the loaded image as the holder's icon with the view's resources, replacing any earlier icon.
 */
final class FileIconListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	final FileHolder holder;

	FileIconListener(FileHolder holder) {
		this.holder = holder;
	}
	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		holder.setIcon(new BitmapDrawable(view.getResources(), loadedImage));
	}
}
