/*
 * Adapts the menu labels of the list dialogs to rows, inflating ctx_list_dialog_item as a TextView
 * and reusing recycled rows.
 */
package pl.privozo.dysk.android.main.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.privozo.dysk.R;

final class MenuItemAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;

	public MenuItemAdapter(Context context, List<String> list) {
		// Resource id -1 is passed because getView inflates each row itself and never uses the
		// adapter's default layout.
		super(context, -1, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, since both new and recycled views are cast to
		// it.
		final TextView textView = (TextView) ((convertView != null) ? convertView : inflater.inflate(R.layout.ctx_list_dialog_item, parent, false));
		final String item = getItem(position);
		textView.setText(item);
		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
