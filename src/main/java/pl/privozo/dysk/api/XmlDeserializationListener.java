/*
 * Callback that is handed an XmlDeserializationException when deserialization fails.
 */
package pl.privozo.dysk.api;

import pl.privozo.dysk.api.exception.serialization.XmlDeserializationException;

public interface XmlDeserializationListener {
    void onDeserializationError(XmlDeserializationException e);
}
