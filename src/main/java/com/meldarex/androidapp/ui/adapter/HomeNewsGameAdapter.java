/*
 * Lists new-game entries whose picture fills the row width and keeps the picture's aspect ratio,
 * along with a title, description, date and a clickable tag group. getView sizes the picture view
 * from the width and height cached in whMap for that position, or from the default drawable's
 * size, then starts the load with an ImageLoading listener. When the load completes, the listener
 * caches the real bitmap size, resizes the view and redraws the bitmap. Tag clicks open the tag
 * page through UIUtils.SetUp.
 */
package com.meldarex.androidapp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.TagInfo;
import com.meldarex.androidapp.bean.item.HomeNewGameItem;
import com.meldarex.androidapp.ui.widget.TagGroup;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeNewsGameAdapter extends BaseAdapter 
implements TagGroup.OnTagClickListener
{
	
	private Activity context;
	
	private ArrayList<HomeNewGameItem> mHomeNewGameItems;

	private DisplayImageOptions mOptions;
	
	private TagClick mTagClick;
	
	/**
	 * 用于缓存宽高信息
	 */
	private HashMap<Integer, WHInfo> whMap = new HashMap<Integer, WHInfo>();
	
	/**
	 * 默认图片的宽
	 */
	private int mDefaultW = 0;
	
	/**
	 * 默认图片的高
	 */
	private int mDefaultH = 0;
	
	public HomeNewsGameAdapter(Activity activity ,ArrayList<HomeNewGameItem> homeNewGameItems) {
		mHomeNewGameItems = homeNewGameItems;
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.home_item_default)
		.showImageForEmptyUri(R.drawable.home_item_default)
		.showImageOnFail(R.drawable.home_item_default)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(3))
		.build();
		
		context = activity;
		mTagClick = new TagClick();
		// The activity is needed to read the default drawable; with a null activity the default
		// size stays 0, and pictures use wrap_content until they load.
		getDefaultWH(activity);
	}
	
	private void getDefaultWH(Activity activity){
		if(activity != null){
			// The placeholder bitmap is decoded only to read its pixel width and height, which
			// give the aspect ratio used before any picture has loaded.
			Bitmap bitmap =  BitmapFactory.decodeResource(activity.getResources(),R.drawable.home_item_default);
			mDefaultW = bitmap.getWidth();
			mDefaultH = bitmap.getHeight();
		}
	}

	public ArrayList<HomeNewGameItem> getHomeNewGameItems(){
		return mHomeNewGameItems;
	}
	
	public void setHomeNewGameItems(ArrayList<HomeNewGameItem> homeNewGameItems, boolean isPullUp) {
		// Appending keeps the cached sizes, since existing positions keep their items; replacing
		// clears them because the positions then refer to other entries.
		if (isPullUp) {
			mHomeNewGameItems.addAll(homeNewGameItems);
		} else {
			mHomeNewGameItems = homeNewGameItems;
			whMap.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mHomeNewGameItems == null ? 0 : mHomeNewGameItems.size();
	}

	@Override
	public HomeNewGameItem getItem(int position) {
		return mHomeNewGameItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int width = parent.getMeasuredWidth();
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(parent.getContext(), R.layout.home_new_games_item);
		} else {
			holder = (ViewHolder) View_Finder.fromViewTag(convertView);
		}
		HomeNewGameItem homeNewGameItem = getItem(position);
		
		WHInfo whInfo = whMap.get(position);
		int w,h;
		if(whInfo != null){
			w = whInfo.getWidth();
			h = whInfo.getHeight();
		}else{
			w = mDefaultW;
			h = mDefaultH;
		}
		reSizeImageView(holder, width, w, h);
		// The listener receives the holder, the list width and the position, so it can cache the
		// real size and resize this row once the bitmap arrives.
		JoymeApp.mImageLoader.displayImage(homeNewGameItem.getPicurl(), holder.home_new_game_icon, mOptions, new ImageLoading(holder, width, position));
		holder.home_new_game_title.setText(homeNewGameItem.getTitle());
		holder.home_new_game_desc.setText(homeNewGameItem.getDesc());
		holder.home_new_game_date.setText(StringUtils.toStrDate(homeNewGameItem.getDate()));
		holder.tag_group.setTags(homeNewGameItem.getTags());
		holder.tag_group.setOnTagClickListener(this);
		return holder.parent;
	}
	
	class ViewHolder extends View_Finder{
		
		private ImageView home_new_game_icon;
		private TextView home_new_game_title;
		private TextView home_new_game_desc;
		private TextView home_new_game_date;
		private TagGroup tag_group;
		private View home_new_game_topview;
		
		public ViewHolder(Context context, int layout_id) {
			super(context, layout_id);
		}
	}

	/**
	 * 图片高宽信息
	 */
	private class WHInfo{
		private int width;
		private int height;
		private int getWidth() {
			return width;
		}
		private void setWidth(int width) {
			this.width = width;
		}
		private int getHeight() {
			return height;
		}
		private void setHeight(int height) {
			this.height = height;
		}
		
	}



	@Override
	public void onTagClick(TagInfo info) {
		// A null tag info is ignored; otherwise the tag's id and name open the tag page.
		if(info != null)
			UIUtils.SetUp(false, UIUtils.TYPE_TAG_PAGE,context,String.valueOf(info.getTid()), info.getTname());
	}

	/**
	 * 重置ImageView大小
	 */
	void reSizeImageView(ViewHolder holder, int mw,int w,int h){
		if(holder != null){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.home_new_game_icon.getLayoutParams();
			// A row that has not been laid out yet has a measured width of 0, so it is measured at
			// exactly the list width with unbounded height to get a usable width.
			if(holder.parent.getMeasuredWidth() == 0){
				holder.parent.measure(View.MeasureSpec.makeMeasureSpec(mw, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}
			
			// The picture spans the row's inner width, and its height scales by h / w. A row
			// measured at 720 with 10 padding on each side gives width 700, and a 350 by 200
			// picture then gives height 700 / 350 * 200 = 400. A zero w or h falls back to
			// wrap_content.
			if(w != 0 && h != 0){
				int pl = holder.parent.getPaddingLeft();
				int pr = holder.parent.getPaddingRight();
				int width = holder.parent.getMeasuredWidth() - pl - pr;
				int height = (int) ((float) width / w * h);
				
				// Unchanged sizes return early, which avoids a setLayoutParams call and the new
				// layout pass it would request on every bind.
				if(params.width == width && params.height == height)
					return;
				
				params.width = width;
				params.height = height;
			}else{
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			holder.home_new_game_icon.setLayoutParams(params);
		}
	}
	
	
	/**
	 * Opens the tag page for a clicked view whose tag is a TagInfo, the same way onTagClick does;
	 * any other tag is ignored.
	 */
	private class TagClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			if(o instanceof TagInfo){
				TagInfo tagInfo = (TagInfo) o;
				UIUtils.SetUp(false, UIUtils.TYPE_TAG_PAGE,context,String.valueOf(tagInfo.getTid()), tagInfo.getTname());
			}
		}
		
	}
	
	/**
	 * 处理图片加载监听
	 */
	private class ImageLoading implements ImageLoadingListener{

		ViewHolder holder = null;
		
		int mw;
		
		int position;
		
		
		public ImageLoading(ViewHolder holder,int mw, int position){
			this.holder = holder;
			this.mw = mw;
			this.position = position;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only loads that produce a bitmap update the cache; failed or cancelled loads leave
			// the row at its earlier size.
			if(loadedImage != null){
				int w = loadedImage.getWidth();
				int h = loadedImage.getHeight();
				
				Log.e("joyme", "position:" + position + "\nwidth:" + w + "\nheight:" + h);
				
				// The size is stored under the position captured at bind time, so the next bind of
				// that position starts at this size instead of the default.
				WHInfo whInfo = whMap.get(position);
				if(whInfo == null){
					whInfo = new WHInfo();
				}
				whInfo.setWidth(w);
				whInfo.setHeight(h);
				whMap.put(position, whInfo);
				
				reSizeImageView(holder,mw,w, h);
				// After the resize, the bitmap is drawn again through the options' rounded
				// displayer, marked as coming from memory cache, so it shows at the new size.
				mOptions.getDisplayer().display(loadedImage, new ImageViewAware(holder.home_new_game_icon), LoadedFrom.MEMORY_CACHE);
			}
			
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
		
	}
}
