/*
 * Queries MediaStore for media paths taken on or after the user's auto-upload start time and
 * appends them to the caller's list. The constructor builds both selection strings once;
 * scanImages and scanVideos each run one query against external storage, skip rows with a null
 * path and close the cursor. Images are further limited to JPEG and exclude rows whose description
 * equals a fixed marker string.
 */
package pl.privozo.dysk.android.autoupload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.List;

import pl.privozo.dysk.android.OnetDiscApplication;

final class MediaScanner {

    private final ContentResolver resolver;

    private final String videoSelection;
    private final String imageSelection;

    public MediaScanner() {
        resolver = OnetDiscApplication.getInstance().getContentResolver();

        final String minSize = "128";
        {
            // Builds the SIZE column > 128 AND the DATE_TAKEN column >= ? *1000; the image
            // selection is the same text plus a MIME clause, so both share the size and date
            // filters.
            final StringBuilder b = new StringBuilder(61);
            b.append(MediaStore.MediaColumns.SIZE).append("> ").append(minSize);
            b.append(" AND ");
            b.append(MediaStore.Images.ImageColumns.DATE_TAKEN).append(">= ");
            b.append("?");
            // The argument is multiplied by 1000 in SQL because DATE_TAKEN holds milliseconds, so
            // the stored start time is in seconds: an argument of 1500000000 is compared against
            // 1500000000000.
            b.append(" *1000");

            // Taken before the MIME clause is appended, so videos of any type pass.
            videoSelection = b.toString();

            b.append(" AND ");
            b.append(MediaStore.MediaColumns.MIME_TYPE).append("='image/jpeg'");

            imageSelection = b.toString();
        }
    }

    final void scanImages(List<String> files) {
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DESCRIPTION},
                imageSelection,
                new String[]{
                        OnetDiscApplication.getInstance().userPrefs.getAutoUploadSince()
                },
                null
        );
        // A null cursor, or a missing DATA or DESCRIPTION column, adds nothing to the list.
        if (cursor != null) {
            final int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int descriptionIndex = cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);
            if (dataIndex >= 0 && descriptionIndex >= 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final String description = cursor.getString(descriptionIndex);
                    // Only rows with exactly this description are skipped; any other value, null
                    // included, keeps the row.
                    if (!"Zdjęcie zrobione przy pomocy aplikacji FileNebula".equals(description)) {
                        final String imagePath = cursor.getString(dataIndex);
                        if (imagePath != null) {
                            files.add(imagePath);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    /**
     * Same pattern as scanImages but with no description or MIME filter.
     */
    final void scanVideos(List<String> files) {
        Cursor cursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA},
                videoSelection,
                new String[]{
                        OnetDiscApplication.getInstance().userPrefs.getAutoUploadSince()
                },
                null
        );
        if (cursor != null) {
            final int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (dataIndex >= 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final String videoPath = cursor.getString(dataIndex);
                    if (videoPath != null) {
                        files.add(videoPath);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

}
