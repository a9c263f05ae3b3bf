package pl.privozo.dysk.api;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;

import pl.privozo.dysk.api.data.common.MngListConverter;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.request.RequestData;
import pl.privozo.dysk.api.exception.serialization.XmlDeserializationException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;

/**
 * Provides methods for xml serialization and deserialization.
 */
public class XmlSerializer {

    private static final XmlSerializer INSTANCE;

    static {
        try {
            INSTANCE = new XmlSerializer();
        } catch (Exception e) {
            Logger.getLogger(XmlSerializer.class.getName()).log(Level.SEVERE,
                    "XML serializer initialization failed", e);
            throw new RuntimeException(e);
        }
    }

    private final Serializer serializer;

    private XmlSerializer() throws Exception {
        Registry registry = new Registry();
        RegistryStrategy strategy = new RegistryStrategy(registry);
        serializer = new Persister(strategy);
        // The converter needs the finished serializer, so it is bound afterwards. The strategy
        // holds this same registry, so a later binding still takes effect.
        registry.bind(MngMetaInfElemList.class, new MngListConverter(serializer));
    }

    /**
     * Get serializer instance.
     * 
     * @return serializer instance
     */
    public static XmlSerializer getInstance() {
        return INSTANCE;
    }

    /**
     * Deserialize xml document from provided input string to specified class.
     * 
     * @param input xml document provided as string input
     * @param responseClass class of the resulting object
     * @return deserialized object
     */
    public final <T> T deserialize(String input, Class<T> responseClass) throws XmlDeserializationException {
        T deserializedObject;
        try {
            // Any failure, such as malformed XML or a missing required element, is wrapped
            // together with the input text so callers can log it.
            deserializedObject = serializer.read(responseClass, input);
        } catch (Exception ex) {
            throw new XmlDeserializationException(String.format(
                    "%s deserialization failed", responseClass),
                    input, ex);
        }
        return deserializedObject;
    }

    /**
     * Creates string representation of an object.
     * 
     * @param data object model to serialize
     * @return xml document as serialized object
     */
    public final String serialize(RequestData data) throws XmlSerializationException {
        try {
            StringWriter sw = new StringWriter();
            serializer.write(data, sw);
            // The separator string is used as a regex. Both "\n" and "\r\n" match literally.
            String result = sw.toString().replaceAll(System.getProperty("line.separator"), "");
            // Removes spaces between adjacent tags, so "<a>  <b/>" becomes "<a><b/>", then
            // prepends a UTF-8 declaration and newline.
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + Pattern.compile(">[ ]+<").matcher(result).replaceAll("><");
        } catch (Exception ex) {
            throw new XmlSerializationException(data.getClass() + " serialization failed", ex);
        }
    }
}
