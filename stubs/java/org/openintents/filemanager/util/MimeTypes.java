// Stand-in for OI File Manager's org.openintents.filemanager.util.MimeTypes (not on Maven Central): the MIME
// type of a file name (Android's MimeTypeMap, "*/*" when unknown) and the icon of a MIME type, read like OI
// from the app's res/xml/mimetypes.xml (<type extension=".txt" mimetype="text/plain" icon="@drawable/x"/>)
// when the app has one.
package org.openintents.filemanager.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class MimeTypes {
    private final Map<String, Integer> mTypesToIcons = new HashMap<String, Integer>();

    public static MimeTypes newInstance(Context context) {
        MimeTypes mimeTypes = new MimeTypes();
        int xml = context.getResources().getIdentifier("mimetypes", "xml", context.getPackageName());
        if (xml == 0) {
            return mimeTypes;
        }
        XmlResourceParser in = context.getResources().getXml(xml);
        try {
            for (int event = in.getEventType(); event != XmlPullParser.END_DOCUMENT; event = in.next()) {
                if (event == XmlPullParser.START_TAG && "type".equals(in.getName())) {
                    int icon = in.getAttributeResourceValue(null, "icon", 0);
                    if (icon != 0) {
                        mimeTypes.mTypesToIcons.put(in.getAttributeValue(null, "mimetype"), icon);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad res/xml/mimetypes.xml", e);
        } finally {
            in.close();
        }
        return mimeTypes;
    }

    public String getMimeType(String filename) {
        int dot = filename.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(filename.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    /** The icon's resource id, 0 when the type has none. */
    public int getIcon(String mimetype) {
        Integer icon = mTypesToIcons.get(mimetype);
        return icon == null ? 0 : icon;
    }
}
