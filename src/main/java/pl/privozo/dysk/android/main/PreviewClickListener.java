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

	PreviewClickListener(FileListAdapter fileListAdapter, CheckBox checkBox, String str) {
		this.adapter = fileListAdapter;
		this.checkBox = checkBox;
		this.hash = str;
	}

	@Override
	public final void onClick(View view) {
		// While the bottom bar is shown, a tap toggles the checkbox instead of opening the
		// preview.
		if (this.adapter.fragment.isBottomBarShown()) {
			this.checkBox.performClick();
		} else {
			int i;
			Intent intent = new Intent(this.adapter.getContext(), PreviewActivity.class);
			// Half the item count is only an initial capacity; the lists grow as needed.
			int count = this.adapter.getCount() / 2;
			ArrayList arrayList = new ArrayList(count);
			ArrayList arrayList2 = new ArrayList(count);
			ArrayList arrayList3 = new ArrayList(count);
			ArrayList arrayList4 = new ArrayList(count);
			// The start position defaults to 0, so the preview opens at the first file when no
			// hash matches.
			int size = arrayList2.size();
			// Only files are collected, so the four lists stay aligned index by index.
			for (i = 0; i < this.adapter.getCount(); i++) {
				FileEntry fileEntry = this.adapter.getItem(i);
				if (fileEntry.elem.isFile()) {
					arrayList.add(fileEntry.getName());
					// Matching uses the raw hash even when hashValid is false. If several files
					// share the hash, the last one wins.
					if (this.hash.equals(fileEntry.elem.getStringProperty("hash")))
						size = arrayList2.size();
					// An invalid hash is passed as null while keeping the list positions.
					arrayList2.add(fileEntry.hashValid ? fileEntry.elem.getStringProperty("hash") : null);
					arrayList3.add(fileEntry.icon);
					arrayList4.add(fileEntry.path);
				}
			}
			intent.putStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.names", arrayList);
			intent.putStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.hashes", arrayList2);
			intent.putIntegerArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.icons", arrayList3);
			intent.putStringArrayListExtra("pl.privozo.dysk.android.main.PreviewActivity.paths", arrayList4);
			intent.putExtra("pl.privozo.dysk.android.main.PreviewActivity.start_pos", size);
			this.adapter.getContext().startActivity(intent);
		}
	}
}
