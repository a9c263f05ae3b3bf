/*
 * Hosts one form used both to log in and to register, switching modes in place, validating input
 * and starting LoginTask or RegisterTask. It listens to the shared apiClient only between onResume
 * and onPause, and hands each state change to handleResult on the UI thread through
 * LoginResultRunnable. CONNECTED opens MainActivity, while NO_CONNECTION and RULES_NOT_ACCEPTED
 * show a dialog unless one with the same tag is already attached. The form fields are
 * package-visible so AccountPickerDialog and RegisterTask can reach them, and the email, password,
 * both check boxes and the mode survive recreation through the saved state.
 */
package pl.privozo.dysk.android.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.UserPreferences;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.autoupload.AutoUploadManager;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.android.services.OnetDotService;
import pl.privozo.dysk.android.util.Analytics;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.ConnectionState;
import pl.privozo.dysk.api.ProgressListener;
import pl.privozo.dysk.api.RequestValidator;

public class LoginActivity extends FragmentActivity implements TextView.OnEditorActionListener, ProgressListener {

    /**
     * AccountPickerDialog writes the picked address into this field.
     */
    EditText emailEdit;
    EditText passwordEdit;
    EditText repPasswordEdit;
    /**
     * RegisterTask reads this box and passwordEdit after a successful registration.
     */
    CheckBox rememberCheckBox;
    TextView titleText;
    Button loginButton;
    View repPasswordSection;
    Button changeLayoutButton;
    Button recoverButton;
    CheckBox rulesAcceptCheckBox;
    View rulesSection;
    /**
     * Shared application preferences. A valid submit saves the login into them and swaps their
     * per-user preferences.
     */
    protected UserPreferences userPrefs;
    /**
     * Extras of the latest intent, replaced in onNewIntent and forwarded to MainActivity on
     * CONNECTED.
     */
    private Bundle extras;
    private FragmentManager fragmentManager;
    /**
     * Current mode, flipped by onChangeLayoutBtnClick and saved under isRegistering.
     */
    private boolean registerMode;
    /**
     * Attached to the email field only in register mode. Every email edit ticks both check boxes
     * again.
     */
    private final TextWatcher watcher = new CheckboxResetWatcher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);

        this.userPrefs = ((OnetDiscApplication) getApplication()).userPrefs;

        emailEdit = (EditText) findViewById(R.id.email_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordEdit.setOnEditorActionListener(this);
        repPasswordEdit = (EditText) findViewById(R.id.rep_password_edit);
        repPasswordEdit.setOnEditorActionListener(this);

        titleText = (TextView) findViewById(R.id.layout_title_tv);
        rememberCheckBox = (CheckBox) findViewById(R.id.remember_me_checkbox);
        rulesAcceptCheckBox = (CheckBox) findViewById(R.id.rules_accept_checkbox);
        rulesSection = findViewById(R.id.rules_accept_section);
        changeLayoutButton = (Button) findViewById(R.id.changelayout_btn);
        loginButton = (Button) findViewById(R.id.login_button);
        recoverButton = (Button) findViewById(R.id.recover_btn);
        repPasswordSection = findViewById(R.id.rep_password_section);

        extras = getIntent().getExtras();

        // A fresh start prefills the last saved login and leaves registerMode false without
        // calling setRegisterMode. A restore uses the saved form instead.
        if (savedInstanceState == null) {
            String email = userPrefs.getLogin();
            emailEdit.setText(email);
        } else {
            emailEdit.setText(savedInstanceState.getString("email"));
            // setRegisterMode runs clearFields and ticks both boxes, so the password and both
            // boxes must be restored after this call.
            setRegisterMode(savedInstanceState.getBoolean("isRegistering"));
            passwordEdit.setText(savedInstanceState.getString("password"));
            rememberCheckBox.setChecked(savedInstanceState.getBoolean("remember"));
            rulesAcceptCheckBox.setChecked(savedInstanceState.getBoolean("accept"));
        }
    }


    public void onRecoverBtnClick(View view) {
        String url = getString(R.string.recover_password_url);
        AppUtils.openUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        extras = intent.getExtras();
    }

    @Override
    protected void onResume() {
        // The current state is handled before registering, so a result reached while paused is
        // acted on when the user returns. An example is CONNECTED from a login that ended in the
        // background.
        handleResult(OnetDiscApplication.apiClient.getState());
        OnetDiscApplication.apiClient.addListener(this);
        OnetDotService.onFocusChanged(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // While paused no state changes are delivered, and onResume catches up on the latest one.
        OnetDiscApplication.apiClient.removeListener(this);
        OnetDotService.onFocusChanged(false);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("email", emailEdit.getText().toString());
        outState.putString("password", passwordEdit.getText().toString());
        outState.putBoolean("remember", rememberCheckBox.isChecked());
        outState.putBoolean("accept", rulesAcceptCheckBox.isChecked());
        outState.putBoolean("isRegistering", registerMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Both branches call clearFields, so switching always empties both passwords and ticks both
     * boxes. Register mode gives the password field IME_ACTION_NEXT, so Done there no longer
     * submits and focus moves on. Login mode sets DONE, which onEditorAction turns into a login
     * click.
     */
    final void setRegisterMode(boolean isRegisterMode) {
        this.registerMode = isRegisterMode;
        if (isRegisterMode) {
            titleText.setText(R.string.register_layout_title);
            repPasswordSection.setVisibility(View.VISIBLE);
            emailEdit.addTextChangedListener(watcher);
            rulesSection.setVisibility(View.VISIBLE);
            loginButton.setText(R.string.register);
            recoverButton.setVisibility(View.GONE);
            changeLayoutButton.setText(R.string.login_layout_title);
            clearFields();
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            titleText.setText(R.string.login_layout_title);
            repPasswordSection.setVisibility(View.GONE);
            emailEdit.removeTextChangedListener(watcher);
            rulesSection.setVisibility(View.GONE);
            loginButton.setText(R.string.login);
            recoverButton.setVisibility(View.VISIBLE);
            changeLayoutButton.setText(R.string.register_layout_title);
            clearFields();
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }


    /**
     * The email is left as it is; only the passwords and check boxes are reset.
     */
    private void clearFields() {
        repPasswordEdit.setText(null);
        passwordEdit.setText(null);
        rulesAcceptCheckBox.setChecked(true);
        rememberCheckBox.setChecked(true);
    }


    @Override
    public void finish() {
        // Every finish calls resetState on the shared client, including the one after CONNECTED
        // opens MainActivity.
        OnetDiscApplication.apiClient.resetState();
        super.finish();
    }

    @Override
    public final void onStateChanged(int result) {
        // Posting keeps handleResult on the UI thread whatever thread setState was called from.
        // LoginTask, for instance, sets states from performRequest.
        runOnUiThread(new LoginResultRunnable(this, result));
    }

    /**
     * Only CONNECTED, NO_CONNECTION and RULES_NOT_ACCEPTED act. Any other state only hides the
     * keyboard.
     */
    final void handleResult(int result) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        // The keyboard is hidden only when a view has focus, since the window token comes from
        // that view.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (result == ConnectionState.CONNECTED) {
            Intent i = new Intent(this, MainActivity.class);
            if (AutoUploadManager.isStreamEnabled()) {
                AutoUploadManager.startPersistentService();
            }
            if (extras != null) {
                i.putExtras(extras);
            }
            // If MainActivity is already in the task, the activities above it are cleared instead
            // of a new copy being stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShareActivity.copyIntent(getIntent(), i, false);
            startActivity(i);
            finish();
        } else if (result == ConnectionState.NO_CONNECTION) {
            Fragment f = fragmentManager.findFragmentByTag(NoConnectionDialog.dialogTag);
            // Checking the tag first stops repeated NO_CONNECTION results from stacking dialogs,
            // such as one from each onResume.
            if (f == null || !f.isAdded()) {
                new NoConnectionDialog().show(fragmentManager, NoConnectionDialog.dialogTag);
            }
        } else if (result == ConnectionState.RULES_NOT_ACCEPTED) {
            Fragment fragment = fragmentManager.findFragmentByTag(RulesDialog.dialogTag);
            if (fragment == null || !fragment.isAdded()) {
                new RulesDialog().show(fragmentManager, RulesDialog.dialogTag);
            }
        }
    }

    public void onLoginBtnClick(View v) {
        // Trimmed and lower-cased with Locale.US, so the saved login and the per-user preferences
        // name do not depend on case or device locale.
        String email = emailEdit.getText().toString().trim().toLowerCase(Locale.US);
        String password = passwordEdit.getText().toString();

        // The mode is read from the repeat section's visibility, which setRegisterMode keeps in
        // step with registerMode.
        boolean isRegistration = (repPasswordSection.getVisibility() == View.VISIBLE);

        // The rules check runs first and any later match overwrites it, so the rules message shows
        // only when email and password pass. Example: register mode, rules unticked and a
        // 4-character password gives new_pass_too_short.
        int errorMsgId = 0;
        if (isRegistration && !rulesAcceptCheckBox.isChecked()) {
            errorMsgId = R.string.reg_rules_not_accepted;
        }
        if (RequestValidator.isInvalidEmail(email)) {
            errorMsgId = R.string.LoginIncorrectEmail;
        } else if (isRegistration && password.length() < 6) {
            errorMsgId = R.string.new_pass_too_short;
        } else if (password.length() <= 0) {
            errorMsgId = R.string.pass_empty;
        } else if (password.length() > 32) {
            errorMsgId = R.string.pass_too_long;
        } else if (isRegistration && (!RequestValidator.containsDigit(password))) {
            errorMsgId = R.string.pass_no_digit;
        } else if (isRegistration && (!RequestValidator.containsLetter(password))) {
            errorMsgId = R.string.pass_no_letter;
        } else if (isRegistration && (!password.equals(repPasswordEdit.getText().toString().trim()))) {
            errorMsgId = R.string.pass_dont_match;
        } else if (!RequestValidator.isNotBlank(password)) {
            errorMsgId = R.string.incorrect_pass_syntax;
        } else if (isRegistration && !RequestValidator.isValidPasswordFormat(password)) {
            errorMsgId = R.string.incorrect_pass_syntax;
        }
        // Resource ids are positive, so 0 means every check passed.
        if (errorMsgId > 0) {
            OnetDiscApplication.showMessage(errorMsgId);
        } else {

            // LoginTask takes the login from userPrefs.getLogin rather than as an argument, so it
            // is stored here first. apply writes in the background, but the in-memory preferences
            // change at once.
            SharedPreferences.Editor globalEditor = userPrefs.globalPrefs.edit();
            globalEditor.putString("login", email);
            // The per-user preferences file is named by UserPreferences.sha256 of the normalised
            // email.
            userPrefs.userPrefs = userPrefs.application.getSharedPreferences(UserPreferences.sha256(email), Context.MODE_PRIVATE);
            globalEditor.apply();

            if (isRegistration) {
                Analytics.sendEvent("login", "register");
                new RegisterTask(fragmentManager, this, email, password).execute();
            } else {
                Analytics.sendEvent("login", "login");
                startLogin(password, rememberCheckBox.isChecked(), false);
            }
        }

    }

    /**
     * Called by the login path and by RegisterTask after registering. The email is not passed
     * because LoginTask reads it from the preferences.
     */
    final void startLogin(String password, boolean remember, boolean isRegistration) {
        new LoginTask(password, remember, fragmentManager, isRegistration).execute();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done from either password field acts as a tap on the login button, so the same
        // validation runs. Other actions keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && (v == passwordEdit || v == repPasswordEdit)) {
            loginButton.performClick();
            return true;
        }
        return false;
    }

    public void onAccountPickBtnClick(View v) {
        // Account names go into a set, so duplicates collapse, and any that fail email validation
        // are removed. With none left, a message replaces the dialog.
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccounts();
        HashSet<String> emails = new HashSet<>(accounts.length);
        for (Account a : accounts) {
            emails.add(a.name);
        }
        for (Iterator<String> it = emails.iterator(); it.hasNext(); ) {
            if (RequestValidator.isInvalidEmail(it.next())) {
                it.remove();
            }
        }
        if (emails.isEmpty()) {
            OnetDiscApplication.showMessage(R.string.no_accounts);
        } else {
            AccountPickerDialog.showAccounts(fragmentManager, emails);
        }
    }

    public void onChangeLayoutBtnClick(View v) {
        setRegisterMode(!registerMode);
    }

    final class CheckboxResetWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            rememberCheckBox.setChecked(true);
            rulesAcceptCheckBox.setChecked(true);
        }
    }
}
