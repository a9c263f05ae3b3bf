/*
 * Reads and writes the app's settings. The login lives in the default preferences, and everything
 * else lives in a per-login file chosen once in the constructor. Token, integer settings, upload
 * path, auto-upload start and flags are plain keys with defaults. getUploadHistory reads the
 * uploads database for the current login.
 */
package pl.privozo.dysk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import pl.privozo.dysk.android.main.dialogs.OptionsDialog.SettingsOption;
import pl.privozo.dysk.api.auth.AuthToken;

/**
 * The app's settings: globalPrefs holds the last login, userPrefs is the per-user file named after
 * the SHA-256 of that login (settings, saved token, upload folder, flags).
 */
public final class UserPreferences {
    public final Context application;
    public final SharedPreferences globalPrefs;
    public SharedPreferences userPrefs;

    public UserPreferences(Context application) {
        this.application = application;
        globalPrefs = PreferenceManager.getDefaultSharedPreferences(application);
        // getLogin is read only once here, so a later change of login in globalPrefs does not by
        // itself switch this file.
        userPrefs = application.getSharedPreferences(sha256(getLogin()), Context.MODE_PRIVATE);
    }

    public static String sha256(String text) {
        try {
            // The text is encoded as UTF-8, so the same login always gives the same digest.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x prints a byte as two unsigned lowercase digits: (byte) -1 gives "ff" and 10
                // gives "0a", so a SHA-256 digest yields 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public String getLogin() {
        return globalPrefs.getString("login", "");
    }

    /**
     * The token saved by a login with "remember me", or "" when there is none.
     */
    public String getSavedToken() {
        return userPrefs.getString("token", "");
    }

    public void saveSession(AuthToken session, boolean remember) {
        SharedPreferences.Editor editor = userPrefs.edit();
        // Without remember, any token saved before is removed, so getSavedToken cannot return it
        // later.
        if (remember) {
            editor.putString("token", session.getToken());
        } else {
            editor.remove("token");
        }
        editor.apply();
    }

    /**
     * Forgets the saved session; the login stays for the login screen.
     */
    public void clear() {
        userPrefs.edit().remove("token").apply();
    }

    public int getIntSetting(SettingsOption option) {
        // The key is the enum constant's name, so renaming a constant loses its stored value.
        return userPrefs.getInt(option.name(), option.defaultValue);
    }

    public void setIntSetting(SettingsOption option, int value) {
        userPrefs.edit().putInt(option.name(), value).apply();
    }

    public String getUploadPath() {
        return userPrefs.getString("def_upload_path_", "/Sky Moje Dokumenty");
    }

    /**
     * The time auto upload was switched on, in seconds, as stored by the settings screen.
     */
    public String getAutoUploadSince() {
        return userPrefs.getString("autoupload_on", "0");
    }

    /**
     * Hashes of the files auto upload has already sent for this login.
     */
    public Set<String> getUploadHistory() {
        Set<String> hashes = new HashSet<String>();
        // Needs the Context passed in to be the OnetDiscApplication with its databaseHelper set.
        // The query uses the current login from globalPrefs.
        Cursor cursor = ((OnetDiscApplication) application).databaseHelper.getReadableDatabase().query(
                "auto_uploaded_files", new String[]{"hash"}, "login = ?", new String[]{getLogin()}, null, null, null);
        while (cursor.moveToNext()) {
            hashes.add(cursor.getString(0));
        }
        cursor.close();
        return hashes;
    }

    /**
     * Set while the in-app camera runs, so that auto upload waits.
     */
    public void setCameraLaunched(boolean launched) {
        userPrefs.edit().putBoolean("photo_taking", launched).apply();
    }

    public boolean shouldShowMailDialog() {
        return userPrefs.getBoolean("show_mail_dial", true);
    }
}
