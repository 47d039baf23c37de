/*
 * List adapter that shows each ringtone's title with a checkbox ticked when its defaultSet flag is
 * true. It keeps the caller's list itself, so changes to the list appear after
 * notifyDataSetChanged.
 */
package com.valvavia.phonetheft.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvavia.phonetheft.setting.bean.RingtonesBean;
import com.valvavia.suileyoo.phonetheft.R;

import java.util.List;

/**
 * 警告音列表，选中的铃声打勾
 */
public class ChooseSoundAdapter extends BaseAdapter {
	private Context mContext;
	private List<RingtonesBean> mList;

	public ChooseSoundAdapter(Context context, List<RingtonesBean> list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public RingtonesBean getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so the title and the checkbox are both set on every call to
		// overwrite the old row's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_sound_dialog_item, parent, false);
		}
		RingtonesBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_sound_name)).setText(bean.getTitle());
		((CheckBox) convertView.findViewById(R.id.cb_sound_choose)).setChecked(bean.isDefaultSet());
		return convertView;
	}
}
