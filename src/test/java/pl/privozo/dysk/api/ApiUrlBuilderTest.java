package pl.privozo.dysk.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApiUrlBuilderTest {

    private final ApiUrlBuilder urls = new ApiUrlBuilder("127.0.0.1:8080", false);

    @Test
    public void itemPathIsPercentEncodedWithItsSlashesKept() {
        // In UTF-8 ę is the bytes C4 99, hence %C4%99, and spaces become %20, never +.
        assertEquals("http://127.0.0.1:8080/files/Sky%20Moje%20Dokumenty/Zdj%C4%99cie%201.jpg",
                urls.uriForSegment(ApiSection.FILES, "/Sky Moje Dokumenty/Zdjęcie 1.jpg").toString());
    }

    @Test
    public void sharePathIsOneEncodedSegment() {
        assertEquals("http://127.0.0.1:8080/shares/Sky%20Moje%20Dokumenty%2Fa",
                urls.uriForEncodedSegment(ApiSection.SHARES, "/Sky Moje Dokumenty/a").toString());
    }

    @Test
    public void methodIsTheQueryAfterItsSection() {
        assertEquals("http://127.0.0.1:8080/users?login", urls.uriForItem(ApiSection.USERS, ApiMethod.LOGIN).toString());
        // The second constructor argument true turns the scheme into https.
        assertEquals("https://127.0.0.1:8080/manager?sublistflat",
                new ApiUrlBuilder("127.0.0.1:8080", true).uriForItem(ApiSection.MANAGER, ApiMethod.SUBLIST_FLAT).toString());
    }

    @Test
    public void headerValuesKeepTheirSlashes() {
        assertEquals("/Sky%20Moje%20Dokumenty/a%2Bb%26c", NameUtils.encode("/Sky Moje Dokumenty/a+b&c"));
    }

    @Test
    public void namesAreBroughtToComposedForm() {
        // "e" followed by a combining ogonek becomes the single letter U+0119
        assertEquals("/Zdj\u0119cie", NameUtils.normalize("/Zdje\u0328cie"));
    }
}
