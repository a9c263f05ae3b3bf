package pl.privozo.dysk.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.privozo.dysk.api.RequestValidator;

/**
 * Class responsible for computing MD5 hash for Disk API use. The digest is
 * returned in hexadecimal form.
 */
public final class Md5Hasher {
    /**
     * Stateless singleton; each hash call uses its own MessageDigest and buffer.
     */
    private static final Md5Hasher instance = new Md5Hasher();
    /**
     * Up to 131072 bytes are read per call.
     */
    private static final int BUFFER_SIZE = 0x20000; // == 128k

    public final static Md5Hasher getInstance() {
        return instance;
    }

    /**
     * Couldn't be instantiated by regular usage.
     */
    private Md5Hasher() {
    }

    /**
     * Computes digest of the stream content and closes the stream.
     *
     * @return String representing digest in hexadecimal form, or null if MD5
     * is not available.
     */
    private String computeDigest(final InputStream instr) throws IOException {
        // The stream is always closed. An IOException from read or close propagates to the caller.
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();

            int read = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            // A read of 0 bytes adds nothing; only -1 ends the loop.
            while ((read = instr.read(buffer, 0, BUFFER_SIZE)) != -1) {
                md.update(buffer, 0, read);
            }

            // MD5 gives 16 bytes, so the hex string is 32 characters.
            final byte[] raw_digest = md.digest();
            final int raw_digest_len = raw_digest.length;

            // hex digest size would be twice a digest length
            final StringBuilder hex_digest = new StringBuilder(raw_digest_len << 1);
            // convert raw (binary) digest to its
            // hexadecimal representation, nibble by nibble
            for (int i = 0; i < raw_digest_len; i++) {
                // The byte is sign-extended to int, and masking with 0xF0 before shifting keeps
                // the result in 0..15. For example, byte 0xA7 (-89) gives 'a' then '7'. forDigit
                // yields lowercase letters.
                hex_digest.append(Character.forDigit((0xF0 & raw_digest[i]) >> 4, 16));
                hex_digest.append(Character.forDigit(0x0F & raw_digest[i], 16));
            }

            return hex_digest.toString();

        } catch (NoSuchAlgorithmException ex) {
            // Callers receive null rather than an exception in this case.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Fatal hash computation error", ex);
        } finally {
            instr.close();
        }

        return null;
    }

    /**
     * Computes MD5 digest for given file and returns it as String.
     *
     * @param inFile File to be hashed.
     * @return Hexadecimal digest, or null if MD5 is not available.
     * @throws java.io.IOException
     */
    public final String hash(final File inFile) throws IOException {
        // Validation runs before the FileInputStream is created.
        RequestValidator.validateFile(inFile);

        // computeDigest takes ownership of the stream and closes it.
        return computeDigest(new FileInputStream(inFile));
    }
}
