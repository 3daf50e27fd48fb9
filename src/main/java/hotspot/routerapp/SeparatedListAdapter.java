/*
 * Flattens several section adapters into one list. Each section takes one header position followed
 * by its own rows. Every lookup walks the sections in order, subtracting each section's size plus
 * one until the position lands inside a section. Counts and view types are recomputed from the
 * sections on every call, so addSection should be done before the list is shown.
 */
package hotspot.routerapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows each section's header followed by that section's rows. Headers are not enabled, and the
 * view types of each section's adapter follow the header's type 0, so no adapter gets a view of
 * another kind to recycle.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final ArrayAdapter<String> headers;
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.settings_list_header);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		// Each section adds its rows plus one for its header; sections of two and three rows give
		// 7.
		for (Adapter adapter : sections)
			count += adapter.getCount() + 1;
		return count;
	}

	@Override
	public int getViewTypeCount() {
		int types = 1;
		for (Adapter adapter : sections)
			types += adapter.getViewTypeCount();
		return types;
	}

	@Override
	public int getItemViewType(int position) {
		// Section view types start after the header's 0 and are offset by the type counts of
		// earlier sections. For example, a second section that follows one with two types begins
		// at 3.
		int type = 1;
		for (Adapter adapter : sections) {
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position <= adapter.getCount())
				return type + adapter.getItemViewType(position - 1);
			position -= adapter.getCount() + 1;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public Object getItem(int position) {
		for (int section = 0; section < sections.size(); section++) {
			Adapter adapter = sections.get(section);
			if (position == 0)
				return headers.getItem(section);
			if (position <= adapter.getCount())
				return adapter.getItem(position - 1);
			position -= adapter.getCount() + 1;
		}
		// Reached only for positions at or past getCount.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int section = 0; section < sections.size(); section++) {
			Adapter adapter = sections.get(section);
			if (position == 0)
				return headers.getView(section, convertView, parent);
			if (position <= adapter.getCount())
				return adapter.getView(position - 1, convertView, parent);
			position -= adapter.getCount() + 1;
		}
		return null;
	}
}
