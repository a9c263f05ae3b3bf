package pl.droidsonroids.imagehelpers;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The name FileListAdapter, PreviewActivity and MultiPhotoSelectActivity use for OnetThumbnailLoader.
 */
public final class ThumbnailLoader {

    public static final DisplayImageOptions fileIconOptions = OnetThumbnailLoader.fileIconOptions;

    public static OnetThumbnailLoader getInstance() {
        return OnetThumbnailLoader.getInstance();
    }
}
