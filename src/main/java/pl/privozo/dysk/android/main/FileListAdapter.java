/*
 * Abstract ArrayAdapter that draws FileEntry rows for a FileBrowserFragment. Subclasses supply the
 * layout, icons, backgrounds and finished-upload styling. getView reuses a recycled row only when
 * it showed the same kind (file or folder) and its ItemHolder, kept under a SoftReference tag, is
 * still alive; otherwise it inflates a new one. A recycled holder keeps whatever the previous
 * entry left, so bindItem then resets the holder from the entry and the fragment's selection
 * modes: transfer progress, share icons and states, the context menu Bundle, and the click,
 * long-click and abort listeners. Colours are read once from application resources when the class
 * loads.
 */
package pl.privozo.dysk.android.main;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import pl.droidsonroids.imagehelpers.OnetThumbnailLoader;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.main.dialogs.ShareDialog;
import pl.privozo.dysk.android.main.dialogs.ShareInfo;
import pl.privozo.dysk.android.main.download.SessionTask;
import pl.privozo.dysk.android.notification.FileUploadTask;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.FileEntry;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;

abstract class FileListAdapter extends ArrayAdapter<FileEntry>
{

    /**
     * Caches the child views of one row so that binding needs no repeated lookups.
     */
    protected static final class ItemHolder
    {

        final ImageView abortButton;
        final CheckBox checkBox;
        final TextView descText;
        final ImageView iconView;
        final View itemView;
        final TextView nameText;
        final TextView percentageText;
        final ProgressBar progressBar;
        final View rootView;

        final ImageView contextButton;

        ItemHolder(View view)
        {
            super();
            itemView = view;
            rootView = view.findViewById(R.id.real_item_root);
            descText = (TextView)view.findViewById(R.id.desc_tv);
            nameText = (TextView)view.findViewById(R.id.fname_tv);
            contextButton = (ImageView)view.findViewById(R.id.ctx_iv);
            // Looked up inside real_item_root rather than the whole row, so the checkbox must sit
            // within that root in every layout getLayoutId returns.
            checkBox = (CheckBox)rootView.findViewById(R.id.item_cb);
            iconView = (ImageView)view.findViewById(R.id.item_icon_iv);
            percentageText = (TextView)view.findViewById(R.id.percentage_tv);
            progressBar = (ProgressBar)view.findViewById(R.id.item_pbar);
            abortButton = (ImageView)view.findViewById(R.id.abort_download_btn);
        }
    }


    /**
     * Source of the selection, multi-select, bottom-bar and selection-disabled state read on each
     * bind. It is also the checked-change listener of every row checkbox.
     */
    FileBrowserFragment fragment;
    private LayoutInflater inflater;
    /**
     * Passed to the thumbnail loader only for grid rows. List rows load thumbnails with no
     * listener.
     */
    private static final ImageLoadingListener fitListener;
    private static final int pubColor;
    private static final int whiteColor;

    private static final int textColor;
    FileListAdapter(FileBrowserFragment browserFragment, ArrayList<FileEntry> arraylist)
    {
        // Resource id -1 is never used, because getView always inflates getLayoutId itself instead
        // of relying on ArrayAdapter's default view.
        super(browserFragment.getActivity(), -1, arraylist);
        fragment = browserFragment;
        inflater = LayoutInflater.from(browserFragment.getActivity());
    }

    private static void hideProgress(ItemHolder itemholder)
    {
        itemholder.progressBar.setVisibility(View.GONE);
    }

    private static void setClickListeners(ItemHolder itemholder, android.view.View.OnClickListener onclicklistener)
    {
        itemholder.rootView.setOnClickListener(onclicklistener);
        itemholder.iconView.setOnClickListener(onclicklistener);
    }

    /**
     * With gone true the text leaves the layout. With false it keeps its space as INVISIBLE, which
     * is what the finished-upload case uses.
     */
    private static void hidePercentage(ItemHolder itemholder, boolean gone)
    {
        itemholder.percentageText.setVisibility(gone ? View.GONE : View.INVISIBLE);
    }

