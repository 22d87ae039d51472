/*
 * Shows a list of code strings, one row per entry, each with a button that passes that row's code
 * to JoymeApp.copy. Rows are built from a layout through a View_Finder holder and reused through
 * the convert view's tag. setNos swaps in a whole new list and refreshes.
 */
package com.meldarex.androidapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.utils.View_Finder;

import java.util.ArrayList;

public class GiftCodeAdapter extends BaseAdapter{
	private ArrayList<String> nos;
	
	private Context context;

	public GiftCodeAdapter(ArrayList<String> nos) {
		super();
		this.nos = nos;
	}

	public void setNos(ArrayList<String> nos) {
		this.nos = nos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return nos == null ? 0 : nos.size();
	}

	@Override
	public Object getItem(int position) {
		return nos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context is taken from the first parent seen and kept, both for later rows and for
		// the copy calls.
		if(context == null){
			context = parent.getContext();
		}
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder(context, R.layout.gift_code_layout);
		}else{
			viewHolder = (ViewHolder) View_Finder.fromViewTag(convertView);
		}
		final String no = nos.get(position);
		viewHolder.gift_no_content.setText(no);
		
		// The listener is replaced on every bind and captures this row's code, so a recycled row
		// copies the code it now shows, not its old one.
		viewHolder.gift_no_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JoymeApp.copy(no, context);
			}
		});
		
		return viewHolder.parent;
	}

	private class ViewHolder extends View_Finder{

		TextView gift_no_content;
		ImageButton gift_no_btn;

		public ViewHolder(Context context, int layout_id) {
			super(context, layout_id);
		}
		
	}
	
}
