package pl.privozo.dysk.api.storage;

import java.io.OutputStream;

/**
 * Interface representing data storage for exchanged objects.
 */
public interface ObjectStorage {

    /**
     * Opens named stream for writing.
     *
     * @param name Name of the stream to be created.
     * @param size Content length in bytes.
     * @return Stream to write the content to.
     */
    public abstract OutputStream openStream(String name, long size);

    /**
     * Removes the named object.
     *
     * @param name Name of the object to be removed.
     */
    public abstract void deleteObject(String name);

    /**
     * Marks written data as ready. 
     */
    public abstract void commit();
    
}
