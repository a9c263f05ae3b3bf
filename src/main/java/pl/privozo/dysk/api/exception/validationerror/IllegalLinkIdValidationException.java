package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie gdy podane {@code linkId} przy {@link Link}
 * jest niepoprawne.
 */
public class IllegalLinkIdValidationException extends LinkValidationException {
    private static final long serialVersionUID = 10000001L;

    private String illegalLinkId;

    public IllegalLinkIdValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    /**
     * Chains to the two-argument constructor, then keeps the rejected link id; with the shorter
     * constructor getIllegalLinkId returns null.
     */
    public IllegalLinkIdValidationException(String errorCode, String errorMessage, String illegalLinkId) {
        this(errorCode, errorMessage);
        this.illegalLinkId = illegalLinkId;
    }

    public String getIllegalLinkId() {
        return illegalLinkId;
    }
}
