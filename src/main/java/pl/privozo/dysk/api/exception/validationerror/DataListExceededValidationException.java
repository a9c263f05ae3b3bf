package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie gdy podanye {@code List<ApiData>} stanowiące <b>login requestu</b>
 * przekracza dozwoloną ilość elementów w liscie.
 */
public class DataListExceededValidationException extends InputDataListValidationException {
    private static final long serialVersionUID = 10000001L;

    private int listLen;
    private int limit;

    /**
     * Keeps both the list length and the limit so callers can report both, e.g. 120 elements
     * against a limit of 100.
     */
    public DataListExceededValidationException(String errorCode, String errorMessage, int listLength, int limit) {
        super(errorCode, errorMessage);
        this.listLen = listLength;
        this.limit = limit;
    }

    public int getListLen() {
        return listLen;
    }

    public int getLimit() {
        return limit;
    }
}
