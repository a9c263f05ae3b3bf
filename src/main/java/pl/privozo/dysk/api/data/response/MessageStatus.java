/*
 * Holds the single optional message element of a response root element; equality, hashing and the
 * text form all depend on that message alone.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reprezentuje odpowiedź serwera zawierającą pojedynczy tekst wiadomości.
 */
@Root(name = "response")
public class MessageStatus implements ResponseData
{
    // Wiadomość zwrócona przez usługę
    private String message;

    /**
     * Tworzy nową instancję.
     */
    public MessageStatus() {
    }

    /**
     * Tworzy nową instancję z podanymi parametrami.
     * @param message tekst wiadomości
     */
    public MessageStatus(String message) {
        this.message = message;
    }

    /**
     * With required = false, a response that has no message element still deserializes and leaves
     * message null.
     */
    @Element(name = "message", required = false)
    public void setMessage(String message) {
        this.message = message;
    }

    @Element(name = "message", required = false)
    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass() instead of using instanceof means an instance of a subclass never
        // equals a MessageStatus, even when the messages match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final MessageStatus other = (MessageStatus) obj;
        // Null-safe comparison: two null messages are equal, while null against non-null is not.
        if ((this.message == null) ?
            (other.message != null) : !this.message.equals(other.message)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Matches equals, because equal messages give equal hashes; a null message yields 41 * 7 =
        // 287.
        hash = 41 * hash + (this.message != null ? this.message.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // The platform line separator decides how the output breaks lines; a null message prints
        // as null inside the quotes.
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        buffer.append(" message=\"").append(message).append("\"").append(s);
        buffer.append("}");
        return buffer.toString();
    }

}
