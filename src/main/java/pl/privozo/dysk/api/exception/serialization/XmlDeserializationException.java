package pl.privozo.dysk.api.exception.serialization;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie niepowodzenia deserailzacji jednego z obiektów {@link ApiData}.
 */
public class XmlDeserializationException extends SerializationException {
    private static final long serialVersionUID = 10000001L;

    private String rawData;

    public XmlDeserializationException(String message, String rawData, Exception cause) {
        super(message, cause);
        this.rawData = rawData;
    }

    /**
     * Zwraca nieprzetworzone dane, których nie udało się zdeserializować.
     *
     * @return surowe dane
     */
    public String getRawData() {
        return rawData;
    }

    @Override
    public String getMessage() {
        // Appends the raw data after the message, e.g. "parse error: <a/>"; a null rawData prints
        // as "null".
        return String.format("%s: %s", super.getMessage(), getRawData());
    }
}
