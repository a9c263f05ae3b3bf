package pl.privozo.dysk.api.data.common;

/**
 * Abstract class to represent meta information on object that has been deleted.
 * Object might be a directory or a file.
 *
 */
public abstract class DeleteInfo extends BaseMetaInfo {
    /**
     * The name is normalized through BaseMetaInfo.
     */
    protected DeleteInfo(final String name) {
        super(name);
    }
}
