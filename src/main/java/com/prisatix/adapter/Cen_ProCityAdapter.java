/*
 * Feeds a list of ProCityInfo to a list view, one row per item. Each row is the platform's
 * one-line list layout showing the item's name. A row view handed back by the list is reused
 * instead of inflated again.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.eneity.ProCityInfo;

import java.util.ArrayList;

/**
 * 省市选择列表, one row per item showing its name.
 */
public class Cen_ProCityAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's own list is held, not a copy, so rows follow changes to it once the adapter is
	 * told its data changed.
	 */
	private ArrayList<ProCityInfo> list;

	public Cen_ProCityAdapter(Context context,ArrayList<ProCityInfo> list) {
		this.context=context;
		this.list=list;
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
		// The position doubles as the id, so an item's id changes whenever the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is already the simple_list_item_1 TextView, so only its text needs
		// setting.
		if(convertView==null)convertView=LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,parent,false);
		((TextView)convertView).setText(list.get(position).getName());
		return convertView;
	}
}
