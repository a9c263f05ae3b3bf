/*
 * Asks the user, in a full-screen dialog that cannot be cancelled, how automatic upload should
 * work, and saves the choice. onCreateDialog sizes the window to the display, preselects a radio
 * button from the stored AUTO_UPLOAD_STREAM value and wires the OK button. onClick turns the
 * checked button into a setting value, starts or stops the persistent upload service to match,
 * marks the choice as confirmed and dismisses. Dismissal then opens the drawer of the hosting
 * activity, which is cast to MainActivity.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.UserPreferences;
import pl.privozo.dysk.android.autoupload.AutoUploadManager;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.main.OpenDrawerRunnable;
import pl.privozo.dysk.android.main.MainActivity;

@SuppressLint("NewApi")
public final class AutoUploadDialog extends SafeDialogFragment implements View.OnClickListener {
	private RadioGroup radioGroup;
	private UserPreferences settings;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Not cancellable, so the only way out is the OK button, whose handler always stores a
		// setting and the confirmation flag.
		setCancelable(false);

		final Dialog result = new Dialog(getActivity(), R.style.FullScreenDialog);
		result.setContentView(R.layout.config);

		final WindowManager manager = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE));
		int width;
		int height;

		// Display.getSize does not exist before API 13, so older devices use the deprecated
		// getWidth and getHeight; the SuppressLint on the class covers the newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = manager.getDefaultDisplay().getWidth();
			height = manager.getDefaultDisplay().getHeight();
		} else {
			Point p = new Point();
			manager.getDefaultDisplay().getSize(p);
			width = p.x;
			height = p.y;
		}

		// Copying the current attributes first keeps the style's other window settings and
		// overrides only the size.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(result.getWindow().getAttributes());
		params.width = width;
		params.height = height;
		result.getWindow().setAttributes(params);

		final RadioButton wifi = (RadioButton) result.findViewById(R.id.config_wifi);
		final RadioButton all = (RadioButton) result.findViewById(R.id.config_all);
		settings = OnetDiscApplication.getInstance().userPrefs;
		radioGroup = (RadioGroup) result.findViewById(R.id.config_group);

		// Stored values 0 and 1 check the all-networks button; any other value, including 2 and 3,
		// checks the wifi button.
		switch (settings.getIntSetting(OptionsDialog.SettingsOption.AUTO_UPLOAD_STREAM)) {
			case 0:
				all.setChecked(true);
				break;
			case 1:
				all.setChecked(true);
				break;
			default:
				wifi.setChecked(true);
				break;
		}

		result.findViewById(R.id.ok_btn).setOnClickListener(this);
		return result;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		final MainActivity m = (MainActivity) getActivity();
		if (m != null) {
			// Posting with zero delay opens the drawer on the main thread after the dismissal
			// finishes.
			m.drawerLayout.postDelayed(new OpenDrawerRunnable(m), 0);
		}
	}

	@Override
	public void onClick(View view) {
		// Mapping: wifi gives 2, all gives 0, and no checked button gives 3, which stops the
		// persistent service below.
		final int id = radioGroup.getCheckedRadioButtonId();
		int setting;
		if (id == R.id.config_wifi) {
			setting = 2;
		} else if (id == R.id.config_all) {
			setting = 0;
		} else {
			setting = 3;
		}

		settings.setIntSetting(OptionsDialog.SettingsOption.AUTO_UPLOAD_STREAM, setting);
		// As in OptionsDialog: the persistent service keeps the media observer while auto upload is on.
		if (setting == 3) {
			AutoUploadManager.stopPersistentService();
		} else {
			AutoUploadManager.startPersistentService();
		}
		// Records that the user confirmed the auto-upload choice, written directly to the
		// underlying preferences object.
		settings.userPrefs.edit().putBoolean("autoupload_confirmed", true).apply();
		// Dismissal is skipped when the fragment is no longer attached to a fragment manager.
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}
}
