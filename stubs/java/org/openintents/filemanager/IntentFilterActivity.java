// Stand-in for the customised OI File Manager's org.openintents.filemanager.IntentFilterActivity (not on Maven
// Central): a picker of local folders and files on the real file system, its screen built in code: the
// folder's path (android.R.id.title), its entries (android.R.id.list; ".." goes up, a folder is opened) and the
// confirm button (android.R.id.button1). It starts in the folder of the intent's file:// data if given.
// - pl.privozo.dysk.action.PICK_DIRECTORY (extra org.openintents.extra.WRITEABLE_ONLY): answers the chosen
//   folder as data, with the caller's extras and the app's ContextMenuDialog keys "orig_dest" (the folder) and
//   "destination" (for a file, "is_file" true by default: a free file of its "name" there; else the folder).
// - pl.privozo.dysk.action.MULTI_SELECT (extra org.openintents.extra.BUTTON_TEXT): answers the ticked files'
//   paths as the string list "selected_files".
package org.openintents.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.openintents.filemanager.files.FileHolder;
import org.openintents.filemanager.lists.FileNames;
import org.openintents.filemanager.util.MimeTypes;

public class IntentFilterActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String ACTION_PICK_DIRECTORY = "pl.privozo.dysk.action.PICK_DIRECTORY";
    public static final String ACTION_MULTI_SELECT = "pl.privozo.dysk.action.MULTI_SELECT";
    public static final String EXTRA_WRITEABLE_ONLY = "org.openintents.extra.WRITEABLE_ONLY";
    public static final String EXTRA_BUTTON_TEXT = "org.openintents.extra.BUTTON_TEXT";
    public static final String EXTRA_SELECTED_FILES = "selected_files";
    /** Prefix of the app's ContextMenuDialog keys, which this customised picker reads and answers. */
    private static final String KEY = "pl.privozo.dysk.android.main.dialogs.ContextMenuDialog.";

    private final List<FileHolder> entries = new ArrayList<FileHolder>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private MimeTypes mimeTypes;
    private boolean multi;
    private File dir;
    private TextView path;
    private ListView list;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multi = ACTION_MULTI_SELECT.equals(getIntent().getAction());
        mimeTypes = MimeTypes.newInstance(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(this);
        path.setId(android.R.id.title);
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener(this);
        button = new Button(this);
        button.setId(android.R.id.button1);
        String text = getIntent().getStringExtra(EXTRA_BUTTON_TEXT);
        button.setText(text != null ? text : getString(android.R.string.ok));
        button.setOnClickListener(this);
        layout.addView(path);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(button);
        setContentView(layout);
        Uri start = getIntent().getData();
        show(start != null ? new File(start.getPath())
                : multi ? Environment.getExternalStorageDirectory() : DownloadDirs.get(this));
    }

    private void show(File folder) {
        dir = folder;
        entries.clear();
        List<String> names = new ArrayList<String>();
        if (folder.getParentFile() != null) {
            entries.add(new FileHolder(folder.getParentFile(), null));
            names.add("..");
        }
        File[] files = folder.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                        : a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) {
            if (file.isDirectory() || multi) {
                entries.add(new FileHolder(file, file.isDirectory() ? null : mimeTypes.getMimeType(file.getName())));
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        list.setAdapter(new ArrayAdapter<String>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < entries.size(); i++) {
            list.setItemChecked(i, selected.contains(entries.get(i).getFile().getPath()));
        }
        path.setText(folder.getPath());
        button.setEnabled(multi ? !selected.isEmpty()
                : !getIntent().getBooleanExtra(EXTRA_WRITEABLE_ONLY, false) || folder.canWrite());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position).getFile();
        if (file.isDirectory()) {
            show(file);
            return;
        }
        selected.remove(file.getPath());
        if (list.isItemChecked(position)) {
            selected.add(file.getPath());
        }
        button.setEnabled(!selected.isEmpty());
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        if (multi) {
            result.putStringArrayListExtra(EXTRA_SELECTED_FILES, selected);
        } else {
            result.setData(Uri.fromFile(dir));
            if (getIntent().getExtras() != null) {
                result.putExtras(getIntent().getExtras());
            }
            result.putExtra(KEY + "orig_dest", dir);
            result.putExtra(KEY + "destination", getIntent().getBooleanExtra(KEY + "is_file", true)
                    ? FileNames.unique(dir, getIntent().getStringExtra(KEY + "name")) : dir);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
