/*
 * Adapts five parallel string arrays into list rows, showing subject, status, code and client name
 * for each entry of ID. Rows are inflated once and reused through a ViewHolder kept in the view's
 * tag, and the numeric status is shown as a word.
 */
package com.LorlaNo.SalonManagement;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TroubleShootingListAdapter extends BaseAdapter{
	String[] ID,Subject,Status,Code,Name;
	Activity context;

	
	public TroubleShootingListAdapter(Activity context,String[] ID, String[] Sub, String[] Statu,  String[] code,String[] name)
	{
		super();
		this.context=context;
		this.ID=ID;
		this.Subject=Sub;
		this.Status=Statu;
		this.Code=code;
		this.Name=name;
    }

	@Override
	public int getCount()
	{
		// The row count comes from ID alone, so the other arrays must be at least as long.
		return ID.length;
	}

	@Override
	public Object getItem(int position)
	{

		// Items and IDs are just the row position.
		return position;
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		LayoutInflater inflater = context.getLayoutInflater();
		// Views are inflated and looked up only for new rows; recycled rows get their holder back
		// from the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_row, null);
			holder = new ViewHolder();
			holder.txtViewSubject = (TextView) convertView.findViewById(R.id.txtSubjectLine);
			holder.txtViewSubject.setPadding(50,  10, 100, 10);
			holder.txtViewStatus = (TextView) convertView.findViewById(R.id.txtStatus);
			holder.txtViewCode = (TextView) convertView.findViewById(R.id.txtCode);
			holder.txtViewName = (TextView) convertView.findViewById(R.id.txtClient);
			holder.txtViewName.setPadding(50, 10, 100, 10);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtViewSubject.setText(Subject[position]);
		holder.txtViewSubject.setText(Subject[position]);
		
		// Status is parsed as an integer: 0 shows Pending, 1 Confirm and 2 Deleted. A non-numeric
		// value throws NumberFormatException, and any other number sets no text.
		if(Integer.parseInt(Status[position])==0)
		{
			holder.txtViewStatus.setText("Pending");
		}
		else if(Integer.parseInt(Status[position])==1)
		{
			holder.txtViewStatus.setText("Confirm");
		}
		else if(Integer.parseInt(Status[position])==2)
		{
			holder.txtViewStatus.setText("Deleted");
		}
		
		holder.txtViewCode.setText(Code[position]);
		holder.txtViewCode.setText(Code[position]);

		holder.txtViewName.setText(Name[position]);
		holder.txtViewName.setText(Name[position]);
		
		return convertView;
	}

	private class ViewHolder
	{
	
		TextView txtViewSubject,txtViewStatus,txtViewCode,txtViewName;
	}
	
}
