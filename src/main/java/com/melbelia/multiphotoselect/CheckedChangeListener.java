/*
 * Writes each checkbox change into the activity's selection array, indexed by the row position
 * stored in the checkbox tag; every grid cell shares one instance.
 */
package com.melbelia.multiphotoselect;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final MultiPhotoSelectActivity.ImageAdapter adapter;

	CheckedChangeListener(final MultiPhotoSelectActivity.ImageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		adapter.outer.selection[(Integer) buttonView.getTag()] = isChecked;
	}

}