    /**
     * Rounds done/total to a whole percent in float: 1 of 3 bytes gives 33%, and 2 of 3 gives 67%.
     * A total of 0 or less shows 0% rather than dividing by zero. The text is always made visible.
     */
    private static void updatePercentage(long done, long total, ItemHolder itemholder)
    {
        TextView textview = itemholder.percentageText;
        int percent;
        if(total > 0L)
            percent = Math.round(100.0F * done / total);
        else
            percent = 0;
        textview.setVisibility(View.VISIBLE);
        // Locale.US keeps ASCII digits whatever the device locale. %% prints a literal percent
        // sign, so 25 becomes "25%".
        itemholder.percentageText.setText(String.format(Locale.US, "%d%%", new Object[] {
            Integer.valueOf(percent)
        }));
    }

    /**
     * Shows a determinate bar. ProgressBar takes int values, so both numbers pass through
     * clampToInt. With a total of 0 the bar shows 0 of 0.
     */
    private static void updateProgress(long done, long total, ItemHolder itemholder)
    {
        ProgressBar progressbar = itemholder.progressBar;
        progressbar.setVisibility(View.VISIBLE);
        progressbar.setIndeterminate(false);
        progressbar.setMax(clampToInt(total));
        progressbar.setProgress(clampToInt(done));
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        FileEntry fileentry = getItem(position);
        Boolean isFile = Boolean.valueOf(fileentry.elem.isFile());
        ItemHolder itemholder = null;
        // A recycled view is reused only if its isFile tag matches this entry. So a file row never
        // hosts a folder or the reverse, and a view without the tag is inflated anew.
        if(view != null && isFile.equals(view.getTag(R.bool.isFile)))
        {
            // The holder is held softly, so under memory pressure get() can return null. The view
            // is then inflated again instead of building a holder over the old view.
            SoftReference softreference = (SoftReference)view.getTag(R.id.itemHolder);
            if(softreference != null)
                itemholder = (ItemHolder)softreference.get();
        }
        if(itemholder == null)
        {
            // attachToRoot is false because the list view adds the returned view to itself.
            view = inflater.inflate(getLayoutId(), viewgroup, false);
            itemholder = new ItemHolder(view);
            view.setTag(R.id.itemHolder, new SoftReference(itemholder));
        }
        // Set on every call so that the next recycle check sees this row's current kind.
        view.setTag(R.bool.isFile, isFile);
        bindItem(fileentry, isFile.booleanValue(), itemholder, position);
        return view;
    }

    /**
     * Returns false here. Only when this returns true does bindItem cast the icon to
     * RoundedImageView to turn rounding off, and pass fitListener to the thumbnail loader.
     */
    boolean isGrid()
    {
        return false;
    }

    /**
     * Runs once at class load, so OnetDiscApplication.getInstance() must already return the
     * running application before this class is first used.
     */
    static
    {
        pubColor = OnetDiscApplication.getInstance().getResources().getColor(R.color.pub_marker);
        fitListener = new FitImageListener();
        whiteColor = OnetDiscApplication.getInstance().getResources().getColor(R.color.white);
        textColor = OnetDiscApplication.getInstance().getResources().getColor(R.color.list_item_txt);
    }

