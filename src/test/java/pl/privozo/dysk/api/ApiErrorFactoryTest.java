/*
 * Checks how ApiErrorFactory turns a failed HTTP response into an exception. The code in the Error
 * header picks the class: an exact code gives its own class with the parsed details, and another
 * code falls back to its category class. A response without the header gives an
 * UnknownErrorException that keeps the status and the body. Each test builds a response through
 * parse and reads the result of the singleton factory.
 */
package pl.privozo.dysk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.UnknownErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationFailedException;
import pl.privozo.dysk.api.exception.apierror.mobile.MobileErrorException;
import pl.privozo.dysk.api.exception.apierror.play.InputParameterMissingErrorException;

public class ApiErrorFactoryTest {

    @Test
    public void exactCodeGivesItsClassWithDetails() throws Exception {
        // The details element is read into the exception, so <code>-4</code> comes back from
        // getNauthCode as the Integer -4, while the message element becomes getErrorMessage.
        ApiErrorException e = parse(401, "A4", "<response><error>A4</error><message>Wrong password</message>"
                + "<details><code>-4</code></details></response>");
        assertSame(AuthorizationFailedException.class, e.getClass());
        assertEquals("Wrong password", e.getErrorMessage());
        assertEquals(Integer.valueOf(-4), ((AuthorizationFailedException) e).getNauthCode());
    }

    @Test
    public void missingParameterErrorGivesItsDetails() throws Exception {
        ApiErrorException e = parse(400, "PLAY1", "<response><error>PLAY1</error><message>Missing parameter</message>"
                + "<details><parameter>imsi</parameter></details></response>");
        assertSame(InputParameterMissingErrorException.class, e.getClass());
        assertEquals("imsi", ((InputParameterMissingErrorException) e).getDetails().getParameter());
    }

    @Test
    public void otherCodesFallBackToTheirCategory() throws Exception {
        // A11 and MOB7 have no class of their own, so they give the authorization and mobile
        // category classes. MOB7, sent with no body, still takes its code from the header. ZZ1
        // matches no category and gives the base ApiErrorException.
        assertSame(AuthorizationErrorException.class, parse(403, "A11", "<response><error>A11</error></response>").getClass());
        ApiErrorException noBody = parse(400, "MOB7", null);
        assertSame(MobileErrorException.class, noBody.getClass());
        assertEquals("MOB7", noBody.getErrorCode());
        assertSame(ApiErrorException.class, parse(500, "ZZ1", "<response><error>ZZ1</error></response>").getClass());
    }

    @Test
    public void responseWithoutErrorHeaderKeepsTheStatus() throws Exception {
        // With no Error header there is no code to choose a class by, so the factory keeps the
        // status 503 and the raw body text "down".
        ApiErrorException e = parse(503, null, "down");
        assertSame(UnknownErrorException.class, e.getClass());
        assertEquals(503, ((UnknownErrorException) e).getHttpStatus());
        assertEquals("down", ((UnknownErrorException) e).getResponseBody());
    }

    /**
     * Adds the header only for a non-null code and the entity only for a non-null body, so a test
     * can leave either one out. The reason phrase is always "Error" and no test asserts it.
     */
    private static ApiErrorException parse(int status, String code, String body) throws Exception {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "Error");
        if (code != null) {
            response.addHeader("Error", code);
        }
        if (body != null) {
            response.setEntity(new StringEntity(body, "UTF-8"));
        }
        return ApiErrorFactory.getInstance().parseError(response);
    }
}
