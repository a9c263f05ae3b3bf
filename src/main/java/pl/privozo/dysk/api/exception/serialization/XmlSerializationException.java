package pl.privozo.dysk.api.exception.serialization;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie niepowodzenia w serialziacji jednego z obiektów {@link ApiData}.
 */
public class XmlSerializationException extends SerializationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Holds no raw data, so getMessage returns just the message given here.
     */
    public XmlSerializationException(String message, Exception  cause) {
        super(message, cause);
    }
}
