/*
 * Validates request inputs before they reach the API and throws on failure, mostly with validation
 * exceptions that carry a short code such as R3 or H2 plus a message. The is/contains helpers
 * return a boolean instead. validateElements runs a caller-supplied ElementValidator over a list
 * and gathers all element failures into one exception. The only shared state is the fixed list of
 * allowed email domains.
 */
package pl.privozo.dysk.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import pl.privozo.dysk.api.data.common.ApiData;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashFormatValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.IllegalLinkIdValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.InvalidEmailValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

public final class RequestValidator {
    
    /**
     * Matched exactly and case-sensitively against the text after '@'. A subdomain such as
     * "x.privozo.pl" is not accepted.
     */
    private static final String[] allowedDomains = {
        "privozo.pl", "op.pl", "poczta.privozo.pl", "onet.eu",
        "onet.com.pl", "vp.pl", "spoko.pl", "vip.privozo.pl",
        "autograf.pl", "opoczta.pl"
    };
    
    /**
     * Only presence is checked: any non-empty string passes, while null or "" throws with code
     * PLAY1.
     */
    public static void validateImsi(String imsi) throws RequestDataValidationException {
        if (imsi == null || imsi.length() == 0) {
            throw new RequestDataValidationException("PLAY1", "Invalid IMSI: " + imsi);
        }
    }
    
    public static boolean isAllowedEmailDomain(String email) {
        String[] chunks = email.split("@");
        return chunks.length == 2 && Arrays.asList(allowedDomains).contains(chunks[1]);
    }
    
    public static boolean isInvalidEmail(String email) {
        if (email == null || email.length() == 0 || !
                Pattern.compile("^([A-Za-z0-9_\\-]+(\\.[A-Za-z0-9_\\-]+)*@[A-Za-z0-9_\\-]+(\\.[A-Za-z0-9_\\-]+)+)$")
                        .matcher(email.toLowerCase(Locale.ENGLISH)).matches()) {
            return true;
        } else {
            return false;
        }
    }
    
    public static void validateFilename(String filename)
            throws FilenameValidationException, PathLengthValidationException {

        // Starts as malformed, so a name that skips the cleaning branch, such as "docs/a.txt"
        // without a leading slash or "/docs/" ending in a slash, ends in R3.
        boolean malformed = true;
        if (filename == null || filename.length() == 0) {
            throw new FilenameValidationException("R4", "Filename empty.");
        } else if (filename.length() > 255) {
            throw new PathLengthValidationException(
                    "P2", "Path is too long.", filename.length(), 255);
        } else if (filename != null && filename.length() != 0 &&
                Pattern.compile("^/.+").matcher(filename).matches() &&
                !Pattern.compile(".*[/.]").matcher(filename).matches()) {
            // The steps strip dot runs before a slash, "~/" runs, repeated slashes, the characters
            // \ : * ? " < > | and control characters 0 to 31. The name is legal only if none of
            // these changed it.
            String cleaned = Pattern.compile("\\.+/").matcher(filename).replaceAll("");
            cleaned = Pattern.compile("~+/").matcher(cleaned).replaceAll("");
            cleaned = Pattern.compile("/{2,}").matcher(cleaned)
                    .replaceAll("/");
            cleaned = Pattern.compile("[\\\\:*?\"<>|]")
                    .matcher(cleaned).replaceAll("");

            for (int i = 31; i >= 0; i--) {
                cleaned = cleaned.replace(String.valueOf((char) i), "");
            }

            // For example "/a//b.txt" collapses to "/a/b.txt", differs from the input and is
            // rejected, while "/docs/b.txt" stays equal and passes.
            malformed = !cleaned.equals(filename);
        }

        if (malformed) {
            throw new FilenameValidationException(
                    "R3", "Filename illegal or malformed.", filename);
        }

    }
    
    public static <T extends ApiData> void validateElements(List<T> list, ElementValidator<T> validator)
            throws DataListExceededValidationException, InputDataListElemsValidationException,
            InputDataValidationException {

        // Null or empty lists throw R5, and lists over 100 elements throw R7 with the size and
        // limit, before any element is checked.
        if (list == null || list.isEmpty()) {
            throw new InputDataValidationException("R5", "Data list is empty or null.");
        } else if (list.size() > 100) {
            throw new DataListExceededValidationException("R7", "Input list too large.", list.size(), 100);
        } else {
            // Null elements are skipped. Failures are keyed by element, so equal failing elements
            // keep one entry, and a single R12 exception reports them all after the loop.
            Map<T, RequestDataValidationException> invalidElems = new HashMap<>();

            for (T item : list) {
                try {
                    if(item != null)
                        validator.validateElem(item);
                } catch (RequestDataValidationException e) {
                    invalidElems.put(item, e);
                }
            }

            if (!invalidElems.isEmpty()) {
                throw new InputDataListElemsValidationException("R12", "Input list elements invalid or malformed",
                        invalidElems);
            }
        }

    }
    
