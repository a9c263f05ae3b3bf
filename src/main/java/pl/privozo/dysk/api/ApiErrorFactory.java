/*
 * Turns failed HTTP responses into ApiErrorException instances chosen by the response's Error
 * header. At class initialization a properties resource mapping error codes to exception class
 * names is loaded into one map held by the singleton. parseError looks a code up exactly, then by
 * its leading run of letters or digits, then falls back to ApiErrorException, and deserializes the
 * response XML into the chosen class. When deserialization fails it builds the instance
 * reflectively instead, reports the failure to errorHandler and still returns an error rather than
 * throwing.
 */
package pl.privozo.dysk.api;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.UnknownErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlDeserializationException;

/**
 * Creates exception of specified class from xml input received from server. Provides
 * structure of the object which is the basic information about the error.
 */
public class ApiErrorFactory implements XmlDeserializationListener {

    /**
     * Built eagerly during class initialization, so a missing index resource or a bad class name
     * makes that initialization fail and no instance is ever available.
     */
    private static final ApiErrorFactory INSTANCE = new ApiErrorFactory(loadErrorClasses());

    /**
     * Receives each deserialization failure from parseError; it defaults to this factory, whose
     * handler does nothing, and a replacement is seen by every user of the singleton.
     */
    public XmlDeserializationListener errorHandler = this;

    /**
     * Leaves the map empty, so every code would resolve through findErrorClass to the base
     * ApiErrorException.
     */
    private ApiErrorFactory() {
        errorClasses = new HashMap<String, Class<? extends ApiErrorException>>();
    }

    /**
     * Keys are error codes as written in the properties file; both full codes and category
     * prefixes are looked up here.
     */
    private final Map<String, Class<? extends ApiErrorException>> errorClasses;

    private ApiErrorFactory(Map<String, Class<? extends ApiErrorException>> errorClasses) {
        this.errorClasses = errorClasses;
    }

    public static ApiErrorFactory getInstance() {
        return INSTANCE;
    }

