/*
 * getView reuses or inflates a row, labels its check box from the name array and sets its tick
 * from Checked. The click listener writes the new state back under that row's position, so callers
 * read Checked to learn which services were chosen.
 */
package com.LorlaNo.SalonManagement;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

/**
 * One check box per salon service, built from the parallel arrays ServiceID and ServiceName.
 * Checked holds which positions are ticked, also for rows scrolled off the screen.
 */
public class ServiceListAdapter extends BaseAdapter {
	Activity context;
	String[] ServiceID, ServiceName;
	SparseBooleanArray Checked = new SparseBooleanArray();

	public ServiceListAdapter(Activity context, String[] ServiceID, String[] ServiceName) {
		super();
		this.context = context;
		this.ServiceID = ServiceID;
		this.ServiceName = ServiceName;
	}

	@Override
	public int getCount() {
		// The row count follows the id array, so the name array must be at least as long.
		return ServiceID.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both the position itself; callers index the arrays with it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.service_listitem_row, null);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		checkBox.setText(ServiceName[position]);
		// A recycled row may still show another position's tick, so the state is set from Checked
		// each time; positions never ticked read as false.
		checkBox.setChecked(Checked.get(position));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Checked.put(position, ((CheckBox) view).isChecked());
			}
		});
		return convertView;
	}
}
