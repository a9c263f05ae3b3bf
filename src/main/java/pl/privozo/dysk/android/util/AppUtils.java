/*
 * Static helpers for the app layer: storage and network checks, starting intents and sharing
 * links, path tests, thumbnail URLs, lookups in the managed element tree, chunking lists and
 * formatting file info. The class initializer calls the application singleton, so that singleton
 * must exist before any method here is first used. findElemByFullName relies on
 * findElemByPathParts to descend the tree. partitionList hands back the private PartitionedList
 * view.
 */
package pl.privozo.dysk.android.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import org.apache.http.NoHttpResponseException;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.AbstractList;
import java.util.List;
import java.util.Random;
import java.util.RandomAccess;

import javax.net.ssl.SSLException;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.OptionsDialog;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.common.ThumbnailType;

public final class AppUtils {

    /**
     * Share-state codes, boxed as Integer; no constant for the value 2 is declared.
     */
    public static final Integer NO_VALUE = -1;
    public static final Integer SHARE_STATE_PENDING = 0;
    public static final Integer SHARE_STATE_ACCEPTED = 1;
    public static final Integer SHARE_STATE_CANCELLED = 3;
    private static final Random random = new Random();
    /**
     * Read once, in the class initializer, so it keeps the value from the configuration at that
     * moment.
     */
    private static final boolean isTablet;

    static {
        isTablet = OnetDiscApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
    }

    public static int nextRandomInt() {
        return random.nextInt();
    }

    /**
     * Compares whole "/"-separated segments, not characters. "/a/b" is a prefix of "/a/b/c" but
     * not of "/a/bc". String.split drops trailing empty segments, so "/a/" behaves like "/a".
     */
    public static boolean isPathPrefix(String prefix, String path) {
        final boolean result;
        if (prefix.equals(path)) {
            result = true;
        } else {
            final String[] prefixSplit = prefix.split("/");
            final String[] pathSplit = path.split("/");

            // A prefix with more segments cannot match, and this check also keeps the loop below
            // inside pathSplit.
            if (prefixSplit.length > pathSplit.length) {
                result = false;
            } else {
                boolean allEqual = true;
                for (int i = 0; i < prefixSplit.length; i++) {
                    if (!pathSplit[i].equals(prefixSplit[i])) {
                        allEqual = false;
                        break;
                    }
                }

                result = allEqual;
            }
        }

        return result;
    }

    /**
     * True also for read-only media, unlike isExternalStorageMounted, which needs a writable
     * mount.
     */
    public static boolean isExternalStorageAvailable() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when there is no active network at all, or when one exists but is not connected.
     */
    public static boolean isNetworkUnavailable() {
        ConnectivityManager cm = (ConnectivityManager) OnetDiscApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();

        return (ni == null || !ni.isConnected());
    }

    /**
     * A STREAMING setting of 1 allows streaming on any network; any other value requires Wi-Fi.
     */
    public static boolean isStreamingAllowed() {
        // if "only with wifi" or not
        return OnetDiscApplication.getInstance().userPrefs.getIntSetting(OptionsDialog.SettingsOption.STREAMING) != 1
                ? AppUtils.isWifiConnected() : true;
    }

    /**
     * True only if the active network is of type Wi-Fi and is connected; a connected mobile
     * network gives false.
     */
    public static boolean isWifiConnected() {
        final ConnectivityManager cm = (ConnectivityManager) OnetDiscApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();

        return (ni != null)
                ? (ni.getType() == ConnectivityManager.TYPE_WIFI) ? ni.isConnected() : false
                : false;
    }

