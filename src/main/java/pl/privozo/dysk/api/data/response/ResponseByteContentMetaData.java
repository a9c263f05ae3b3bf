package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Root;

/**
 * Interfejs danych przechowujących metadane dla binarnej zawartości z publicznego linka lub
 * usługi api oraz dane publicznego linka.
 * Interfejs ustala wspólny zestaw metadanych dla klas danych.
 */
@Root(name = "response")
public interface ResponseByteContentMetaData extends ResponseData
{

    public String getName();

    public String getHash();

    /**
     * The size is a primitive, so it always has a value.
     */
    public long getSize();

    /**
     * A Long that may be null, unlike the size.
     */
    public Long getLastModTimestamp();

}
