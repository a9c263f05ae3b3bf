package pl.privozo.dysk.api.exception.validationerror;

import java.util.Map;

import pl.privozo.dysk.api.data.common.ApiData;

/**
 * {@link ApiException Wyjątek} ogólny dla <b>login requestu</b> {@code List<ApiData>},
 * który zwraca mapę z indywidualnym wyjątkiem dla każdego elementu w liście, zawierającego detale, co poszło nie tak.
 */
public class InputDataListElemsValidationException extends InputDataListValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Stored by reference, so later changes by the caller to this map show through here.
     */
    private final Map<? extends ApiData, RequestDataValidationException> elemErrors;

    public InputDataListElemsValidationException(String errorCode, String errorMessage,
                                                 Map<? extends ApiData, RequestDataValidationException> elemErrors) {
        super(errorCode, errorMessage);
        this.elemErrors = elemErrors;
    }

    public Map<? extends ApiData, RequestDataValidationException> getElemErrors() {
        return elemErrors;
    }

    /**
     * Matches elements by the map's key equality; an element with no recorded error gives null.
     */
    public RequestDataValidationException getElemError(ApiData elem) {
        return elemErrors.get(elem);
    }

    @Override
    public String getMessage() {
        // Shows only the count, not each element's message, e.g. "E1: bad input (3 elements)"; a
        // count of exactly one gives "element".
        return String.format("%s: %s (%d element%s)", getErrorCode(), getErrorMessage(), elemErrors.size(),
                (elemErrors.size() == 1 ? "" : "s"));
    }
}
