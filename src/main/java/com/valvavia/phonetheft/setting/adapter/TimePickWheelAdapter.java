/*
 * Supplies WheelView with one row per integer in the list, shown as text. It also supplies blank
 * rows of the same layout for the slots past either end of the list.
 */
package com.valvavia.phonetheft.setting.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.adapter.WheelViewAdapter;

import java.util.List;

/**
 * 解锁时间滚轮的数据
 */
public class TimePickWheelAdapter implements WheelViewAdapter {
	private Context mContext;
	private List<Integer> mList;

	public TimePickWheelAdapter(Context context, List<Integer> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Real rows are built on the empty-item layout, so filled and blank rows share one layout
		// and height.
		View view = getEmptyItem(convertView, parent);
		((TextView) view.findViewById(R.id.tempValue)).setText(String.valueOf(mList.get(index)));
		return view;
	}

	@Override
	public int getItemsCount() {
		// The wheel uses this count to decide which slot indices get real rows.
		return mList.size();
	}

	/**
	 * 首尾之外的空行，保持当前项居中
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tempitem, parent, false);
		}
		return convertView;
	}

	/** 数据固定，无需通知 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * Observers are ignored along with registration, so changing the list does not rebuild the
	 * wheel by itself.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
