/*
 * Checks the RequestValidator rules for emails, passwords, paths and hashes, and the error code
 * each rejection carries. codeOfEmail, codeOfPath and codeOfHash turn a rejection into its code
 * and a pass into null, so each case is a single assertEquals.
 */
package pl.privozo.dysk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import pl.privozo.dysk.api.data.request.EmailCheckData;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.InvalidEmailValidationException;

public class RequestValidatorTest {

    @Test
    public void emailNeedsUserAndDottedDomain() throws Exception {
        RequestValidator.validateEmail("jan.kowalski@example.com");
        // A domain without a dot, a space in the user part and an empty string are all rejected
        // with E3. The validateRequestData of EmailCheckData throws the same exception.
        assertEquals("E3", codeOfEmail("jan.kowalski@example"));
        assertEquals("E3", codeOfEmail("jan kowalski@example.com"));
        assertEquals("E3", codeOfEmail(""));
        try {
            new EmailCheckData("jan kowalski@example.com").validateRequestData();
            fail("email check request accepted an invalid email");
        } catch (InvalidEmailValidationException e) {
            assertEquals("E3", e.getErrorCode());
        }
    }

    @Test
    public void passwordIsOneToThirtyTwoCharacters() {
        RequestValidator.validatePassword("x");
        RequestValidator.validatePassword("12345678901234567890123456789012");
        // Lengths 0 and 33 fail with IllegalArgumentException, not with a coded API error as the
        // other checks here do, while lengths 1 and 32 pass.
        for (String bad : new String[] {"", "123456789012345678901234567890123"}) {
            try {
                RequestValidator.validatePassword(bad);
                fail("accepted password of length " + bad.length());
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void pathIsAbsoluteCleanAndShort() throws Exception {
        RequestValidator.validateFilename("/Sky Moje Dokumenty/a b.txt");
        // R3 covers a relative path, an empty segment, a .. segment, a trailing slash and a ?. The
        // empty path gets R4. A 256-character path, a slash plus 255 a's, gets P2.
        assertEquals("R3", codeOfPath("Sky Moje Dokumenty/a"));
        assertEquals("R3", codeOfPath("/a//b"));
        assertEquals("R3", codeOfPath("/a/../b"));
        assertEquals("R3", codeOfPath("/a/"));
        assertEquals("R3", codeOfPath("/a?b"));
        assertEquals("R4", codeOfPath(""));
        assertEquals("P2", codeOfPath("/" + new String(new char[255]).replace('\0', 'a')));
    }

    @Test
    public void hashIsThirtyTwoLowerCaseHexDigits() throws Exception {
        // A null hash passes when the second argument is true. validateRequiredHash rejects null
        // with H1, and upper-case or 16-digit hex with H2.
        RequestValidator.validateHash(null, true);
        RequestValidator.validateRequiredHash("0123456789abcdef0123456789abcdef");
        assertEquals("H2", codeOfHash("0123456789ABCDEF0123456789ABCDEF"));
        assertEquals("H2", codeOfHash("0123456789abcdef"));
        try {
            RequestValidator.validateRequiredHash(null);
            fail("missing hash accepted");
        } catch (HashMissingValidationException e) {
            assertEquals("H1", e.getErrorCode());
        }
    }

    private static String codeOfEmail(String email) {
        try {
            RequestValidator.validateEmail(email);
            return null;
        } catch (InvalidEmailValidationException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Catches the base ApiErrorException because a path can fail with R3, R4 or P2.
     */
    private static String codeOfPath(String path) {
        try {
            RequestValidator.validateFilename(path);
            return null;
        } catch (ApiErrorException e) {
            return e.getErrorCode();
        }
    }

    private static String codeOfHash(String hash) {
        try {
            RequestValidator.validateRequiredHash(hash);
            return null;
        } catch (ApiErrorException e) {
            return e.getErrorCode();
        }
    }
}
