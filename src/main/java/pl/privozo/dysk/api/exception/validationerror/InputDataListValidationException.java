package pl.privozo.dysk.api.exception.validationerror;

/**
 * Klasa nadrzędna dla wyjątków sprawdzających poprawność parametrów wejściowych wstawianych do requestu
 * w postaci {@code List<ApiData>}.<br>
 *
 * @see InputDataListElemsValidationException
 * @see DataListExceededValidationException
 */
public class InputDataListValidationException extends RequestDataValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Catching this type covers both the too-long list and the per-element error subclasses.
     */
    public InputDataListValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