    public static void openUrl(String url) {
        startIntentSafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * NEW_TASK is required because the activity is started from the application context rather
     * than an Activity. setFlags replaces any flags the caller already set. A missing handler
     * shows the anfe message instead of throwing.
     */
    public static void startIntentSafely(Intent intent) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OnetDiscApplication.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            OnetDiscApplication.showMessage(R.string.anfe);
        }
    }

    /**
     * Splits the list into consecutive views of at most 1000 elements each, e.g. 2500 elements
     * give chunks [0,1000), [1000,2000) and [2000,2500).
     */
    public static <T> List<List<T>> partitionList(List<T> list) {
        return new PartitionedList<>(list);
    }

    /**
     * Returns 0 when no type matches, so callers must treat 0 as "no message". The specific types
     * are tested first because UnknownHostException, SocketTimeoutException, SSLException and
     * NoHttpResponseException all extend IOException and would otherwise get the generic text.
     */
    public static int getErrorMessageRes(Throwable exception) {
        if (exception instanceof UnknownHostException) {
            return R.string.unknown_host;
        } else if (exception instanceof NoHttpResponseException) {
            return R.string.no_http_response;
        } else if (exception instanceof SocketTimeoutException) {
            return R.string.timeout;
        } else if (exception instanceof SSLException) {
            return R.string.ssl_ex;
        } else if (exception instanceof AuthorizationIOException) {
            return R.string.a4u;
        } else if (exception instanceof IOException) {
            return R.string.gen_io_ex_txt;
        }

        return 0;
    }

    /**
     * The first character is always dropped before the search, so "/docs" and "docs" are both
     * top-level, and "/a/b" is not. An empty string throws StringIndexOutOfBoundsException.
     */
    public static boolean isTopLevelPath(String path) {
        // path doesnt have to be prefixed by "/"
        return !path.substring(1).contains("/");
    }

    /**
     * replace removes every occurrence of the prefix, not just a leading one. "<prefix>a.txt"
     * becomes "a.txt", which is top-level; "<prefix>dir/a.txt" is not.
     */
    public static boolean isTopLevelInMyDocs(String path) {
        // path is prefixed by "/Sky Moje Dokumenty/"
        return !path.replace("/Sky Moje Dokumenty/", "").contains("/");
    }

    /**
     * When fitting to screen, a QUALITY setting of 0 selects E60, 1 selects E70, and anything else
     * selects E; otherwise tablets get B and phones get A. The result is a "thumb" URI with the
     * path as scheme-specific part and the type code as fragment, both encoded by Uri.fromParts.
     */
    public static String getThumbnailUrl(String thumbnailPath, boolean fitToScreen) {
        final ThumbnailType tnType;
        if (fitToScreen) {
            switch (OnetDiscApplication.getInstance().userPrefs.getIntSetting(OptionsDialog.SettingsOption.QUALITY)) {
                case 0:
                    tnType = ThumbnailType.E60;
                    break;
                case 1:
                    tnType = ThumbnailType.E70;
                    break;
                default:
                    tnType = ThumbnailType.E;
                    break;
            }
        } else {
            tnType = isTablet ? ThumbnailType.B : ThumbnailType.A;
        }

        return Uri.fromParts("thumb", thumbnailPath, tnType.code).toString();
    }

    /**
     * Only the length and the five-character prefix are checked; the other characters are not
     * examined.
     */
    public static boolean isValidUserId(String userId) {
        return userId != null && (userId.length() == 15) && userId.startsWith("26006");
    }

    /**
     * Descends from topLevelElem one path segment at a time, matching each segment against a
     * child's displayName. It skips the first two split segments when onet is true and the first
     * three otherwise, e.g. "/x/y/z" splits to ["", "x", "y", "z"]. Returns null when a segment
     * has no matching child.
     */
    public static MngMetaInfElem findElemByPathParts(String[] pathParts, boolean onet, MngMetaInfElem topLevelElem) {

        for (int i = onet ? 2 : 3; i < pathParts.length; i++) {

            final String partToFind = pathParts[i];
            MngMetaInfElemList subelems = topLevelElem.getChildElementList();
            // An element without a child list ends the descent early, and the deepest element
            // reached so far is returned. It may lie above the requested path.
            if (subelems == null) {
                break;
            } else {
                MngMetaInfElem found = null;
                for (MngMetaInfElem subitem : subelems.getElements()) {
                    if (partToFind.equals(subitem.getStringProperty("displayName"))) {
                        found = subitem; // found node in subtree
                        break;
                    }
                }

                if (found == null) {
                    return null; // no such elem in subtree
                } else {
                    topLevelElem = found;
                }
            }
        }

        return topLevelElem;
    }

    /**
     * Tries the list's direct full-name lookup first. Only when that fails does it walk the tree
     * under each eligible top-level element.
     */
    public static MngMetaInfElem findElemByFullName(MngMetaInfElemList list, String fullName) {
        MngMetaInfElem elem = list.getElemByFullName(fullName);

        if (elem == null) {
            final String[] pathParts = fullName.split("/");
            final boolean onet = !fullName.startsWith("/Sky Moje Dokumenty/");

            for (MngMetaInfElem onetTopLevelElem : list.getElements()) {
                // Skips elements whose incoming-share flag differs from onet: paths outside the
                // documents prefix search only incoming shares, and paths inside it search only
                // the other elements.
                if (onetTopLevelElem.isIncomingShare() ^ onet) {
                    continue;
                }

                elem = findElemByPathParts(pathParts, onet, onetTopLevelElem);
                // The name check rejects the ancestor that findElemByPathParts returns when it
                // stops early at an element without children.
                if (elem != null && fullName.equals(elem.getStringProperty("name"))) {
                    break;
                }
                // Cleared so that a failed last candidate leaves null rather than a mismatched
                // element.
                elem = null;
            }
        }

        return elem;
    }

    @SuppressLint("DefaultLocale")
    public static void appendFileInfo(StringBuilder builder, long timestamp, long size) {
        builder.append(Formatter.formatShortFileSize(OnetDiscApplication.getInstance(), size));
        builder.append(' ');
        builder.append(OnetDiscApplication.getInstance().getString(R.string.modified));
        builder.append(' ');

        final long msModified = System.currentTimeMillis() - timestamp;
        if (msModified < 60000L) {
            builder.append(OnetDiscApplication.getInstance().getString(R.string.just_now));
        } else if (msModified < 4L * 7L * 24L * 60L * 60L * 1000L) {
            final String relative = DateUtils
                    .getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), 60000L)
                    .toString();
            // Lower-cased with the default locale.
            builder.append(relative.toLowerCase());
        } else {
            final String date = DateFormat.getDateInstance(DateFormat.SHORT).format(timestamp);
            builder.append(date);
        }
    }

    /**
     * "dir/b.txt" gives "b.txt", a path without a separator is returned whole, and a trailing
     * separator gives "".
     */
    public static String getFileName(String path) {
        final int sep = path.lastIndexOf(File.separator);
        return (sep >= 0) ? path.substring(sep + 1, path.length()) : path;
    }

    @SuppressLint("NewApi")
    public static void copyPublicLink(String link) {
        final OnetDiscApplication app = OnetDiscApplication.getInstance();

        final String linkPun = app.getString(R.string.public_link_url) + link;

        // API 11 and later use ClipData on the content ClipboardManager; older versions fall back
        // to the text ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final String clipTitle = app.getString(R.string.publink_clip_title);

            final android.content.ClipboardManager clipboard = (ClipboardManager)
                    app.getSystemService(Context.CLIPBOARD_SERVICE);
            final android.content.ClipData clipData = ClipData.newPlainText(clipTitle, linkPun);
            clipboard.setPrimaryClip(clipData);

        } else {
            final android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    app.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(linkPun);
        }

        OnetDiscApplication.showMessage(R.string.publink_copied);
    }

    @SuppressLint("InlinedApi")
    public static void sharePublicLink(String link) {
        final OnetDiscApplication app = OnetDiscApplication.getInstance();

        final String message = app.getString(R.string.public_link_url) + link;
        final String subject = app.getString(R.string.publink_clip_title);
        // A null title lets the system use its default chooser title.
        final String title = null;

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, message)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .setType("text/plain");

        // NEW_TASK is needed because the chooser is started from the application context.
        final Intent chooser = Intent.createChooser(intent, title)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        app.startActivity(chooser);
    }

    /**
     * A read-only view with a fixed chunk size of 1000. Each chunk is a subList of the source, so
     * it reflects the source's current contents.
     */
    private static final class PartitionedList<T> extends AbstractList<List<T>> implements RandomAccess {

        private final List<T> source;
        private final int chunkSize;

        PartitionedList(List<T> source) {
            this.source = source;
            this.chunkSize = 1000;
        }

        @Override
        public int size() {
            // round up
            final int divided = source.size() / chunkSize;
            // Ceiling division: 2500 gives 2 + 1 = 3, 2000 gives exactly 2, and 0 gives 0.
            return (chunkSize * divided != source.size()) ? divided + 1 : divided;
        }

        @Override
        public boolean isEmpty() {
            return source.isEmpty();
        }

        @Override
        public List<T> get(int index) {
            if (index >= 0 && index < size()) {
                final int start = index * chunkSize;
                // Only the last chunk can be shorter, e.g. index 2 of 2500 gives [2000, 2500).
                final int end = Math.min(start + chunkSize, source.size());
                return source.subList(start, end);
            } else {
                throw new IndexOutOfBoundsException("Invalid index: " + index + " size: " + size());
            }
        }
    }

    public static String getMimeType(String url) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));

        // Unknown or missing extensions fall back to the generic binary type.
        return type != null ? type : "application/octet-stream";
    }
}
