/*
 * Tells the user there is no connection, with OK to close and Settings to open the Wi-Fi settings
 * screen. LoginActivity shows it under dialogTag.
 */
package pl.privozo.dysk.android.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.util.AppUtils;

public class NoConnectionDialog extends SafeDialogFragment implements DialogInterface.OnClickListener {

    /**
     * The class name serves as the fragment tag for the lookup in LoginActivity.
     */
    static final String dialogTag = NoConnectionDialog.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The themed context makes the platform AlertDialog use the AppCompat light dialog style.
        Context factory = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(factory);

        builder.setCancelable(true);
        builder.setTitle(R.string.NoConnection);
        builder.setMessage(R.string.NoConnectionMessage);
        builder.setNeutralButton(R.string.ok, this);
        builder.setPositiveButton(R.string.Settings, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the Settings button opens Wi-Fi settings, and either button then dismisses the
        // dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppUtils.startIntentSafely(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
        this.dismissAllowingStateLoss();
    }
}
