package com.LorlaNo.SalonManagement;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

/**
 * One check box per salon service, built from the parallel arrays ServiceID and ServiceName.
 */
public class ServiceListAdapter extends BaseAdapter {
	Activity context;
	String[] ServiceID, ServiceName;

	public ServiceListAdapter(Activity context, String[] ServiceID, String[] ServiceName) {
		super();
		this.context = context;
		this.ServiceID = ServiceID;
		this.ServiceName = ServiceName;
	}

	@Override
	public int getCount() {
		return ServiceID.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.service_listitem_row, null);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		checkBox.setText(ServiceName[position]);
		return convertView;
	}
}
