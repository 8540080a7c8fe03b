/*
 * Flattens several adapters into one list, where each section is a header row followed by its
 * adapter's rows. getItem, getItemViewType and getView find a position the same way: they walk the
 * sections in the order addSection added them, subtracting each section's size until the position
 * falls inside one. View types give 0 to headers, and each section's own types are shifted past
 * those of earlier sections. One shared observer on every section adapter passes changes on to
 * this adapter's own observers.
 */
package com.zaldano.dreamfishseasons.trophies;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;

import java.util.ArrayList;

/**
 * One list made of several adapters, each under a header row (layout trophy_list_header) that
 * shows the section's title. Headers cannot be clicked. A change in a section's adapter refreshes
 * the whole list.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final ArrayList<String> sectionTitles = new ArrayList<String>();
	private final ArrayList<Adapter> sectionAdapters = new ArrayList<Adapter>();

	private final DataSetObserver sectionObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * Adds a section after the ones already added.
	 */
	public void addSection(String section, Adapter adapter) {
		sectionTitles.add(section);
		sectionAdapters.add(adapter);
		adapter.registerDataSetObserver(sectionObserver);
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sectionAdapters.size(); i++) {
			Adapter adapter = sectionAdapters.get(i);
			// A section takes its rows plus one header; with sections of 2 and 3 rows, position 3
			// becomes 0 on the second pass (its header) and position 4 becomes its row 0.
			int size = adapter.getCount() + 1;
			if (position == 0)
				return sectionTitles.get(i);
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		// A position at or past getCount() gives null.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sectionAdapters)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 to count the header type.
		int total = 1;
		for (Adapter adapter : sectionAdapters)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Section types begin after the header's 0; if the first section has 2 types it uses 1 and
		// 2, and the next section starts at 3.
		int type = 1;
		for (Adapter adapter : sectionAdapters) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sectionAdapters.size(); i++) {
			Adapter adapter = sectionAdapters.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return getHeaderView(sectionTitles.get(i), convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}

	private View getHeaderView(String title, View convertView, ViewGroup parent) {
		View header = convertView;
		// The list passes a convertView only of the same view type, so a non-null one here is an
		// earlier header.
		if (header == null) {
			header = LayoutInflater.from(BaseActivity.getContext()).inflate(R.layout.trophy_list_header, parent, false);
		}
		((TextView) header.findViewById(R.id.list_header_title)).setText(title);
		return header;
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat position, not the section adapter's own id.
		return position;
	}
}
