/*
 * Manages which other users can reach a shared folder: the dialog lists users already given
 * access, each with read and write checkboxes, plus an email field, a message field and a write
 * checkbox for adding someone. Every change, from the share button or a row checkbox, runs a
 * ShareTask that shows a progress dialog and calls the share or unshare API for the folder path in
 * the fragment arguments. On success it records the new state in the shares list, then refreshes
 * the rows and header visibility and removes the progress dialog. The ignoreChecks flag keeps
 * checkbox listeners silent while rows are bound.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.BaseDialog;
import pl.privozo.dysk.android.fragments.ProgressDialogFragment;
import pl.privozo.dysk.android.fragments.SafeDialogFragment;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.RequestValidator;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.shares.ShareOperationErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

/**
 * Acts as the one checked-change listener for every row's checkboxes; a row's user is found
 * through the checkbox tag set in getView.
 */
public class ShareDialog extends SafeDialogFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Named tag for {@link ShareTask}
     */
    private static final String SHARE_TASK_TAG = ShareTask.class.getName();
	
	/**
	 * Named tag for {@link ShareDialog}
	 */
	public static final String SHARE_DIALOG_TAG = ShareDialog.class.getName();
	
	/**
	 * User privileges argument
	 */
	public static final String USERS_PRIVILEGES_ARG = SHARE_DIALOG_TAG + "users_privileges";
	
	/**
	 * Share name helper
	 */
	private String shareName;
	
    /**
     * Checkbox granting write access to the newly added user
     */
	private CheckBox newUserCheckBox;

    /**
     * User email address 
     */
	private EditText emailField;
	
    /**
     * List of user privileges
     */
	ArrayList<ShareInfo> shares;
	
    /**
     * List of user privileges header
     */
	private View usersTitleView, usersHeaderView;
	
    /**
     * List of user privileges view
     */
	private ListView usersListView;
	
    /**
     * Share dialog message field
     */
	private EditText messageField;
	
    /**
     * Whether the checkboxes are temporarily blocked
     */
	boolean ignoreChecks;
	
    /**
     * Creates a share dialog
     * 
     * @param arguments
     * @return creates share dialog
     */
	public static ShareDialog newInstance(Bundle arguments) {
		final ShareDialog fragment = new ShareDialog();
		// Arguments must carry the folder path under ContextMenuDialog.KEY_PATH and the title
		// under KEY_DIALOG_TITLE; the user list under USERS_PRIVILEGES_ARG may be absent.
		fragment.setArguments(arguments);
		return fragment;
	}

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ShareInfoDialog(getActivity());
    }
    
	private final class ShareAdapter extends ArrayAdapter<ShareInfo> {
		private final LayoutInflater inflater;

		public ShareAdapter(Context context) {
			// The adapter is backed by the shares list itself, so users appended by
			// ShareTask.onSuccess show up after notifyDataSetChanged; resource 0 is passed because
			// getView inflates its own row layout.
			super(context, 0, shares);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.share_dialog_item, parent, false);
			// Rows keep their holder behind a weak reference in the tag; when the tag is empty or
			// the holder has been collected, a new holder is built from the row's views.
			final WeakReference<ShareItemViewHolder> holderReference = (WeakReference<ShareItemViewHolder>)convertView.getTag();
			ShareItemViewHolder holder = null;
			if(holderReference != null)
				holder = holderReference.get();
			if(holder == null)
				holder = new ShareItemViewHolder(convertView);
			
			final ShareInfo item = getItem(position);
			holder.loginView.setText(item.login);
			final Boolean write = item.writable;
			// Raised while the boxes are set from the item, because on a recycled row the listener
			// from the previous bind is still attached and setChecked would otherwise start a
			// share request for each bound row.
			ignoreChecks = true;
			// writable maps onto the two boxes: null leaves both unchecked, false checks only
			// read, true checks both.
			holder.readCheckBox.setChecked(write != null);
			holder.writeCheckBox.setChecked(Boolean.TRUE.equals(write));
			holder.readCheckBox.setOnCheckedChangeListener(ShareDialog.this);
			holder.writeCheckBox.setOnCheckedChangeListener(ShareDialog.this);
			holder.readCheckBox.setTag(item);
			holder.writeCheckBox.setTag(item);
			ignoreChecks = false;
			
			return convertView;
		}
	}
	
	/**
	 * Task fired off when a user is added, has privileges changed or has access removed
	 * 
	 */
	class ShareTask extends ApiAsyncTask {
		/**
		 * Target (other) user
		 */
		private final ShareInfo share;
		
		/**
		 * New privileges: null removes access, true grants write, false grants read only
		 */
		private final Boolean newState;
		
		/**
		 * Message sent along with a privileges change
		 */
		private final String message;
		
		/**
		 * state follows the newState rule: null unshares, true grants read-write, false read-only;
		 * the message is sent only with a share, not with an unshare.
		 */
		ShareTask(ShareInfo share, Boolean state, String message) {
			this.share = share;
			this.newState = state;
			this.message = message;
		}
		
        @Override
        protected final String[] getIgnoredErrorCodes() {
            return new String[] { "P1", "S2" };
        }

    	@Override
    	protected void onPreExecute() {
   			new ProgressDialogFragment().show(getFragmentManager(), SHARE_TASK_TAG);
    		super.onPreExecute();
    	}

        @Override
        protected final void onApiError(ApiErrorException ere, String apiErrorCode) {
            final int sharesError;
            // P1 closes the whole share dialog along with its message; any other code, such as S2,
            // is reported and leaves the dialog open.
            if ("P1".equals(apiErrorCode)) {
                sharesError = R.string.p1_nx_folder;
                // Directory no longer exists, no point in staying around
                dismissAllowingStateLoss();
            } else {
                sharesError = R.string.share_chg_s2_generic;
                ErrorHandler.reportApiError(ere, null);
            }
            OnetDiscApplication.showMessage(sharesError, new Object[] { shareName });
            ProxyService.refresh();
        }
        
        @Override
        protected final Object performRequest(Object[] params)
                throws AuthorizationIOException, ShareOperationErrorException, XmlSerializationException, AuthTokenValidationException,
                DataListExceededValidationException, FilenameValidationException, InputDataListElemsValidationException, InputDataValidationException,
                PathLengthValidationException, ApiRequestException {
            final String onetDiskPath = getArguments().getString(ContextMenuDialog.KEY_PATH);
            // A null state removes the user; otherwise it picks rw or r, so a ticked new-user box
            // gives true and therefore rw.
            if (newState == null) {
                final List<UserInfo> users = new ArrayList<UserInfo>(0);
                users.add(new UserInfo(share.login));
                OnetDiscApplication.apiClient.unshareFolder(onetDiskPath, users);
            } else {
                final List<UserPrivilegeInfo> privileges = new ArrayList<UserPrivilegeInfo>(0);
                privileges.add(new UserPrivilegeInfo(share.login,
                        newState ? UserPrivilegesType.rw : UserPrivilegesType.r));
                OnetDiscApplication.apiClient.shareFolder(onetDiskPath, privileges, message);
            }
            return true;
        }
        
        @Override
        protected final void onSuccess(Object unusedResponse) {
            share.writable = newState;
            // contains keeps an already listed user from being added twice, and a brand-new
            // address is appended here, which is how the list grows; an unshared user stays listed
            // with both boxes cleared, since writable is now null.
            if (!shares.contains(share))
                shares.add(share);
            OnetDiscApplication.showMessage(R.string.share_state_chg_succ, new Object[] { shareName });
            ProxyService.refresh();
        }
        
        @Override
        protected void onPostExecute(Object unusedResponse) {
            super.onPostExecute(unusedResponse);
            ((ArrayAdapter<?>)usersListView.getAdapter()).notifyDataSetChanged();
            final int visibility = shares.isEmpty() ? View.GONE : View.VISIBLE;
            usersTitleView.setVisibility(visibility);
            usersHeaderView.setVisibility(visibility);
            
            final FragmentManager fm = getFragmentManager();
            // getFragmentManager returns null once the fragment is detached, for example after a
            // P1 error dismissed the dialog.
            if (fm != null) {
                final ProgressDialogFragment fragment = (ProgressDialogFragment)fm.findFragmentByTag(SHARE_TASK_TAG);
                if (fragment != null)
                	fragment.dismissAllowingStateLoss();
            }
        }
	}

	/**
	 * Dialog handled when users are added to objects or objects shared
	 * 
	 */
	final class ShareInfoDialog extends BaseDialog implements View.OnClickListener {
		private ShareInfoDialog(Activity context) {
			super(context);
			// Reads the enclosing fragment's arguments, so this must be built from onCreateDialog
			// after setArguments has run.
			final Bundle arguments = getArguments();
            setContentView(R.layout.share_info_dialog);
            
            shareName = arguments.getString(ContextMenuDialog.KEY_DIALOG_TITLE);
            ((TextView) findViewById(R.id.headerText)).setText(shareName);
            emailField = (EditText) findViewById(R.id.share_email_et);
            messageField = (EditText) findViewById(R.id.share_msg_et);
            newUserCheckBox = (CheckBox) findViewById(R.id.share_new_user_cb);
            
            // A missing list becomes an empty one, so the adapter and the isEmpty checks never see
            // null.
            shares = (ArrayList<ShareInfo>)arguments.getSerializable(USERS_PRIVILEGES_ARG);
            if (shares == null)
            	shares = new ArrayList<ShareInfo>(0);
            usersListView = (ListView) findViewById(R.id.users_lv);
            usersListView.setAdapter(new ShareAdapter(getActivity()));
            usersTitleView = findViewById(R.id.user_list_title_tv);
            usersHeaderView = findViewById(R.id.user_list_header);
            
            final int visibility = shares.isEmpty() ? View.GONE : View.VISIBLE;
            usersTitleView.setVisibility(visibility);
            usersHeaderView.setVisibility(visibility);
            
            final Button okButton = (Button) findViewById(R.id.yes_btn);
            final Button cancelButton = (Button) findViewById(R.id.no_btn);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            okButton.setText(R.string.share_dialog_share_btn);
            cancelButton.setText(R.string.go_back);
        	// Copies the current window attributes, then widens the dialog to full screen width
        	// while keeping its height fitted to its content.
        	final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        	lp.copyFrom(getWindow().getAttributes());
        	lp.width = WindowManager.LayoutParams.FILL_PARENT;
        	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        	getWindow().setAttributes(lp);
		}

		@Override
		public final void onClick(View v) {
			if (v.getId() == R.id.no_btn) {
				dismissAllowingStateLoss();
			} else {
				final String emailAddress = emailField.getText().toString().trim().toLowerCase(Locale.US);
				emailField.setText(emailAddress);
				// Sharing with one's own login is refused before the format check; both errors
				// leave the dialog open for correction.
				if (emailAddress.equals(OnetDiscApplication.getInstance().userPrefs.getLogin())) {
					emailField.setError(getString(R.string.own_share_error));
				} else if (RequestValidator.isInvalidEmail(emailAddress)) {
					emailField.setError(getString(R.string.LoginIncorrectEmail));
				} else {
					// An already listed address reuses its item, so the task updates that user in
					// place instead of adding a duplicate.
					ShareInfo share = null;
					for (ShareInfo s: shares)
						if (s.login.equals(emailAddress)) {
							share = s;
							break;
						}

					if (share == null)
					    share = new ShareInfo(emailAddress, true);
					// The new-user checkbox yields true for read-write or false for read-only;
					// this path never unshares.
					new ShareTask(share, newUserCheckBox.isChecked(), messageField.getText().toString().trim()).execute();
				}
			}
		}
	}

	/**
	 * Holds the views of a share list item
	 * 
	 */
	private static final class ShareItemViewHolder {
        /**
         * User login element
         */
		final TextView loginView;

        /**
         * Read priveleges checkbox
         */
		final CheckBox readCheckBox;
		
        /**
         * Write priveleges checkbox
         */
		final CheckBox writeCheckBox;
		
		public ShareItemViewHolder(View v) {
			loginView = (TextView) v.findViewById(R.id.share_item_login);
			readCheckBox = (CheckBox) v.findViewById(R.id.share_item_cb_r);
			writeCheckBox = (CheckBox) v.findViewById(R.id.share_item_cb_w);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!ignoreChecks) {
			Boolean write;
			final int id = buttonView.getId();
			// Only the read box can remove access: ticked grants read only (false), cleared
			// removes access (null); the write box maps directly, so clearing it leaves read-only
			// access.
			if (id == R.id.share_item_cb_r) {
				if (isChecked)
					write = false;
				else
					write = null;
			} else {
				write = isChecked;
			}
			// The user comes from the tag set in getView, and the current message text goes along
			// with any share request.
			new ShareTask((ShareInfo)buttonView.getTag(), write, messageField.getText().toString().trim())
			        .execute();
		}
	}
}
