/*
 * Base for the app's dialogs: it applies the OnetDyskDialog style, removes the title bar and stops
 * a touch outside from closing the dialog.
 */
package pl.privozo.dysk.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import pl.privozo.dysk.R;

public class BaseDialog extends Dialog {
	public BaseDialog( Context context ) {
		super( context, R.style.OnetDyskDialog );

		// This must come before setContentView, which subclasses call after this constructor.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setCanceledOnTouchOutside( false );
	}
}
