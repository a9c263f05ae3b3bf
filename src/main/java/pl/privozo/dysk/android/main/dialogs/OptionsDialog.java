/*
 * Single-choice settings dialog. The setting passed in the arguments picks the header and the list
 * of choices; one radio button is inflated per choice, and the one at the stored index is checked.
 * On OK, the checked index is saved only if it differs from the stored one. A change can also
 * start or stop the auto-upload service, and it sends a refresh broadcast.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.UserPreferences;
import pl.privozo.dysk.android.autoupload.AutoUploadManager;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.services.ProxyService;

public class OptionsDialog extends SafeDialogFragment {

    private static final String CLASS_NAME = OptionsDialog.class.getName();
    private static final String OPTION_KEY = CLASS_NAME + "option";

    /**
     * Read from the arguments in onCreate, which runs before onCreateDialog, so the view can use
     * it.
     */
    SettingsOption option;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new OptionsView(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = (SettingsOption) getArguments().getSerializable(OPTION_KEY);
    }

    private final class OptionsView extends BaseDialog implements View.OnClickListener {

        private RadioGroup radioGroup;

        public OptionsView(Context context) {
            super(context);

            setContentView(R.layout.radio_dialog);

            radioGroup = (RadioGroup) findViewById(R.id.radio_group);

            final LayoutInflater inflater = LayoutInflater.from(context);
            findViewById(R.id.no_btn).setVisibility(View.GONE);
            findViewById(R.id.buttons_divider).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.headerText)).setText(option.textResId);

            final Button yesButton = (Button) findViewById(R.id.yes_btn);
            yesButton.setText(R.string.ok);
            yesButton.setOnClickListener(this);

            // The stored value is a position in the choices array; if it matches no position, no
            // button starts checked.
            final int optionCurrentValue = OnetDiscApplication.getInstance().userPrefs.getIntSetting(option);
            int i = 0;

            for (String value : getResources().getStringArray(option.optionsArrayRes)) {
                RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.radio_item, radioGroup, false);
                radioButton.setText(value);
                radioGroup.addView(radioButton);

                // Example: with four choices and a stored value of 2, the third button is checked.
                if (i == optionCurrentValue) {
                    radioButton.setChecked(true);
                }

                i++;
            }
        }

        @Override
        public final void onClick(View v) {
            dismissAllowingStateLoss();

            int checkedIndex = 0;

            // Takes the first checked button by position; if none is checked the index stays 0, so
            // the first choice is what gets compared and saved.
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                if (((RadioButton) radioGroup.getChildAt(i)).isChecked()) {
                    checkedIndex = i;
                    break;
                }
            }

            final UserPreferences userPrefs = OnetDiscApplication.getInstance().userPrefs;

            // Example: stored 1 and the third button checked give 2, which is saved before the
            // broadcast is sent.
            if (checkedIndex != userPrefs.getIntSetting(option)) {
                userPrefs.setIntSetting(option, checkedIndex);
                // For the auto-upload setting, index 3 stops the persistent service and any other
                // index starts it.
                if(option == SettingsOption.AUTO_UPLOAD_STREAM) {
                    if (checkedIndex == 3) {
                        AutoUploadManager.stopPersistentService();
                    } else {
                        AutoUploadManager.startPersistentService();
                    }
                }
                // Sent only on a real change, with an extra marking that content changed.
                OnetDiscApplication.getInstance().sendLocalBroadcast(new Intent(ProxyService.refreshAction).putExtra("extra_content_changed", true));
            }
        }
    }

    /**
     * Always configures the browse sort order setting.
     */
    public static OptionsDialog newInstance() {
        OptionsDialog fragment = new OptionsDialog();

        Bundle b = new Bundle();
        b.putSerializable(OPTION_KEY, SettingsOption.BROWSE_SORT_ORDER);

        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Each setting holds its header string, its choices array and its default index; the two
     * deprecated entries carry zeros for all three.
     */
    public enum SettingsOption {
        STREAMING(R.string.settings_streaming_option_header, R.array.streaming_options, 0),
        QUALITY(R.string.settings_image_quality_header, R.array.quality_options, 1),
        @Deprecated
        CAMERA(0, 0, 0),
        @Deprecated
        AUTO_PHOTO_UPLOAD(0, 0, 0),
        AUTO_UPLOAD_STREAM(R.string.settings_auto_upload_streaming_option_header, R.array.auto_upload_type_options, 3),
        BROWSE_SORT_ORDER(R.string.browse_sort_order_option_header, R.array.browse_sort_order, 0);

        public final int textResId;
        public final int optionsArrayRes;
        public final int defaultValue;

        SettingsOption(int textResId, int optionsArrayRes, int defaultValue) {
            this.textResId = textResId;
            this.optionsArrayRes = optionsArrayRes;
            this.defaultValue = defaultValue;
        }
    }
}
