package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany, gdy żądanie zawiera nieprawidłowe parametry wejściowe
 * w połączeniu z obiektem {@link Link}.
 */
public class LinkValidationException extends RequestDataValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Parent of IllegalLinkIdValidationException, so catching this covers the link id case too.
     */
    public LinkValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
