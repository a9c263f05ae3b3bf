package pl.privozo.dysk.api.data.response;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.MngMetaInfElemList;

/**
 * Reprezentuje odpowiedź serwera zawierającą drzewo katalogowe składki.
 */
@Root(name = "response", strict = false)
public class MngFileTreeStatus implements ResponseData
{
    // Znacznik czasu ostatniej modyfikacji
    private Long lastmodTimestamp;
    // Globalny rozmiar wszystkich plików w drzewie katalogowym
    private long size;
    // Liczba wszystkich plików w drzewie katalogowym
    private int count;
    // Lista elementów drzewa katalogowego dla operacji na składce zdjęć mojdysk.pl
    private MngMetaInfElemList elems;

    /**
     * Tworzy nową instancję.
     */
    public MngFileTreeStatus() {
        // An empty list lets toString call elems.toString on a new instance without a null check.
        this.size = 0L;
        this.count = 0;
        this.elems = new MngMetaInfElemList();
    }

    /**
     * Tworzy nową instancję z podanymi parametrami.
     * @param lastmodTimestamp znacznik czasu ostatniej modyfikacji w strukturze
     * @param size rozmiar
     * @param count liczba elementów w strukturze
     * @param elems lista elementów
     */
    public MngFileTreeStatus(Long lastmodTimestamp, long size, int count, MngMetaInfElemList elems) {
        this.lastmodTimestamp = lastmodTimestamp;
        this.size = size;
        this.count = count;
        // A null list is replaced with an empty one for the same reason.
        this.elems = elems != null ? elems : new MngMetaInfElemList();

    }

    @Attribute(name = "last_mod")
    public void setLastmodTimestamp(Long lastmodTimestamp) {
        this.lastmodTimestamp = lastmodTimestamp;
    }

    @Attribute(name = "count")
    public void setCount(int count) {
        this.count = count;
    }

    @Attribute(name = "size")
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Simple requires the elements element by default, so a response without it fails to parse.
     */
    @Element(name = "elements")
    public void setElemList(MngMetaInfElemList elems) {
        this.elems = elems;
    }

    @Attribute(name = "last_mod")
    public Long getLastmodTimestamp() {
        return lastmodTimestamp;
    }

    @Attribute(name = "count")
    public int getCount() {
        return count;
    }

    @Attribute(name = "size")
    public long getSize() {
        return size;
    }

    @Element(name = "elements")
    public MngMetaInfElemList getElemList() {
        return elems;
    }

    /**
     * Zwraca datę ze znacznika czasu w polu lastmodTimestamp.
     * @return data odczytana z timestampu w polu lastmodTimestamp.
     * Parametr jest null, jeżeli pole lastmodTimestamp jest null.
     */
    public Date getLastModDate() {
        // The timestamp is in seconds and Date takes milliseconds, so a value of 1000 becomes
        // 1,000,000 ms. A null timestamp gives null.
        return lastmodTimestamp == null ? null : new Date(lastmodTimestamp * 1000L);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        buffer.append(" last_mod=\"").append(getLastModDate()).append("\" ").append(s);
        buffer.append(" size=\"").append(size).append("\" ").append(s);
        buffer.append(" count=\"").append(count).append("\" ").append(s);
        // Every line of the nested output after its first gets one extra space of indentation.
        buffer.append(" elements: ").append(elems.toString().replaceAll(s, s+" ")).append(s);
        buffer.append("}");
        return buffer.toString();
    }

}
