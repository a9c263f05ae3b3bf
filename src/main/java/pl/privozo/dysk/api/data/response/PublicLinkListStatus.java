/*
 * Adds two lists of PublicLinkInfo to the inherited last_public timestamp. fileLinks is read from
 * the links element and dirLinks from galleries. The timestamp is parsed through the superclass's
 * annotated accessors, and toString prints it as a Date. Equality and hashing look only at the two
 * lists.
 */
package pl.privozo.dysk.api.data.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.PublicLinkInfo;

/**
 * Reprezentuje odpowiedź zawierającą listy publicznych linków do plików i galerii
 */
@Root(strict = false)
public class PublicLinkListStatus extends PublicLinkTimestampStatus
{
    // Lista aktywnych linków do plików
    private ArrayList<PublicLinkInfo> fileLinks;
    // Lista aktywnych linków do galerii plików
    private ArrayList<PublicLinkInfo> dirLinks;

    /**
     * Tworzy nową instancję.
     */
    public PublicLinkListStatus() {
        // Empty defaults keep both lists non-null on an instance built without data.
        this.fileLinks = new ArrayList<PublicLinkInfo>();
        this.dirLinks = new ArrayList<PublicLinkInfo>();
    }

    /**
     * Tworzy nową instancję.
     * @param fileLinks lista linków do plików
     * @param dirLinks lista linków do galerii plików
     */
    public PublicLinkListStatus(ArrayList<PublicLinkInfo> fileLinks,
            ArrayList<PublicLinkInfo> dirLinks) {
        // A null list becomes empty; a non-null list is stored by reference, not copied.
        this.fileLinks = fileLinks != null ? fileLinks :
                new ArrayList<PublicLinkInfo>();
        this.dirLinks = dirLinks != null ? dirLinks :
                new ArrayList<PublicLinkInfo>();
    }

    /**
     * Both list elements are required by default, so a response lacking links or galleries fails
     * to deserialize.
     */
    @ElementList(name = "links")
    public void setFileLinks(ArrayList<PublicLinkInfo> fileLinks) {
        this.fileLinks = fileLinks;
    }

    @ElementList(name = "galleries")
    public void setDirLinks(ArrayList<PublicLinkInfo> dirLinks) {
        this.dirLinks = dirLinks;
    }

    @ElementList(name = "links")
    public ArrayList<PublicLinkInfo> getFileLinks() {
        return fileLinks;
    }

    @ElementList(name = "galleries")
    public ArrayList<PublicLinkInfo> getDirLinks() {
        return dirLinks;
    }

    @Override
    public boolean equals(Object obj) {
        // getClass() equality keeps PublicLinkTimestampStatus and this subclass from ever
        // comparing equal to each other.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final PublicLinkListStatus other = (PublicLinkListStatus) obj;
        // The same reference, including both null, passes; otherwise ArrayList.equals compares
        // sizes and then each pair of elements in order using their equals.
        if (this.fileLinks != other.fileLinks &&
            (this.fileLinks == null || !this.fileLinks.equals(other.fileLinks))){
            return false;
        }
        if (this.dirLinks != other.dirLinks &&
            (this.dirLinks == null || !this.dirLinks.equals(other.dirLinks))) {
            return false;
        }
        // super.equals is never consulted, so two instances whose last_public timestamps differ
        // still compare equal when their lists match.
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Null lists contribute 0, so with both null the hash is 41 * (41 * 5) = 8405.
        hash = 41 * hash + (this.fileLinks != null ? this.fileLinks.hashCode() : 0);
        hash = 41 * hash + (this.dirLinks != null ? this.dirLinks.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String s = System.getProperty("line.separator");

        buffer.append(getClass().getName()).append(" {").append(s);
        // A missing timestamp prints as null, because getLastPublinkDate returns null.
        buffer.append(" last_public=\"").append(getLastPublinkDate()).append("\"").append(s);

        buffer.append(" fileLinks {").append(s);
        if (fileLinks != null) {
            // Line breaks inside each link's text gain two spaces, so multi-line entries stay
            // nested under their list heading.
            for (PublicLinkInfo elem: fileLinks) {
                buffer.append("  ").append(elem.toString().
                    replaceAll(s, s + "  ")).append(s);
            }
        }
        buffer.append(" }").append(s);

        buffer.append(" dirLinks {").append(s);
        if (dirLinks != null) {
            for (PublicLinkInfo elem: dirLinks) {
                buffer.append("  ").append(elem.toString().
                    replaceAll(s, s + "  ")).append(s);
            }
        }
        buffer.append(" }").append(s);
        
        buffer.append("}");

        return buffer.toString();
    }

}
