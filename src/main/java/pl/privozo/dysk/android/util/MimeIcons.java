/*
 * Maps MIME type strings to drawable resource ids for file icons. A static table filled once when
 * the class loads answers exact matches, and any other type falls through an ordered chain of
 * prefix, suffix and substring tests. A null type, or one that matches nothing, gets the generic
 * xformat icon. All matching is case-sensitive, so "Image/png" gets the generic icon.
 */
package pl.privozo.dysk.android.util;

import java.util.HashMap;

import pl.privozo.dysk.R;

public final class MimeIcons {

    private static final HashMap<String,Integer> ICONS_BY_MIME = new HashMap<String,Integer>(21);

    static {

        // video
        ICONS_BY_MIME.put("video/x-ms-wmv", R.drawable.wmv_selector);
        ICONS_BY_MIME.put("video/x-flv", R.drawable.flash_selector);
        ICONS_BY_MIME.put("application/x-shockwave-flash", R.drawable.flash_selector);
        ICONS_BY_MIME.put("application/x-shockwave-flash2-preview", R.drawable.flash_selector);
        ICONS_BY_MIME.put("application/futuresplash", R.drawable.flash_selector);
        ICONS_BY_MIME.put("image/vnd.rn-realflash", R.drawable.flash_selector);

        // archive
        ICONS_BY_MIME.put("application/x-bz2", R.drawable.archiwum_selector);
        ICONS_BY_MIME.put("application/x-xz", R.drawable.archiwum_selector);
        ICONS_BY_MIME.put("application/x-cpio", R.drawable.archiwum_selector);

        // text
        ICONS_BY_MIME.put("text/html", R.drawable.html_selector);

        // spreadsheet => arkusz
        ICONS_BY_MIME.put("text/comma-separated-values", R.drawable.arkusz_selector);
        ICONS_BY_MIME.put("text/csv", R.drawable.arkusz_selector);
        ICONS_BY_MIME.put("application/csv", R.drawable.arkusz_selector);
        ICONS_BY_MIME.put("application/xls", R.drawable.arkusz_selector);
        ICONS_BY_MIME.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.arkusz_selector);

        // wordprocessor => dok
        ICONS_BY_MIME.put("application/vnd.oasis.opendocument.text", R.drawable.dok_selector);
        ICONS_BY_MIME.put("application/x-vnd.oasis.opendocument.text", R.drawable.dok_selector);
        ICONS_BY_MIME.put("application/doc", R.drawable.dok_selector);
        ICONS_BY_MIME.put("appl/text", R.drawable.dok_selector);
        ICONS_BY_MIME.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.dok_selector);

        // presentation => prezentacja
        ICONS_BY_MIME.put("application/vnd.oasis.opendocument.presentation", R.drawable.prezentacja_selector);
        ICONS_BY_MIME.put("application/x-vnd.oasis.opendocument.presentation", R.drawable.prezentacja_selector);
    }


    /**
     * The exact table wins over the broad rules, e.g. "text/html" gets the html icon rather than
     * the txt icon. Among the broad rules the first match wins, so the order of the branches
     * decides overlapping cases.
     */
    public static int getIconForMime(String mimeType) {
        final int resid;

        if (mimeType == null) {
            resid = R.drawable.xformat_selector;
        } else {

            //search in list
            final Integer found = ICONS_BY_MIME.get(mimeType);
            if (found != null) {
                resid = found;
            } else {

                // broad descriptions
                if (mimeType.startsWith("image")) {
                    resid = R.drawable.bitmapa_selector;
                } else if (mimeType.endsWith("quicktime")) {
                    resid = R.drawable.qt_selector;
                } else if (mimeType.startsWith("video")) {
                    resid = R.drawable.wideo_selector;
                } else if (mimeType.startsWith("audio")) {
                    resid = R.drawable.muz_selector;
                } else if (mimeType.endsWith("pdf")) {
                    resid = R.drawable.pdf_selector;
                } else if (mimeType.contains("zip") ||
                        mimeType.contains("compress") ||
                        mimeType.endsWith("tar")) {
                    resid = R.drawable.archiwum_selector;
                } else if (mimeType.endsWith("excel")) {
                    resid = R.drawable.arkusz_selector;
                } else if (mimeType.startsWith("spreadsheet")) {
                    resid = R.drawable.arkusz_selector;
                } else if (mimeType.startsWith("text")) {
                    resid = R.drawable.txt_selector;
                } else if (mimeType.endsWith("word")) {
                    resid = R.drawable.dok_selector;
                } else if (mimeType.endsWith("powerpoint")) {
                    resid = R.drawable.prezentacja_selector;
                } else if (mimeType.equals("application/sql") || mimeType.endsWith("msaccess") || mimeType.endsWith("mdb") ||
                        mimeType.endsWith("database")
                        || mimeType.endsWith("ms-access")) {
                    resid = R.drawable.db_selector;
                } else {
                    resid = R.drawable.xformat_selector;
                }
            }
        }

        return resid;
    }
}
