/*
 * Metadata element for a shared incoming directory, preset with fixed properties including a
 * cancelled share state. Equality and hash use only dirName, so two elements with the same name
 * match whatever their other properties are.
 */
package pl.privozo.dysk.android.notification;

import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;

public class DirectoryElement extends MngMetaInfElem {

    String dirName;

    public DirectoryElement(String dirName) {
        this.dirName = dirName;

        setProperty("direction", "incoming");
        setProperty("state", AppUtils.SHARE_STATE_CANCELLED);
        setProperty("name", dirName);
        setProperty("type", "dir");
        setProperty("visibility", "shared");
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }
        return dirName.equals(((DirectoryElement) o).dirName);
    }

    @Override
    public int hashCode() {
        return dirName.hashCode();
    }
}
