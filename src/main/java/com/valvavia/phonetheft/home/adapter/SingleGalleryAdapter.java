/*
 * Feeds a gallery-style view from a list of image resource IDs. It reports an effectively endless
 * item count and maps every position back onto the list with a modulo, so the images repeat as the
 * user scrolls. Item views are inflated once and reused through a holder kept in the view tag, and
 * setData swaps in a new list only when that list has entries.
 */
package com.valvavia.phonetheft.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvavia.suileyoo.phonetheft.R;

import java.util.List;

public class SingleGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> mList;
	private int mResId;

	public SingleGalleryAdapter(List<Integer> list, Context context) {
		this.mContext = context;
		this.mList = list;
	}

	// 返回极大值以实现无限循环滚动
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Integer getItem(int position) {
		// Wraps the position around the list: position 7 with 3 images gives index 1. The list
		// must be non-empty, or the modulo throws.
		return mList.get(position % mList.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		mResId = mList.get(position % mList.size());
		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_gallery_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_focus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setImageResource(mResId);
		return convertView;
	}

	public void setData(List<Integer> data) {
		if (data == null || data.size() == 0) {
			return;
		}

		this.mList = data;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imageView;
	}
}
