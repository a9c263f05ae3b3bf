package pl.droidsonroids.imagehelpers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.openintents.filemanager.files.FileHolder;

/**
 * Stores the loaded image in holder.b with the view's resources, replacing any earlier icon.
 */
final class FileIconListener extends com.d.a.b.f.d {
	final FileHolder holder;

	FileIconListener(FileHolder holder) {
		this.holder = holder;
	}
	@Override
	public final void a(View view, Bitmap loadedImage) {
		holder.b = new BitmapDrawable(view.getResources(), loadedImage);
	}
}
