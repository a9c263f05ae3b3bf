/*
 * Shows the account settings screen: login, storage quota, streaming and image quality, default
 * upload folder and auto-upload mode. They are kept in a preferences file named from
 * UserPreferences.sha256 of the login. onCreate inflates the preferences and wires the listeners,
 * and onCreateView fills in their summaries. onResume and onPause register and unregister the
 * quota receiver around refreshQuota. Clicks open logout, the enlarge-storage page or a folder
 * chooser whose result goes into the user preferences. Changes update summaries, send analytics
 * events and start or stop the auto-upload service.
 */
package pl.privozo.dysk.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.text.DecimalFormat;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.UserPreferences;
import pl.privozo.dysk.android.activities.ChooserActivity;
import pl.privozo.dysk.android.autoupload.AutoUploadManager;
import pl.privozo.dysk.android.fragments.LogoutDialogFragment;
import pl.privozo.dysk.android.main.dialogs.OptionsDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.Analytics;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.data.response.UserQuotaStatus;

/**
 * Clase para la opción Configuración
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Tag con el nombre del Fragment
	 */
	static final String TAG = SettingsFragment.class.getName();
	/**
	 * Receiver para saber la cuota. Cuando se recibe un broadcast, QuotaReceiver ejecuta el método {@link SettingsFragment#refreshQuota}
	 */
	private final BroadcastReceiver quotaReceiver = new QuotaReceiver(this);
	/**
	 * Marca de tiempo de la última cuota leída en {@link SettingsFragment#refreshQuota}
	 */
	private long lastQuotaTime = 0;
	/**
	 * Almacén de preferencias de usuario
	 */
	private UserPreferences settingsStore;
	/**
	 * Actividad actual
	 */
	private Activity activity;

	/**
	 * These are set in onCreate; onCreateView and the listeners dereference them, so they are null
	 * until onCreate has run.
	 */
	private Preference loginPref;
	private Preference quotaPref;
	private Preference streamingPref;
	private Preference qualityPref;
	private Preference uploadPathPref;
	private Preference autoUploadPref;
	private Preference pushPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		settingsStore = ((OnetDiscApplication) activity.getApplication()).userPrefs;
		// The file name is set before the XML is added, so the inflated preferences read and write
		// this per-login file.
		String preffName = UserPreferences.sha256(settingsStore.getLogin());
		getPreferenceManager().setSharedPreferencesName(preffName);
		addPreferencesFromResource(R.xml.settings);

		loginPref = findPreference("login");
		loginPref.setOnPreferenceClickListener(this);

		quotaPref = findPreference("account_quota");
		quotaPref.setOnPreferenceClickListener(this);

		// The category is kept only to take the push preference off the screen at the end of
		// onCreate.
		PreferenceCategory prefOptions = (PreferenceCategory) findPreference("pref_key_options_section");
		streamingPref = findPreference(OptionsDialog.SettingsOption.STREAMING.name());
		streamingPref.setOnPreferenceChangeListener(this);

        qualityPref = findPreference(OptionsDialog.SettingsOption.QUALITY.name());
        qualityPref.setOnPreferenceChangeListener(this);

		uploadPathPref = findPreference("def_upload_path_");
		uploadPathPref.setDefaultValue(OnetDiscApplication.getInstance().userPrefs.getUploadPath());
		uploadPathPref.setOnPreferenceClickListener(this);

		autoUploadPref = findPreference(OptionsDialog.SettingsOption.AUTO_UPLOAD_STREAM.name());
		autoUploadPref.setDefaultValue(3);
		autoUploadPref.setOnPreferenceChangeListener(this);

		pushPref = findPreference("PUSH_NOTIFICATIONS");
		prefOptions.removePreference(pushPref);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loginPref.setTitle(settingsStore.getLogin());

		// The stored index is used directly into the string array; a value past the array's end
		// throws ArrayIndexOutOfBoundsException.
		int streamingIdx = settingsStore.getIntSetting(OptionsDialog.SettingsOption.STREAMING);
		String streamingValue = getResources().getStringArray(R.array.streaming_options)[streamingIdx];
		streamingPref.setSummary(streamingValue);

		int qualityIdx = settingsStore.getIntSetting(OptionsDialog.SettingsOption.QUALITY);
		String qualityValue = getResources().getStringArray(R.array.quality_options)[qualityIdx];
		qualityPref.setSummary(qualityValue);

		updateUploadPathSummary();

		int autoUploadIdx = settingsStore.getIntSetting(OptionsDialog.SettingsOption.AUTO_UPLOAD_STREAM);
		String autoUploadValue = getResources().getStringArray(R.array.auto_upload_type_options)[autoUploadIdx];
		autoUploadPref.setSummary(autoUploadValue);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void updateUploadPathSummary() {
		// The pattern removes a leading slash, the optional root folder name and one slash after
		// it, then puts back a single slash. With that name as R, '/R/Photos' shows as '/Photos'
		// and '/R' as '/', while 'Photos' or '/a/b' stay unchanged.
		uploadPathPref.setSummary(settingsStore.getUploadPath().replaceFirst("^/(Sky Moje Dokumenty)?/?", "/"));
	}

	@Override
	public void onPause() {
		// This pairs with the registration in onResume, so the receiver only listens while the
		// fragment is resumed.
		OnetDiscApplication.getInstance().unregisterLocalReceiver(quotaReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// nasluchuj zmiany zajetosci konta
		OnetDiscApplication.getInstance().registerLocalReceiver(quotaReceiver);
		// This runs once on resume, so a quota that changed while paused is shown without waiting
		// for a broadcast.
		refreshQuota();
	}

	final void refreshQuota() {
		// The quota is read only when the tree timestamp is newer than the timestamp of the last
		// quota read. lastQuotaTime starts at 0, so the first call with a positive tree timestamp
		// reads it.
		if (ProxyService.getTreeTimestamp() > lastQuotaTime) {
			Pair<UserQuotaStatus, Long> quotaWithTimestamp = ProxyService.getQuotaWithTimestamp();
			if (quotaWithTimestamp != null) {
				// This is recorded before the isAdded check, so a quota read while detached is not
				// read again until the tree timestamp passes it.
				lastQuotaTime = quotaWithTimestamp.second;
				if (isAdded()) {
					long usedSpace = quotaWithTimestamp.first.getUsedSpace();
					long totalSpace = quotaWithTimestamp.first.getTotalSpace();
					// The percentage has at most one decimal: 1,500,000 of 10,000,000 gives '15',
					// and 1,234 of 10,000 gives '12.3'. A total of 0 yields NaN or Infinity rather
					// than an exception.
					String percent = new DecimalFormat("#.#").format(100L * usedSpace / (double) totalSpace);
					String usedSpaceFormatted = Formatter.formatFileSize(activity, usedSpace);
					String totalSpaceFormatted = Formatter.formatFileSize(activity, totalSpace);
					quotaPref.setTitle(getString(R.string.used_space, percent, usedSpaceFormatted, totalSpaceFormatted));
				}
			}
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Every branch returns false, so no click is reported as consumed.
		if (loginPref.equals(preference)) {
			LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();
			logoutDialogFragment.show(getFragmentManager(), null);
		} else if (quotaPref.equals(preference)) {
			Analytics.sendEvent("settings", "increase storage");
			AppUtils.openUrl(getString(R.string.enlarge_url));
		} else if (uploadPathPref.equals(preference)) {
			final Intent intent = new Intent(getActivity(), ChooserActivity.class);
			// Request code 2 is matched in onActivityResult to read the chosen folder.
			startActivityForResult(intent, 2);
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED counts as a choice, and the folder name is read
		// from the dest_dirname extra.
		if (requestCode == 2 && resultCode != Activity.RESULT_CANCELED) {
			final String dest = data.getExtras().getString("dest_dirname");
			UserPreferences prefs = OnetDiscApplication.getInstance().userPrefs;
			// apply updates the in-memory preferences at once and writes them to disk in the
			// background.
			SharedPreferences.Editor editor = prefs.userPrefs.edit();
			editor.putString("def_upload_path_", dest);
			editor.apply();
			updateUploadPathSummary();
			Analytics.sendEvent("settings", "changed upload directory");
		}
	}

	@Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // title stays null for preferences not handled below, so their summaries are left as they
        // are; returning true lets every change be stored.
        String title = null;
        if (preference.equals(streamingPref)) {
			// New values arrive as Integer indexes into the matching string array; any other type
			// makes this cast throw ClassCastException.
			int intValue = (Integer) value;
            title = getResources().getStringArray(R.array.streaming_options)[intValue];
            switch (intValue) {
                case 0:
					Analytics.sendEvent("settings", "upload files - only wifi");
                    break;
                case 1:
					Analytics.sendEvent("settings", "upload files - always");
                    break;
            }
        } else if (preference.equals(qualityPref)) {
            int intValue = (Integer) value;
            title = getResources().getStringArray(R.array.quality_options)[intValue];
            switch (intValue) {
                case 0:
                    Analytics.sendEvent("settings", "low image quality");
                    break;
                case 1:
                    Analytics.sendEvent("settings", "normal image quality");
                    break;
                case 2:
                    Analytics.sendEvent("settings", "best image quality");
                    break;
            }
        } else if (preference.equals(autoUploadPref)) {
			int intValue = (Integer) value;
            title = getResources().getStringArray(R.array.auto_upload_type_options)[intValue];
			// Indexes 0 to 2 enable auto-upload and store the enable time in whole seconds as a
			// string; for example, 1700000000123 ms is stored as "1700000000". Each switch between
			// enabled options rewrites it, while 3 leaves it untouched. As in OptionsDialog, the
			// persistent service (the media observer) is started for 0 to 2 and stopped for 3.
			if (intValue < 3) {
				SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
				editor.putString("autoupload_on", String.valueOf(System.currentTimeMillis() / 1000));
				editor.apply();
				AutoUploadManager.startPersistentService();
			} else {
				AutoUploadManager.stopPersistentService();
			}
            switch (intValue) {
                case 0:
				Analytics.sendEvent("settings", "autoupload - always photos and videos");
                    break;
                case 1:
                    Analytics.sendEvent("settings", "autoupload - always photo only");
                    break;
                case 2:
				Analytics.sendEvent("settings", "autoupload - only Wi-Fi, photos and videos");
                    break;
                case 3:
                    Analytics.sendEvent("settings", "autoupload - turned off");
                    break;
            }
		} else if (preference.equals(pushPref)) {
			((Boolean) value).booleanValue();
			getActivity();
        }
		if (title != null) {
            preference.setSummary(title);
        }
        return true;
    }
}
