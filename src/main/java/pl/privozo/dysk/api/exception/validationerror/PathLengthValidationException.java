/*
 * Validation exception for an over-long path, recording the offending length and the allowed
 * maximum alongside the error code and message.
 */
package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie przekroczenia dopuszczalnej dlugości ścieżki.
 */
public class PathLengthValidationException extends RequestDataValidationException {
    private static final long serialVersionUID = 10000001L;

    private int invalidPathLenght;
    private int maxPathLenght;
    
    /**
     * Both lengths are stored exactly as given, with no check that the first one is larger than
     * the second.
     */
    public PathLengthValidationException(String errorCode, String errorMessage, int invalidPathLength, int maxPathLength) {
        super(errorCode, errorMessage);
        this.invalidPathLenght = invalidPathLength;
        this.maxPathLenght = maxPathLength;
    }
    
    public int getInvalidPathLenght() {
        return invalidPathLenght;
    }
    
    public int getMaxPathLenght() {
        return maxPathLenght;
    }
}