    public static void validateLinkId(String linkId) throws IllegalLinkIdValidationException {
        boolean malformed = true;
        // Empty and malformed ids share code L4 and differ only in message. The id must be five
        // ASCII letters or digits, optionally after one slash, so "/aB3x9" passes while "aB3x"
        // fails.
        if (linkId == null || linkId.length() == 0)
            throw new IllegalLinkIdValidationException("L4", "Public link id empty.");
        else if (linkId != null && linkId.length() != 0 && Pattern.compile("[/]?[0-9A-Za-z]{5}").matcher(linkId).matches())
            malformed = false;

        if (malformed)
            throw new IllegalLinkIdValidationException("L4", "Public link id malformed.", linkId);
    }
    
    public static void validateEmail(String email) throws InvalidEmailValidationException {
        // The empty case is checked first so that it gets its own message; both cases use code E3.
        if (email == null || email.length() == 0) {
            throw new InvalidEmailValidationException("E3", "Empty email adress.");
        } else if (isInvalidEmail(email)) {
            throw new InvalidEmailValidationException("E3", "Invalid email adress.");
        }
    }
    
    public static void validateHash(String hash, boolean optional)
            throws HashFormatValidationException, HashMissingValidationException {
        // An empty hash is accepted when optional and throws H1 otherwise. A non-empty one must be
        // exactly 32 characters from 0-9 and a-z, so an uppercase hex digest throws H2.
        if (hash == null || hash.length() == 0) {
            if (!optional) {
                throw new HashMissingValidationException("H1", "Hash missing.");
            }
        } else if (hash == null || hash.length() == 0 ||
                !Pattern.compile("[0-9a-z]{32}").matcher(hash).matches()) {
            throw new HashFormatValidationException("H2", "Invalid hash format.", hash);
        }

    }

    public static void validateRequiredHash(String hash) throws HashFormatValidationException, HashMissingValidationException {
        validateHash(hash, false);
    }
    
    /**
     * Only a FileOutputStream gets an open check, through its channel; any other non-null stream
     * passes.
     */
    public static void validateOutputStream(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null.");
        } else if (out instanceof FileOutputStream &&
                !((FileOutputStream) out).getChannel().isOpen()) {
            throw new IOException("File output stream is closed.");
        }

    }
    
    /**
     * length must lie between 1 and available(), the byte count readable without blocking; with
     * available() at 10, lengths 1 to 10 pass, and 0 or 11 throw.
     */
    public static void validateInputStream(InputStream in, long length) throws IOException {
        if (in == null)
            throw new IllegalArgumentException("Input stream may not be null.");
        else if (length < 1 || length > in.available())
            throw new IllegalArgumentException("Invalid bytes length.");
    }
    
    /**
     * A directory gets the same "No such file." message as a missing path; an existing, readable
     * non-directory passes.
     */
    public static void validateFile(File file) throws FileNotFoundException {
        if (file == null)
            throw new IllegalArgumentException("File may not be null.");
        else if (file.isDirectory())
            throw new FileNotFoundException("No such file.");
        else if (!file.exists())
            throw new FileNotFoundException("No such file.");
        else if (!file.canRead())
            throw new FileNotFoundException("File can't be read.");
    }
    
    /**
     * Checks length only, 1 to 32 characters; isValidPasswordFormat checks which characters
     * appear.
     */
    public static void validatePassword(String password) {
        if (password == null || password.length() == 0)
            throw new IllegalArgumentException("Password may not be null nor empty");
        else if (password.length() > 32)
            throw new IllegalArgumentException("Password too long");
    }

    public static boolean isNotBlank(String string){
        return string.trim().length() > 0;
    }

    public static boolean isValidPasswordFormat(String password){
        // Requires 6 to 32 characters in the printable ASCII range '!' to '~', which excludes
        // space, so "abc 123" and "abc12" both fail.
        return Pattern.compile("^[!-~]{6,32}$").matcher(password).matches();
    }

    public static boolean containsDigit(String string){
        // Null gives false; find matches a digit anywhere, as in "abc1".
        return string!=null && Pattern.compile("[0-9]").matcher(string).find();
    }

    public static boolean containsLetter(String string){
        // Only ASCII letters count, so "ąę" returns false.
        return string!=null && Pattern.compile("[A-Za-z]").matcher(string).find();
    }

    /**
     * Run by validateElements on each non-null element; a throw marks that element invalid.
     */
    public interface ElementValidator<T> {
        void validateElem(T elem)
                throws FilenameValidationException, HashFormatValidationException, HashMissingValidationException,
                InvalidEmailValidationException, PathLengthValidationException;
    }
    
}
