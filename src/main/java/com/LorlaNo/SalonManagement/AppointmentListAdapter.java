/*
 * Supplies the appointment list rows from six parallel string arrays that the activity replaces
 * after each page load. getCount follows ID, so the other five arrays must be at least as long.
 * Each row view is inflated once, and its TextViews are cached in a ViewHolder tag for reuse.
 */
package com.LorlaNo.SalonManagement;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AppointmentListAdapter extends  BaseAdapter {
	Activity context;
	String ID[],Remarks[],Status[],Code[],Name[],Date[];
	public AppointmentListAdapter(Activity context,String ID[],String Remarks[],String Status[],
			String Code[],String Name[],String Date[]) {
		super();		
		this.context=context;	
		this.ID=ID;
		this.Remarks=Remarks;
		this.Status=Status;
		this.Code=Code;
		this.Name=Name;
		this.Date=Date;
	}


	@Override
	public int getCount() {
		// ID must be non-null before the adapter is attached; the activity attaches it only after
		// the first page fills the arrays.
		return ID.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as the item, since row data is read straight from the arrays
		// by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView= convertView;		
		LayoutInflater inflater=context.getLayoutInflater();	
		ViewHolder viewHolder=null;
			
	      // Only new views are inflated and padded; recycled ones already carry their ViewHolder
	      // in the tag.
	      if(convertView==null)
	    {
		
	      rowView=inflater.inflate(R.layout.appointment_listitem_row, null);
		viewHolder=new ViewHolder();			     
		viewHolder.txtViewRemarks=(TextView)rowView.findViewById(R.id.FIRemarks); 
		viewHolder.txtViewRemarks.setPadding(50, 10, 100, 10);
		viewHolder.txtDate=(TextView)rowView.findViewById(R.id.FIAppointmentDate); 
		viewHolder.txtDate.setPadding(50, 10, 100, 10);
		viewHolder.txtViewStatus=(TextView)rowView.findViewById(R.id.FIStatus); 		
		viewHolder.txtViewCode=(TextView)rowView.findViewById(R.id.FICode); 
		viewHolder.txtViewName=(TextView)rowView.findViewById(R.id.FIClient);  
		viewHolder.txtViewName.setPadding(50, 10, 100, 10);
		rowView.setTag(viewHolder);
	    }
	    else
	    {
	    	viewHolder=(ViewHolder) rowView.getTag();
	    }
		    
 		viewHolder.txtViewRemarks.setText(Remarks[position]);
		viewHolder.txtViewRemarks.setText(Remarks[position]);
		viewHolder.txtDate.setText(Date[position]);
		viewHolder.txtDate.setText(Date[position]);

		// Status 0, 1 and 2 show Pending, Confirm and Deleted. Any other number leaves the text
		// from the recycled row, and non-numeric text throws NumberFormatException.
		if(Integer.parseInt(Status[position])==0)
		{
			viewHolder.txtViewStatus.setText("Pending");
		}
		else if(Integer.parseInt(Status[position])==1)
		{
			viewHolder.txtViewStatus.setText("Confirm");
		}	
		else if(Integer.parseInt(Status[position])==2)
		{
			viewHolder.txtViewStatus.setText("Deleted");
		}	
	
		viewHolder.txtViewCode.setText(Code[position]);
		viewHolder.txtViewCode.setText(Code[position]);
		
		viewHolder.txtViewName.setText(Name[position]);
		viewHolder.txtViewName.setText(Name[position]);
		 
		return rowView;
	} 
 	 
	/**
	 * Caches a row's five TextViews so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder
	{
		TextView txtViewRemarks,txtViewStatus,txtViewCode,txtViewName,txtDate;
	}
}
