/*
 * Collects the PublicLinkInfo entries found under a success element of a response, starting from
 * an empty list; toString nests each entry's own text beneath it with extra indentation.
 */
package pl.privozo.dysk.api.data.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.PublicLinkInfo;

/**
 * Reprezentuje odpowiedź serwera po publikacji linków do plików i galerii plików
 */
@Root(strict = false)
public class PublicLinkCreateStatus implements ResponseData
{
    // Lista linków
    private ArrayList<PublicLinkInfo> successList;

    /**
     * Tworzy nową instancję
     */
    public PublicLinkCreateStatus() {
        // Starts with an empty list, so toString and callers that iterate never meet null on a
        // fresh instance.
        this.successList = new ArrayList<PublicLinkInfo>();
    }

    /**
     * Tworzy nową instancję
     * @param list lista linków
     */
    public PublicLinkCreateStatus(ArrayList<PublicLinkInfo> list) {
        // A null argument becomes an empty list; a non-null list is stored as given, so later
        // changes by the caller show here.
        this.successList = list != null ? list : new ArrayList<PublicLinkInfo>();
    }

    /**
     * Without inline, the entries sit inside a wrapping success element; the setter accepts null,
     * which toString tolerates.
     */
    @ElementList(name = "success")
    public void setSuccessList(ArrayList<PublicLinkInfo> successList) {
        this.successList = successList;
    }

    @ElementList(name = "success")
    public ArrayList<PublicLinkInfo> getSuccessList() {
        return successList;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        buffer.append(" success { ").append(s);
        if (successList != null) {
            for (PublicLinkInfo elem: successList) {
                // Each line break inside an entry's text gains two spaces after it, so entries
                // that span several lines stay indented under success.
                buffer.append("  ").append(elem.toString().
                    replaceAll(s, s + "  ")).append(s);
            }
        }
        buffer.append(" }").append(s);
        buffer.append("}");
        return buffer.toString();
    }

}
