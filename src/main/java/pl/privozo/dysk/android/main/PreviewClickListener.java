/*
 * On a tap outside selection mode, builds four parallel lists (names, hashes, icons, paths) from
 * the adapter's file entries, skipping directories. It then starts PreviewActivity at the tapped
 * file's index. In selection mode the tap toggles the checkbox instead.
 */
package pl.privozo.dysk.android.main;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import pl.privozo.dysk.android.activities.PreviewActivity;
import pl.privozo.dysk.api.FileEntry;

final class PreviewClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final CheckBox checkBox;
	final String hash;

	PreviewClickListener(FileListAdapter fileListAdapter, CheckBox checkBox, String hash) {
		this.adapter = fileListAdapter;
		this.checkBox = checkBox;
		this.hash = hash;
	}

	@Override
	public final void onClick(View view) {
		if (this.adapter.fragment.isBottomBarShown()) {
			this.checkBox.performClick();
		} else {
			int i;
			Intent intent = new Intent(this.adapter.getContext(), PreviewActivity.class);
			// Half the row count is only an initial capacity; the lists grow as needed.
			int count = this.adapter.getCount() / 2;
			ArrayList names = new ArrayList(count);
			ArrayList hashes = new ArrayList(count);
			ArrayList icons = new ArrayList(count);
			ArrayList paths = new ArrayList(count);
			// This is 0 because the lists are still empty, so if no hash matches, the preview
			// opens at the first file.
			int startPos = hashes.size();
			for (i = 0; i < this.adapter.getCount(); i++) {
				FileEntry fileEntry = this.adapter.getItem(i);
				if (fileEntry.elem.isFile()) {
					names.add(fileEntry.getName());
					// The index is read before the add, so tapping B among files A, B, C gives
					// startPos 1; if several files share the hash, the last one wins.
					if (this.hash.equals(fileEntry.elem.getStringProperty("hash")))
						startPos = hashes.size();
					hashes.add(fileEntry.hashValid ? fileEntry.elem.getStringProperty("hash") : null);
					icons.add(fileEntry.iconRes);
					paths.add(fileEntry.path);
				}
			}
			intent.putStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.names", names);
			intent.putStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.hashes", hashes);
			intent.putIntegerArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.icons", icons);
			intent.putStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.paths", paths);
			intent.putExtra("pl.privozo.dysk.android.main.PreviewActivity.start_pos", startPos);
			this.adapter.getContext().startActivity(intent);
		}
	}
}