    /** Load all classes defined in error_index.properties file. */
    @SuppressWarnings("unchecked")
    private static Map<String, Class<? extends ApiErrorException>> loadErrorClasses() {

        Map<String, Class<? extends ApiErrorException>> errorClasses =
                new HashMap<String, Class<? extends ApiErrorException>>();
        Properties properties = new Properties();

        try {
            ClassLoader loader = ApiErrorFactory.class.getClassLoader();
            // Loaded through the class loader, so the index must be on the classpath under exactly
            // this path.
            InputStream propertiesFileStream =
                    loader.getResourceAsStream("pl/privozo/dysk/api/exception/apierror/error_index.properties");
            if (propertiesFileStream != null) {
                try {
                    properties.load(propertiesFileStream);
                } finally {
                    propertiesFileStream.close();
                }
            } else {
                // FileNotFoundException is an IOException, so it reaches the catch below and is
                // rethrown as a RuntimeException after logging.
                throw new FileNotFoundException("pl/privozo/dysk/api/exception/apierror/error_index.properties");
            }

            // Each property key is an error code and its value a fully qualified class name; one
            // bad entry aborts the whole load instead of being skipped.
            for (String errorCode : Collections.list((Enumeration<String>) properties.propertyNames())) {
                String className = properties.getProperty(errorCode);
                try {
                    // asSubclass throws ClassCastException when the named class does not extend
                    // ApiErrorException, which is handled below.
                    errorClasses.put(errorCode, loader.loadClass(className).asSubclass(
                            ApiErrorException.class));
                } catch (ClassNotFoundException ex) {
                    String message =
                            String.format("Loading api error class failed, class %s not found.",
                                    className);
                    Logger.getLogger(ApiErrorFactory.class.getName()).log(Level.SEVERE, message, ex);
                    throw new RuntimeException(ex);
                } catch (ClassCastException ex) {
                    String message =
                            String.format(
                                    "Loading api error class failed, class %s is not a subclass of the %s.",
                                    className, ApiErrorException.class);
                    Logger.getLogger(ApiErrorFactory.class.getName()).log(Level.SEVERE, message, ex);
                    throw new RuntimeException(ex);
                }
            }

            return errorClasses;
        } catch (IOException ex) {
            Logger.getLogger(ApiErrorFactory.class.getName()).log(Level.SEVERE,
                    "Loading api error class index failed.", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Get ApiErrorException subclass for specified error code.
     */
    private Class<? extends ApiErrorException> findErrorClass(String errorCode) {
        // Splits at each boundary between a digit and a non-digit and keeps the first run, for
        // example "AB12" gives "AB" and "12AB" gives "12"; a code with no such boundary is looked
        // up whole.
        String categoryCode = errorCode.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)")[0];
        Class<? extends ApiErrorException> exceptionClass = errorClasses.get(categoryCode);
        if (exceptionClass == null) {
            exceptionClass = ApiErrorException.class;
        }
        return exceptionClass;
    }

    /**
     * Needs a no-argument constructor, private ones included through setAccessible; any failure is
     * logged and yields null so the caller can try the next fallback.
     */
    private <E extends ApiErrorException> E createErrorInstance(Class<E> errorClass) {
        E error = null;
        try {
            Constructor<E> constructor = errorClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            error = constructor.newInstance();
        } catch (Exception ex) {
            String message =
                    String.format("Error exception instantiation failed for %s",
                            errorClass.toString());
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, message, ex);
        }
        return error;
    }

    /**
     * Creates instance of the error inherited class. Each error class corresponds to
     * a one code of error (Error header) if is not defined then generic error
     * class is instantiated.
     * 
     * @param response http response which contains headers and body needed to
     *            recognize and parse error.
     * @return error instance
     */
    final ApiErrorException parseError(HttpResponse response) throws IOException {
        ApiErrorException error;
        HttpEntity entity = null;
        try {
            int httpStatus = response.getStatusLine().getStatusCode();
            String httpStatusPhrase = response.getStatusLine().getReasonPhrase();
            String errorCode = null;
            Header headerError = response.getFirstHeader("Error");
            if (headerError != null) {
                errorCode = headerError.getValue();
            }
            String rawError;
            entity = response.getEntity();
            if (entity != null) {
                rawError = EntityUtils.toString(entity);
            } else {
                // With no body, a minimal XML document carrying only the error code is built, so
                // deserialization and rawError still have input.
                rawError = String.format("%s<response><error>%s</error><message/><details/></response>",
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", errorCode);
            }

            // Without an Error header only the status code, reason phrase and raw body identify
            // the error.
            if (errorCode == null) {
                error = new UnknownErrorException(httpStatus, httpStatusPhrase, rawError);
            } else {
                // Exact match first; for example an unmapped "AB12" falls to its category "AB"
                // and, if that is unmapped too, to ApiErrorException.
                Class<? extends ApiErrorException> errorClass = errorClasses.get(errorCode);
                if (errorClass == null) {
                    errorClass = findErrorClass(errorCode);
                }

                try {
                    error =
                            XmlSerializer.getInstance().deserialize(rawError, errorClass);

                } catch (XmlDeserializationException ex) {
                    // deserialization failed: at first try to instantiate the error class
                    // directly, then its category class, then the generic error
                    String message =
                            String.format("%s (error %s) deserialization failed; raw error: %s",
                                    errorClass, errorCode, rawError);
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, message, ex);
                    errorHandler.onDeserializationError(ex);

                    // Falls back from the resolved class to the category class and then to a plain
                    // ApiErrorException; when errorClass already came from findErrorClass the
                    // second attempt repeats the same class.
                    error = createErrorInstance(errorClass);
                    if (error == null) {
                        error = createErrorInstance(findErrorClass(errorCode));
                    }

                    if (error == null) {
                        error = new ApiErrorException();
                    }
                    // No XML was read into this instance, so the code and raw body are set on it
                    // by hand.
                    error.setErrorCode(errorCode);
                    error.setRawError(rawError);
                }
            }
        } finally {
            if (entity != null) {
                // Consumed in finally so the response content is released even when reading or
                // deserialization throws.
                EntityUtils.consume(entity);
            }
        }
        return error;
    }

    /**
     * As the default errorHandler this makes the failure callback a no-op unless the field is
     * reassigned.
     */
    @Override
    public final void onDeserializationError(XmlDeserializationException ex) {
        // ignore
    }

}
