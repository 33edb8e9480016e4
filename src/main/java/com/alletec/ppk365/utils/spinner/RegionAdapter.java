/*
 * Spinner adapter over a list of RegionListItem that shows each item's name. The closed spinner
 * and its drop-down share bindView and differ only in the platform layout inflated. The list is
 * kept by reference, so changes to it need notifyDataSetChanged.
 */
package com.alletec.ppk365.utils.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 地区下拉框 (Spinner) 的适配器, 每行显示地区名称
 */
public class RegionAdapter extends BaseAdapter {
	private List<RegionListItem> list;
	private LayoutInflater inflater;

	public RegionAdapter(Context context, List<RegionListItem> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent,
				android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent,
				android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindView(int position, View convertView, ViewGroup parent,
			int layoutId) {
		// A recycled view is reused as is, which works because both platform spinner layouts are a
		// single TextView.
		TextView view = (TextView) (convertView != null ? convertView
				: inflater.inflate(layoutId, parent, false));
		view.setText(list.get(position).getName());
		return view;
	}
}
