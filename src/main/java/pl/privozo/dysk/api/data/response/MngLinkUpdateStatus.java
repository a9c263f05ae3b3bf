package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Reprezentuje odpowiedź serwera po ustawieniu pod wskazanym linkiem elementów składki.
 */
@Root(strict = false)
public class MngLinkUpdateStatus implements ResponseData
{
    // Wiadomość zwrócona przez usługę
    private String message;
    // Id nowego linku
    private String linkId;
    // Krótki opis błędu
    private String description;

    /**
     * Tworzy nową instancję.
     */
    public MngLinkUpdateStatus() {
    }

    /**
     * Tworzy nową instancję.
     * @param message wiadomość
     * @param linkId identyfikator publicznego linka
     * @param description krótki opis błędu
     */
    public MngLinkUpdateStatus(String message, String linkId, String description) {
        this.message = message;
        this.linkId = linkId;
        this.description = description;
    }

    /**
     * All three attributes are required by Simple's default, so a response missing message, link
     * or description fails to parse.
     */
    @Attribute(name = "message")
    public void setMessage(String message) {
        this.message = message;
    }

    @Attribute(name = "description")
    public void setDescription(String description) {
        this.description = description;
    }

    @Attribute(name = "link")
    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    @Attribute(name = "message")
    public String getMessage() {
        return message;
    }

    @Attribute(name = "description")
    public String getDescription() {
        return description;
    }

    @Attribute(name = "link")
    public String getLinkId() {
        return linkId;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        // StringBuilder prints a null value as the text null inside the quotes.
        buffer.append(" message=\"").append(getMessage()).append("\"").append(s);
        buffer.append(" link=\"").append(getLinkId()).append("\"").append(s);
        buffer.append(" description=\"").append(getDescription()).append("\"").append(s);
        buffer.append("}");
        return buffer.toString();
    }

}
