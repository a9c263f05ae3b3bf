/*
 * Checks the shared XmlSerializer in both directions. It reads a login response and a nested
 * manager tree into the response classes, and writes a move request to one line after the
 * declaration. The tree test also covers the parent links set up while reading and the dirty flag.
 */
package pl.privozo.dysk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.data.request.MoveRequestData;
import pl.privozo.dysk.api.data.response.AuthorizationStatus;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;

public class XmlSerializerTest {

    private final XmlSerializer xml = XmlSerializer.getInstance();

    @Test
    public void readsLoginResponse() throws Exception {
        // The unknown element extra is skipped rather than failing the read.
        AuthorizationStatus status = xml.deserialize(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><message>OK</message><token>abc</token><extra/></response>",
                AuthorizationStatus.class);
        assertEquals("OK", status.getMessage());
        assertEquals("abc", status.getToken());
    }

    @Test
    public void readsNestedTree() throws Exception {
        // Each element's attributes become properties read by name and type, such as size "5" as
        // Long 5. A nested elements list becomes the child list of the element that holds it.
        MngFileTreeStatus tree = xml.deserialize("<response last_mod=\"1500000000\" size=\"5\" count=\"2\">"
                + "<elements size=\"5\" count=\"1\" totalCount=\"1\">"
                + "<element name=\"/Sky Moje Dokumenty\" displayName=\"Sky Moje Dokumenty\" type=\"dir\">"
                + "<elements size=\"5\" count=\"1\" totalCount=\"1\">"
                + "<element name=\"/Sky Moje Dokumenty/a.txt\" displayName=\"a.txt\" type=\"file\" size=\"5\" dirty=\"false\"/>"
                + "</elements></element></elements></response>", MngFileTreeStatus.class);
        MngMetaInfElem dir = tree.getElemList().getElements().get(0);
        MngMetaInfElem file = dir.getChildElementList().getElements().get(0);
        assertTrue(dir.isDir());
        assertEquals("/Sky Moje Dokumenty/a.txt", file.getStringProperty("name"));
        assertEquals(Long.valueOf(5), file.getLongProperty("size"));
        // The child's parent is the very folder object, linked during the read.
        assertSame(dir, file.getParentElem());
        // a folder without the flag is not loaded yet; a flag read from XML is text
        assertTrue(dir.isDirty());
        assertFalse(file.isDirty());
    }

    @Test
    public void writesRequestAsOneLineWithDeclaration() throws Exception {
        String body = xml.serialize(new MoveRequestData(Collections.singletonList(
                new MoveCopyInfo("/Sky Moje Dokumenty/a b.txt", "/Sky Moje Dokumenty/c.txt"))));
        // The path with a space stays as it is inside the attribute. The body may or may not end
        // in a newline.
        assertTrue(body, body.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<request><move"));
        assertTrue(body, body.contains(" src=\"/Sky Moje Dokumenty/a b.txt\"") && body.contains(" dst=\"/Sky Moje Dokumenty/c.txt\""));
        assertTrue(body, body.endsWith("/></move></request>\n") || body.endsWith("/></move></request>"));
        // split drops a trailing empty string, so with or without the final newline there are two
        // parts, which counts as exactly one line break.
        assertEquals(body, 1, body.split("\n").length - 1);
    }
}
