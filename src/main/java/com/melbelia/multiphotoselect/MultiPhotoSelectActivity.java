/*
 * Shows images from external media storage in a grid of checkable thumbnails, newest first, and
 * returns the chosen file paths to the caller. onCreate fills imagePaths and the parallel
 * selection array, either from the saved bundle or from a media query. The inner adapter binds
 * each path to a cell, and the shared checkbox listener writes toggles back into selection. On
 * upload, onClick returns the checked paths in a RESULT_OK intent under "selected_files"; if
 * nothing is checked it only shows a message, and cancel finishes without setting a result.
 */
package com.melbelia.multiphotoselect;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import pl.droidsonroids.imagehelpers.OnetThumbnailLoader;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;

public class MultiPhotoSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Absolute file paths from the DATA column; the adapter holds this same list, and selection
     * has one flag per index.
     */
    private ArrayList<String> imagePaths;
    private ImageAdapter adapter;
    /**
     * Parallel to imagePaths by index. CheckedChangeListener writes it through the adapter, and
     * onClick reads it on upload.
     */
    boolean[] selection;

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or checks are lost when the
        // activity is recreated.
        outState.putStringArrayList("IMG_URLS", imagePaths);
        outState.putBooleanArray("SELECTION", selection);
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_grid);
        final Button yesBtn = (Button) findViewById(R.id.yes_btn);
        final Button noBtn = (Button) findViewById(R.id.no_btn);
        yesBtn.setOnClickListener(this);
        yesBtn.setText(R.string.upload);
        noBtn.setOnClickListener(this);
        noBtn.setText(R.string.cancel);

        // A restored state skips the query.
        if(savedInstanceState != null){
            selection = savedInstanceState.getBooleanArray("SELECTION");
            imagePaths = savedInstanceState.getStringArrayList("IMG_URLS");
        }else {
            final String[] projection = { Media.DATA, Media._ID };
            Cursor imagecursor = null;
            try {
                // Sorting by DATE_TAKEN DESC puts the newest photos first, and grid position
                // follows this order.
                imagecursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.DATE_TAKEN + " DESC");
            } catch (SQLException | IllegalStateException e) {
                // A failed query is reported and leaves the cursor null, which falls through to an
                // empty list below.
                ErrorHandler.reportException(e);
            }
            
            if (imagecursor != null) {
                imagePaths = new ArrayList<String>(imagecursor.getCount());
                final int dataColumnIndex = imagecursor.getColumnIndex(Media.DATA);
                // A negative index means the DATA column is missing; the list then stays empty,
                // but the cursor is still closed.
                if (dataColumnIndex >= 0) {
                    // If moveToPosition fails, the loop stops early and keeps the shorter list
                    // instead of reading a bad row.
                    for (int i = 0; i < imagecursor.getCount() && imagecursor.moveToPosition(i); i++) {
                        imagePaths.add(imagecursor.getString(dataColumnIndex));
                    }
                }
                imagecursor.close();
            } else {
                imagePaths = new ArrayList<String>(0);
            }
            // Sized after the list is built so indices line up; every flag starts false.
            selection = new boolean[imagePaths.size()];
        }
        // An empty list shows the placeholder view, plus an extra hint when external storage is
        // unavailable.
        if (imagePaths.isEmpty()) {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            if(!AppUtils.isExternalStorageAvailable()){
                findViewById(R.id.empty_addition).setVisibility(View.VISIBLE);
            }
        }
        adapter = new ImageAdapter(this, imagePaths);
        final GridView gridView = (GridView) findViewById(R.id.gridview);
        // With pauseOnScroll false and pauseOnFling true, thumbnail loading pauses only during
        // flings.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.no_btn) finish();
        else{
            final ArrayList<String> selectedFiles = new ArrayList<String>();
            // adapter.paths is the same list as imagePaths, so index i addresses the matching
            // selection flag.
            for (int i = 0; i < adapter.paths.size(); i++) {
                if (selection[i]) {
                    selectedFiles.add(adapter.paths.get(i));
                }
            }
            if(selectedFiles.isEmpty()){
                OnetDiscApplication.showMessage(R.string.no_selected_photos);
            }else{
                final Intent returnIntent = new Intent();
                returnIntent.putStringArrayListExtra("selected_files", selectedFiles);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Builds one square thumbnail cell per path and restores each cell's check state from
     * selection.
     */
    final class ImageAdapter extends BaseAdapter {

        /**
         * Lets CheckedChangeListener reach the activity's selection array through the adapter.
         */
        final MultiPhotoSelectActivity outer = MultiPhotoSelectActivity.this;
        
        final CompoundButton.OnCheckedChangeListener checkedListener = new CheckedChangeListener(this);

        private Context context;
        private LayoutInflater inflater;
        ArrayList<String> paths;

        private ImageAdapter(final Context context, final ArrayList<String> paths) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.paths = paths;
        }

        @Override
        public final int getCount() {
            return imagePaths.size();
        }

        @Override
        public final Object getItem(final int position) {
            return null;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            CheckableRelativeLayout layout;
            // Recycled cells are reused as they are, so every field below must be reset for the
            // new position.
            if (convertView == null) {
                layout = (CheckableRelativeLayout) inflater.inflate(R.layout.row_multiphoto_item, parent, false);
            } else {
                layout = (CheckableRelativeLayout) convertView;
            }
            final ImageView imageView = layout.thumb;
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int shorterSide;
            // Portrait uses the screen width and landscape uses the height, which is the shorter
            // side either way. For example, a portrait width of 1080 px gives 360 px thumbnails,
            // so three fit across.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                final OnetDiscApplication application = OnetDiscApplication.getInstance();
                ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(application.displayMetrics);
                shorterSide = application.displayMetrics.widthPixels;
            } else {
                final OnetDiscApplication application = OnetDiscApplication.getInstance();
                final DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                shorterSide = metrics.heightPixels;
            }
            params.width = shorterSide / 3;
            params.height = shorterSide / 3;
            ImageLoader.getInstance().displayImage("file://" + imagePaths.get(position), new ImageViewAware(imageView),
                    OnetThumbnailLoader.fileIconOptions, null);
            // The tag must be set before setChecked. A recycled checkbox still carries the shared
            // listener, so the callback writes selection[position] back to itself rather than
            // overwriting the old row's flag.
            layout.checkBox.setTag(position);
            layout.checkBox.setChecked(selection[position]);
            layout.checkBox.setOnCheckedChangeListener(checkedListener);
            return layout;
        }
    }
}
