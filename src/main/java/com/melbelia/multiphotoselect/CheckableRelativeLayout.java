/*
 * Grid cell layout that toggles its checkbox whenever the cell is tapped, and exposes the checkbox
 * and thumbnail children to the adapter that fills it.
 */
package com.melbelia.multiphotoselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pl.privozo.dysk.R;

public class CheckableRelativeLayout extends RelativeLayout implements View.OnClickListener {

	CheckBox checkBox; ImageView thumb;

	public CheckableRelativeLayout(final Context context) {
		super(context);
	}

	public CheckableRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children can only be found once inflation finishes, so both fields stay null until
		// this runs.
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		thumb = (ImageView) findViewById(R.id.thumb);
		this.setOnClickListener(this);
	}
	
	@Override
	public void onClick(final View v) {
	    checkBox.toggle();
	}

}
