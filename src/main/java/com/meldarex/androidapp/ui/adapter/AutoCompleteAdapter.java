/*
 * Adapter for a search box's suggestion popup, whose rows come from the history list given to the
 * constructor. getFilter hands out one HistoryFilter. Its performFiltering builds a new match list
 * off the UI thread, and publishResults swaps that list in as mObjects, which getCount, getItem
 * and getView then read.
 */
package com.meldarex.androidapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions for the search box from the stored search history. Filtering keeps the history
 * entries that contain the typed text (ignoring case), in history order, at most maxMatch of them.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	/**
	 * Held as given without a copy, so entries the caller adds later are seen by the next
	 * filtering pass.
	 */
	private ArrayList<String> mValues;
	/**
	 * Starts empty, so the adapter shows nothing until the first filtering pass publishes its
	 * results.
	 */
	private ArrayList<String> mObjects;
	private int mMaxMatch;
	private Filter mFilter;

	public AutoCompleteAdapter(Context context, ArrayList<String> values, int maxMatch) {
		mContext = context;
		mValues = values;
		mObjects = new ArrayList<String>();
		mMaxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public String getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			tv = new TextView(mContext);
			// 10dp converted to pixels, for example 20 px at density 2.0; setTextSize(16) below is
			// in sp by default.
			int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextSize(16);
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setSingleLine(true);
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(getItem(position));
		return tv;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new HistoryFilter();
		}
		return mFilter;
	}

	private class HistoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			ArrayList<String> matches = new ArrayList<String>();
			// A null or empty prefix becomes "", which every entry contains, so the filter returns
			// the first maxMatch history entries.
			String key = prefix == null ? "" : prefix.toString().toLowerCase(Locale.getDefault());
			for (String value : mValues) {
				// With history ["Apple", "pineapple", "Pear"], a typed "APP" and maxMatch 1, only
				// "Apple" is returned. A maxMatch of 0 or less returns nothing.
				if (matches.size() >= mMaxMatch) {
					break;
				}
				if (value.toLowerCase(Locale.getDefault()).contains(key)) {
					matches.add(value);
				}
			}
			FilterResults results = new FilterResults();
			results.values = matches;
			results.count = matches.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The list is replaced rather than edited, so the worker thread never touches the list
			// the UI is reading.
			mObjects = (ArrayList<String>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