    /**
     * Resets the holder from the entry in a fixed order: visibility and name, checkbox mode,
     * context Bundle, transfer or share state, background, row click, long click, text colours,
     * description, then the context and abort buttons. state stays -1 unless the entry is a
     * top-level incoming share with a state property, and every later step keys off it.
     * ctxListener is set early only for unfinished local uploads; otherwise it falls back to
     * MenuClickListener.
     */
    private void bindItem(final FileEntry file, final boolean isFile, ItemHolder itemholder, int position)
    {
        final String path, linkId;
        final CheckBox checkBox;
        final ImageView ivContext;
        final View itemView = itemholder.itemView;
        // A null entry hides the row instead of binding it, so the row keeps its slot in the list.
        if(file == null)
        {
            if(itemView != null)
                itemView.setVisibility(View.INVISIBLE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        ivContext = itemholder.contextButton;
        path = file.path;
        String s;
        // linkId stays null when there is no public link. It is only passed on to
        // MenuClickListener.
        if(file.publicLink != null)
            s = file.publicLink.getLinkId();
        else
            s = null;
        linkId = s;
        // checkbox setup
        checkBox = itemholder.checkBox;
        // The path tag tells the shared listener, the fragment, which entry the checkbox belongs
        // to.
        checkBox.setTag(path);
        checkBox.setChecked(fragment.isSelected(path));
        checkBox.setOnCheckedChangeListener(fragment);
        int state =-1;

        // Accepted shares skip this, because the description step below replaces their name with
        // displayName.
        if (!AppUtils.SHARE_STATE_ACCEPTED.equals(file.elem.getProperty("state")))
            itemholder.nameText.setText(file.getName());
        // Defaults before the mode checks: checkbox hidden, context button visible with the
        // settings icon.
        checkBox.setVisibility(View.GONE);
        ivContext.setImageResource(R.drawable.settings_selector);
        ivContext.setVisibility(View.VISIBLE);
        boolean multiSelect = fragment.isMultiSelectMode();
        boolean writable=true;
        boolean isLocalUpload = false;
        // There are three modes. With the bottom bar, the checkbox replaces the context button. In
        // multi-select without it, the context button becomes INVISIBLE and keeps its space.
        // Otherwise the checkbox stays gone.
        if(fragment.isBottomBarShown())
        {
            checkBox.setVisibility(View.VISIBLE);
            ivContext.setVisibility(View.GONE);
        } else if(multiSelect)
            ivContext.setVisibility(View.INVISIBLE);
        else
        {
            checkBox.setVisibility(View.GONE);
        }
        // CONTEXT MENU PASS PARAMS
        Bundle bundle = new Bundle();
        // This Bundle holds the arguments for ContextMenuDialog. MenuClickListener or
        // DownloadClickListener receives it, and the share branches below add their flags and user
        // list.
        bundle.putString(ContextMenuDialog.KEY_DIALOG_TITLE, file.getName());
        bundle.putString(ContextMenuDialog.KEY_PATH, path);
        bundle.putString(ContextMenuDialog.KEY_NAME, file.getName());
        bundle.putString(ContextMenuDialog.KEY_HASH, file.elem.getStringProperty("hash"));
        bundle.putBoolean(ContextMenuDialog.KEY_CAN_WRITE, file.canWrite);
        bundle.putBoolean(ContextMenuDialog.KEY_WITHIN_INC_SHARE, file.withinIncShare);
        bundle.putBoolean(ContextMenuDialog.KEY_IS_FILE, isFile);
        android.view.View.OnClickListener ctxListener = null;
        // for file elements
        if(isFile)
        {
            // CENTER_CROP lets thumbnails loaded later fill the icon box. Folders use
            // CENTER_INSIDE instead.
            itemholder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemholder.iconView.setImageResource(file.iconRes);
            Long size = file.elem.getLongProperty("size");
            bundle.putLong(ContextMenuDialog.KEY_SIZE, size);
            // LOCAL FILE
            if(file.elem.getClass() == LocalFileElem.class)
            {
                // Local uploads carry their FileUploadTask inside a LocalFileElem, and the byte
                // counts come from that task rather than from the entry.
                FileUploadTask fileuploadtask = (((LocalFileElem)file.elem).file);
                final File localFile = fileuploadtask.file;
                long transferred = fileuploadtask.transferredBytes;
                long total = fileuploadtask.totalBytes;
                // An upload counts as done only when transferred equals total and is positive. So
                // 0 of 0 still shows a 0% bar, and 500 of 2000 shows 25% with a close button.
                if(transferred == total && transferred > 0L)
                {
                    configureHolder(itemholder);
                    hidePercentage(itemholder, false);
                } else
                {
                    updateProgress(transferred, total, itemholder);
                    updatePercentage(transferred, total, itemholder);
                    // While the upload is unfinished, the context button shows a close icon, and
                    // its listener gets the local file instead of the menu Bundle.
                    ctxListener = new FileDialogClickListener(this, localFile);
                    itemholder.contextButton.setImageResource(R.drawable.icon_close_selector);
                }
                // Makes the row click listener null further down, so upload rows react only
                // through the context button.
                isLocalUpload = true;

            } else
            {
                // A non-negative downloadedBytes marks a transfer in progress for this row. -1 means
                // there is none.
                if(file.downloadedBytes > -1L)
                {
                    // During a download, the description and context button give way to the abort
                    // button, which stays hidden while the bottom bar is shown.
                    itemholder.descText.setVisibility(View.INVISIBLE);
                    itemholder.contextButton.setVisibility(View.GONE);
                    if(!fragment.isBottomBarShown())
                        itemholder.abortButton.setVisibility(View.VISIBLE);
                    long total = file.totalBytes;
                    // A total of -1 means the size is not yet known, so bar and text show 0. A
                    // download whose counts match hides both. Otherwise the real ratio shows: 300
                    // of 1200 bytes gives 25%.
                    if(total == -1L)
                    {
                        updateProgress(0L, 0L, itemholder);
                        updatePercentage(0L, 0L, itemholder);
                    } else
                    if(file.downloadedBytes == total)
                    {
                        hideProgress(itemholder);
                        hidePercentage(itemholder, true);
                    } else
                    {
                        updateProgress(file.downloadedBytes, file.totalBytes, itemholder);
                        updatePercentage(file.downloadedBytes, file.totalBytes, itemholder);
                    }
                } else
                {
                    // No transfer: undo whatever a recycled transferring row may have hidden,
                    // bringing back the description and the context button.
                    hideProgress(itemholder);
                    hidePercentage(itemholder, true);
                    itemholder.descText.setVisibility(View.VISIBLE);
                    itemholder.abortButton.setVisibility(View.GONE);
                    if(!fragment.isBottomBarShown())
                        ivContext.setVisibility(View.VISIBLE);
                }
            }
        } else
        {
            // Folders never show an abort button. CENTER_INSIDE fits the folder icon without
            // enlarging it.
            itemholder.abortButton.setVisibility(View.GONE);
            itemholder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // TRUE for an accepted incoming share, FALSE for an outgoing share, null otherwise
            Boolean inShare = null;
            // Outgoing shares count only where AppUtils.isTopLevelInMyDocs holds. A nested shared
            // folder falls through to the incoming-share check.
            boolean outShare = file.elem.isOutgoingShare();
            boolean topLevel = AppUtils.isTopLevelInMyDocs(path);
            // if OUT SHARES
            if(outShare && topLevel)
            {
                bundle.putBoolean(ContextMenuDialog.KEY_IS_OUT_SHARE, true);
                itemholder.iconView.setImageResource(getOutgoingShareIcon());
                inShare = Boolean.FALSE;
            } else
            {
                boolean incom = file.elem.isIncomingShare();
                // Incoming shares use isTopLevelPath instead. Anything else gets the default
                // folder icon.
                boolean topLvlPath = AppUtils.isTopLevelPath(file.path);
                // if INCOMING SHARES
                if(incom && topLvlPath)
                {
                    bundle.putBoolean(ContextMenuDialog.KEY_IS_IN_SHARE, true);
                    // A missing state property leaves state at -1, which matches none of the share
                    // states checked below.
                    Integer stateElem= file.elem.getIntegerProperty("state");
                    state = -1;
                    if(stateElem != null)
                        state = stateElem.intValue();
                    // Pending and cancelled shares leave inShare null, so their users and
                    // privileges are never read. Cancelled shares get the declined icon and a
                    // close context button. Pending ones lose the context button and get their
                    // icon further down.
                    if(state == AppUtils.SHARE_STATE_PENDING.intValue() || state == AppUtils.SHARE_STATE_CANCELLED.intValue())
                    {
                        if(state == AppUtils.SHARE_STATE_CANCELLED.intValue())
                            itemholder.iconView.setImageResource(getDeclinedShareIcon());
                        if(state == AppUtils.SHARE_STATE_CANCELLED.intValue())
                        {
                            itemholder.contextButton.setImageResource(R.drawable.icon_close_selector);
                        } else
                        {
                            itemholder.contextButton.setVisibility(View.GONE);
                        }
                    } else
                    {
                        itemholder.iconView.setImageResource(getIncomingShareIcon());
                        inShare = Boolean.TRUE;
                    }
                } else
                {
                    itemholder.iconView.setImageResource(getDefaultIcon());
                }
            }
            // inShare is non-null only for top-level outgoing shares, and for top-level incoming
            // shares that are neither pending nor cancelled.
            if(inShare != null)
            {
                Object users = file.elem.getProperty("users");
                bundle.putBoolean(ContextMenuDialog.KEY_IS_IN_SHARE, inShare);
                if(inShare)
                {
                    Object privileges = file.elem.getProperty("privileges");
                    // Only the exact string "rw" makes the share writable. Any other value, null
                    // included, marks it read-only.
                    boolean readWrite = "rw".equals(privileges);
                    writable = readWrite;
                    // The read-only icon replaces the share icon only in multi-select mode.
                    if(multiSelect && !readWrite)
                        itemholder.iconView.setImageResource(getReadOnlyIcon());
                } else
                if(inShare == Boolean.FALSE)
                {
                    // The users property must be an ArrayList whose items are UserPrivilegeInfo.
                    // Each one becomes a ShareInfo holding the name and whether that user has rw.
                    int k = ((ArrayList)users).size();
                    UserInfo next;
                    boolean privs;
                    ArrayList<ShareInfo> shareInfos = new ArrayList<ShareInfo>(k);
                    for(Iterator iterator = ((ArrayList)users).iterator(); iterator.hasNext(); shareInfos.add(new ShareInfo(next.getName(), privs)))
                    {
                        next= (UserInfo) iterator.next();
                        privs = ((UserPrivilegeInfo)next).getPrivileges() == UserPrivilegesType.rw;
                    }
                    // Hands the share dialog the user list and rights through the menu Bundle.
                    bundle.putSerializable(ShareDialog.USERS_PRIVILEGES_ARG, shareInfos);
                }
            }
        }
        // set background resource
        itemholder.rootView.setBackgroundResource(getBackgroundRes(state == AppUtils.SHARE_STATE_PENDING.intValue()));

        // Null here means there is no unfinished local upload, so the context button opens the
        // menu with the collected Bundle.
        if (ctxListener == null)
        {
            ctxListener = new MenuClickListener(this, bundle, isFile, linkId);
        }
        // Grid rows lose rounded icons, and their thumbnails load through fitListener.
        if(isGrid())
            ((RoundedImageView)itemholder.iconView).roundedEnabled=false;
        // some logic for click listener on ROW/ICON
        if(isFile)
        {
            // A thumbnail preview needs four things: no SessionTask counter for the path, the
            // bitmap icon, a hash, and a valid hash. Files failing any of these get a download
            // listener, unless they are local uploads.
            final String fHash = file.elem.getStringProperty("hash");
            // FILE ELEMENT & no transfer && default ICON with a thumbnail; other files download
            if(SessionTask.getCounter(path) == null && file.iconRes == R.drawable.bitmapa_selector && fHash != null && file.hashValid)
            {
                itemholder.iconView.setImageResource(file.iconRes);

                if(isGrid())
                {
                    // Grid rows pass fitListener; list rows pass null.
                    OnetThumbnailLoader.getInstance().displayThumbnail(fHash, false, itemholder.iconView, fitListener);
                } else
                {
                    OnetThumbnailLoader.getInstance().displayThumbnail(fHash, false, itemholder.iconView, null);
                }
                // A click on the row or icon opens the preview by hash, and the checkbox is passed
                // along with it.
                setClickListeners(itemholder, new PreviewClickListener(this, checkBox, fHash));
            } else if(!isLocalUpload)
            {
                setClickListeners(itemholder, new DownloadClickListener(this, checkBox, bundle));
            } else
            {
                // a recycled row must not keep the listener of the file it showed before
                setClickListeners(itemholder, null);
            }
        } else
        {
            //pending share
            if(state == AppUtils.SHARE_STATE_PENDING.intValue())
            {
                // Pending shares get their icon here. A click passes the path, displayName and
                // owner to PendingShareClickListener.
                itemholder.iconView.setImageResource(getPendingShareIcon());
                final String name = file.elem.getStringProperty("displayName");
                final String owner = file.elem.getStringProperty("owner");
                setClickListeners(itemholder, new PendingShareClickListener(this, path, name, owner));
            } else if(state != AppUtils.SHARE_STATE_CANCELLED.intValue())
            {
                // writable is false only for incoming shares without rw, so readonly needs both
                // that and multi-select mode.
                boolean readonly = multiSelect && !writable;
                setClickListeners(itemholder, new ReadOnlyClickListener(this, readonly, path, position));
            } else
            {
                //canceled share
                setClickListeners(itemholder, null);
            }
        }
        // CLICK LISTENERS
        View.OnLongClickListener longClickListener = null;
        // Long-press selection works only outside multi-select and in fragments that do not
        // disable selection. Otherwise it is cleared.
        if(!multiSelect && !fragment.isSelectionDisabled())
            longClickListener = new SelectLongClickListener(this, checkBox, itemholder);
        // A null listener clears whatever a recycled row had. Long-press selection is off in
        // multi-select and when the fragment disables selection.
        itemholder.rootView.setOnLongClickListener(longClickListener);
        itemholder.iconView.setOnLongClickListener(longClickListener);


        if(state == AppUtils.SHARE_STATE_PENDING.intValue())
        {
            // Pending rows use white text on the background from getBackgroundRes(true). All other
            // rows use the marker colour for the description and the list colour for the name.
            itemholder.descText.setTextColor(whiteColor);
            itemholder.nameText.setTextColor(whiteColor);
        } else
        {
            itemholder.descText.setTextColor(pubColor);
            itemholder.nameText.setTextColor(textColor);
        }
        // The description depends on the case. Pending and cancelled shares get their own text. An
        // accepted share gets the owner, and its name becomes displayName. Files get file info.
        // Public or outgoing folders get folder labels. Other folders get nothing.
        StringBuilder builder = new StringBuilder();
        if(state == AppUtils.SHARE_STATE_PENDING.intValue())
            builder.append(inflater.getContext().getString(R.string.pending_share_desc));
        else
        if(state == AppUtils.SHARE_STATE_CANCELLED.intValue())
            builder.append(inflater.getContext().getString(R.string.cancelled_share_desc));
        else
        if(state == AppUtils.SHARE_STATE_ACCEPTED.intValue())
        {
            itemholder.nameText.setText(file.elem.getStringProperty("displayName"));
            builder.append(inflater.getContext().getString(R.string.accepted_share_description, file.elem.getStringProperty("owner")));
        } else
        if(isFile)
        {
            if(file.publicLink != null)
            {
                builder.append(inflater.getContext().getString(R.string.public_file));
                builder.append(' ');
            }
            // timestamp holds seconds and is turned into milliseconds. A missing or non-numeric
            // timestamp or size throws NumberFormatException.
            long timestamp = Long.parseLong(file.elem.getStringProperty("timestamp"));
            long size = Long.parseLong(file.elem.getStringProperty("size"));
            AppUtils.appendFileInfo(builder, timestamp * 1000L, size);
        } else
        if(file.elem.isOutgoingShare() || file.publicLink != null)
        {
            // With both a public link and an outgoing share, the text reads: folder label, space,
            // public label, comma, space, out-share label.
            builder.append(inflater.getContext().getString(R.string.dir_fname_list_item));
            if(file.publicLink != null)
            {
                builder.append(' ');
                builder.append(inflater.getContext().getString(R.string.public_fname_list_item));
            }
            if(file.elem.isOutgoingShare())
            {
                if(file.publicLink != null)
                    builder.append(',');
                builder.append(' ');
                builder.append(inflater.getContext().getString(R.string.out_share_fname_list_item));
            }
        }
        itemholder.descText.setText(builder);
        // An empty description takes the text_size_absent dimension; any text takes
        // text_size_micro.
        float descTxtSize = itemholder.descText.getResources().getDimension(builder.length() == 0 ? R.dimen.text_size_absent : R.dimen.text_size_micro) ;
        itemholder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
        // Cancelled shares get a context button that drops this share from ProxyService's changed
        // list, in place of the menu.
        if(state != AppUtils.SHARE_STATE_CANCELLED.intValue())
            ivContext.setOnClickListener(ctxListener);
        else
            ivContext.setOnClickListener(new ForgetShareClickListener(this, path));
        // Rebound on every call, whether visible or not, so the abort button always targets this
        // row's path.
        itemholder.abortButton.setOnClickListener(new CancelDownloadClickListener(this, path));
        if(!multiSelect)
            itemholder.rootView.setOnLongClickListener(longClickListener);
    }


    protected abstract int getPendingShareIcon();

    protected abstract int getReadOnlyIcon();

    protected abstract int getOutgoingShareIcon();

    protected abstract int getDeclinedShareIcon();

    protected abstract int getDefaultIcon();

    protected abstract int getIncomingShareIcon();

    protected abstract int getLayoutId();

    /**
     * flag is true only for pending incoming shares.
     */
    protected abstract int getBackgroundRes(boolean flag);

    /**
     * Called only for local uploads whose transferred bytes equal a positive total.
     */
    protected abstract void configureHolder(ItemHolder itemholder);

    /**
     * Caps values above Integer.MAX_VALUE. Smaller values, negatives included, pass unchanged, so
     * -1 stays -1.
     */
    private static int clampToInt(long l)
    {
        return l <= Integer.MAX_VALUE ? (int)l : Integer.MAX_VALUE;
    }
}
