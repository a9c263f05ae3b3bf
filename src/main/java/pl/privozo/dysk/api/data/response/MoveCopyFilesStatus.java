package pl.privozo.dysk.api.data.response;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.FileMetaInfo;

/**
 * Reprezentuje odpowiedź serwera po skopiowaniu lub przeniesieniu plików
 */
@Root(strict = false)
public class MoveCopyFilesStatus implements ResponseData
{
    // Znacznik czasu operacji
    private Long timestamp;
    // Pliki, które zostały skopiowane/przeniesione poprawnie
    private ArrayList<FileMetaInfo> successList;

    /**
     * Tworzy nową instancję.
     */
    public MoveCopyFilesStatus() {
        // An empty list stands in until parsing or the setter replaces it.
        this.successList = new ArrayList<FileMetaInfo>();
    }

    /**
     * Tworzy nową instancję z podanymi parametrami.
     * @param timestamp znacznik czasu operacji
     * @param successList lista plików 
     */
    public MoveCopyFilesStatus(Long timestamp, ArrayList<FileMetaInfo> successList) {
        this.timestamp = timestamp;
        this.successList = successList != null ? successList : new ArrayList<FileMetaInfo>();
    }

    /**
     * The timestamp and the file entries are both read from inside the success element. The
     * timestamp may be missing, which leaves it null.
     */
    @Attribute(name = "timestamp", required = false)
    @Path(value = "success")
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * With inline, the file entries sit directly in success without a wrapping list element.
     */
    @ElementList(entry = "file", inline = true)
    @Path(value = "success")
    public void setSuccessList(ArrayList<FileMetaInfo> successList) {
        this.successList = successList;
    }

    @Attribute(name = "timestamp", required = false)
    @Path(value = "success")
    public Long getTimestamp() {
        return timestamp;
    }

    @ElementList(entry = "file", inline = true)
    @Path(value = "success")
    public ArrayList<FileMetaInfo> getSuccessList() {
        return successList;
    }

    /**
     * Zwraca datę ze znacznika czasu w polu timestamp.
     * @return data odczytana z timestampu w polu timestamp.
     * Parametr jest null, jeżeli pole timestamp jest null.
     */
    public Date getSuccessDate() {
        // Converts seconds to milliseconds, so 60 becomes 60,000 ms. A null timestamp gives null.
        return timestamp != null ? new Date(timestamp * 1000L) : null;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        buffer.append(" success timestamp=\"").append(getSuccessDate()).append("\"  { ").append(s);
        // The setter can store null, so the list is checked before iterating.
        if (this.successList != null) {
            for (FileMetaInfo elem: this.successList) {
                // Each entry's output is indented two spaces on every line.
                buffer.append("  ").append(elem.toString().replaceAll(s, s + "  ")).append(s);
            }
        }
        buffer.append(" }").append(s);
        buffer.append("}");
        return buffer.toString();
    }

}
