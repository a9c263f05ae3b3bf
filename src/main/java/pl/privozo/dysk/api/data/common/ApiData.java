package pl.privozo.dysk.api.data.common;

import org.simpleframework.xml.Root;

/**
 * Marker interface for values serialized to/from XML by the API.
 */
@Root
public interface ApiData {
    
}
