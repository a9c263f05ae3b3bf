/*
 * Sorts FileEntry items by rules applied in turn, each used only when the earlier ones tie.
 * DirectoryElement entries come first, then pending incoming shares, then folders before files.
 * Last comes displayName, compared with a Polish Collator, with null names last. As a raw
 * Comparator it throws ClassCastException for anything that is not a FileEntry.
 */
package pl.privozo.dysk.android.main;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import pl.privozo.dysk.android.notification.DirectoryElement;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.FileEntry;

final class ListItemComparator
    implements Comparator
{

    private static final Locale polishLocale = new Locale("pl");
    final static Collator collator;
    static {
        // Polish collation with canonical decomposition, so composed and decomposed forms of an
        // accented letter compare equal, and letters such as ł sort after l.
        collator = Collator.getInstance(polishLocale);
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        int i1;
        FileEntry f1, f2;
        String o2, o1;
        i1 = -1;

        f1 = (FileEntry)obj;
        f2 = (FileEntry)obj1;
        // A missing state is null and never equals SHARE_STATE_PENDING, so such entries do not
        // count as pending.
        boolean pending1 = (f1.elem.isIncomingShare()) && (AppUtils.SHARE_STATE_PENDING.equals(f1.elem.getIntegerProperty("state")));
        boolean pending2 = (f2.elem.isIncomingShare()) && (AppUtils.SHARE_STATE_PENDING.equals(f2.elem.getIntegerProperty("state")));
        // Two DirectoryElement entries compare equal, whatever their names.
        if (f1.elem.getClass().equals(DirectoryElement.class))
        {
           return f2.elem.getClass().equals(DirectoryElement.class) ? 0 : i1;
        }
        if (f2.elem.getClass().equals(DirectoryElement.class))
        {
            return 1;
        }
        // nieprzyjete zaproszenie; two of them go on to the rules below
        if (pending1 && !pending2)
        {
            return -1;
        }
        if (pending2 && !pending1)
        {
           return 1;
        }
        // file vs folder
        if ((f1.elem.isDir()) && (f2.elem.isFile()))
        {
            return -1;
        }
        if ((f2.elem.isDir()) && (f1.elem.isFile()))
        {
            return 1;
        }
        // nazwa
        o2 = f2.elem.getStringProperty("displayName");
        o1 = f1.elem.getStringProperty("displayName");

        // A null displayName on the second entry puts the first one ahead. A null on the first
        // puts it after. Two nulls are equal.
        if (o2 == null)
        {
            return o1 == null ? 0 : i1;
        }
        if (o1 == null)
        {
            return 1;
        }
        return collator.compare(o1, o2);
    }

}
