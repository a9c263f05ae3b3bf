package pl.privozo.dysk.api.exception.serialization;

import pl.privozo.dysk.api.exception.ApiException;

/**
 * Wyjątek zgłaszany w momencie niepowodzenia deserailzacji jednego z obiektów {@link ApiData} lub jego serializacji.
 */
public class SerializationException extends ApiException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Keeps the failing exception as the cause, so its stack trace stays reachable.
     */
    public SerializationException(String message, Exception cause) {
        super(message, cause);
    }
}
