/*
 * Shows a paged list of appointment inquiries fetched from a SOAP web service, and runs logout
 * through the same background task. onCreate checks login and connectivity, gathers device
 * details, then starts AsyncCallWS with Operation set to 1. Each Load More click advances
 * PageIndex and starts another task. The task reads the shared Operation field to choose which
 * request string to build and stores the reply in Sobj. onPostExecute then appends the parsed rows
 * both to the adapter's arrays and to the T arrays that the context menu reads. Operation and Sobj
 * are single fields shared by every task instance.
 */
package com.LorlaNo.SalonManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.ksoap2.serialization.SoapObject;

public class AppointmentList extends Activity {
	ProgressDialog pDialog;
	SessionManager session;
	HashMap<String, String> user ;
	/**
	 * Parallel arrays with one entry per row across all pages loaded so far, so index i in each
	 * refers to the same inquiry.
	 */
	String TID[],TRemarks[],TStatus[],TCode[],TName[],TDate[];
	ListView listView;
	/**
	 * 1 fetches a page of inquiries and 2 logs out; it is set just before each task runs and read
	 * in both doInBackground and onPostExecute.
	 */
	int Operation; 
	/**
	 * Rows requested per page, sent with PageIndex, which starts at 0 and only grows.
	 */
	static int PageSize=5;
	static boolean errored=false;
	int PageIndex=0;
	/**
	 * Reply of the last web call, written on the background thread and read in onPostExecute.
	 */
	SoapObject Sobj;
	AppointmentListAdapter lviewAdapter;
	  
	  ConnectionDetector cd;
	    AlertDialogManager alert = new AlertDialogManager();
	    
	    // flag for Internet connection status
	    Boolean isInternetPresent = false;
	     
	String strIP,strMobName,strMobVer;
 	/** Called when the activity is first created. */
	@Override	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_list);
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();
        session.checkLogin();
         user = session.getUserDetails();
	 	 cd = new ConnectionDetector(getApplicationContext());
  	   
  	    // Check if Internet present
  	    isInternetPresent = cd.isConnectingToInternet();
  	    // Only an alert is shown; execution continues, so the first request is still started.
  	    if (!isInternetPresent) {
  	        // Internet Connection is not present
  	        showAlertDialog(AppointmentList.this, "No Internet Connection",
  	                "You don't have internet connection.", false);
         }
  	    // If a SocketException escapes, strIP, strMobName and strMobVer stay null, and string
  	    // concatenation in the logout request turns each into the text "null".
  	    try {
        	strIP= DeviceInfo.getLocalIPAddress();
        	 
        	strMobName=DeviceInfo.GetMobileDeviceName()+"-"+DeviceInfo.GetMobileModal();
        	strMobVer=DeviceInfo.GetMobileVersion();
		} catch (SocketException e2) { 
			e2.printStackTrace();
		}
	 
	    listView = (ListView) findViewById(R.id.ListView1);	 
	     registerForContextMenu(listView);	 
	    LayoutInflater inflater = getLayoutInflater();
	    // The header is inflated against the list without being attached; adding it shifts every
	    // row position by one, which onContextItemSelected subtracts.
	    ViewGroup header = (ViewGroup)inflater.inflate(R.layout.query_list_header, listView, false);
	    listView.addHeaderView(header, null, false);	       	 
	     // Built with the arrays still null; rows appear only once onPostExecute appends a page
	     // and sets this adapter on the list.
	     lviewAdapter = new AppointmentListAdapter(AppointmentList.this,TID,TRemarks,TStatus,TCode,TName,TDate);		
			AsyncCallWS task1 = new AsyncCallWS();
			Operation=1;
			task1.execute();	
			Button btnLoadMore = new Button(this);
		    btnLoadMore.setText("Load More");
		    listView.addFooterView(btnLoadMore);
		 
		    btnLoadMore.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	 // The page number is advanced before the request so the server returns the rows
		    	 // after those already shown.
		    	 PageIndex+=1;
		    	  AsyncCallWS task2 = new AsyncCallWS();
					Operation=1;
		    	  task2.execute();		 
		      }
		    });
	}
	/**
	 * Whatever the message, the OK button opens the wireless settings screen; status only picks
	 * the icon, true giving the warning icon.
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        // Setting Dialog Title
        alertDialog.setTitle(title);
 
        // Setting Dialog Message
        alertDialog.setMessage(message);
         
        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.ic_warning_white_24dp: R.drawable.wwnb);
 
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
 
        // Showing Alert Message
        alertDialog.show();
    }
	
    Intent i;
 		public void onCreateContextMenu(ContextMenu menu, View v,
 			ContextMenu.ContextMenuInfo menuinfo)
 		{
 		
 		}
 		@Override
 		public boolean onContextItemSelected(MenuItem item) {
 			AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
 			// list positions are offset by the header row
 			int ID=ainfo.position-1;	 			
 		 	Bundle dataBundle = new Bundle();
 		 	// TID holds IDs as strings from the service, so a non-numeric one makes parseInt throw
 		 	// NumberFormatException here.
 		 	dataBundle.putInt("TID", Integer.parseInt(TID[ID]));
 		 	
 			// Item IDs 0 to 3 open the view, rating, feedback and reply screens with the same TID
 			// bundle; other IDs do nothing, and false is returned in every case.
 			switch (item.getItemId()) 
 			{
 			case 0:
 			{
 				Intent intent=new Intent(getApplicationContext(), ViewQuery.class);
 				intent.putExtras(dataBundle);
 				startActivity(intent);
 				break;
 			}
 			case 1:
 			{
 				Intent intent=new Intent(getApplicationContext(), Rating.class);
 				intent.putExtras(dataBundle);
   				startActivity(intent);
 				break;
 			}
 			case 2:
 			{
 				Intent intent=new Intent(getApplicationContext(), FeedBack.class);
 				intent.putExtras(dataBundle);
				startActivity(intent);
 				break;
 			}
 			case 3:
 			{
 				Intent intent=new Intent(getApplicationContext(), ReplayToQuery.class);
 				intent.putExtras(dataBundle);
				startActivity(intent);
 				break;
 			}
 			}			 
 			return false;
 		}
 		
 		
 		public boolean onCreateOptionsMenu(Menu menu) {
 			// Inflate the menu; this adds items to the action bar if it is present.
 			getMenuInflater().inflate(R.menu.userhome_menu, menu);
 			// The shared menu resource contains this screen's own entry and Done, so both are
 			// hidden here.
 			MenuItem m=menu.findItem(R.id.AppointmentList);			
 			m.setVisible(false);
 			MenuItem Done=menu.findItem(R.id.Done);			
 			Done.setVisible(false);
 			return true;
 		}
 	 
 	 
 		@Override
 		public boolean onOptionsItemSelected( MenuItem item ) {
 			// The superclass result is discarded here and used only in the default branch.
 			super.onOptionsItemSelected( item );
 			boolean result = true;
 				
 			switch ( item.getItemId() ) {
 				case R.id.logout:
 					
 					// Logout reuses the task with Operation 2, which sends login, user and device
 					// details.
 					AsyncCallWS task = new AsyncCallWS();
 					Operation=2;
 					task.execute();	
 					 
 					break;
 				 case R.id.Appointment:
			      		 i=new Intent(getApplicationContext(), AppointmentBackEnd.class);
			      		startActivity(i);
			      		break;
 				 case R.id.AddQuery:
			      		 i=new Intent(getApplicationContext(), AddNewQuery.class);
			      		startActivity(i);
			      		break;
			      		 case R.id.ViewList:
			      		 i=new Intent(getApplicationContext(), QueryList.class);
			      		startActivity(i);
			      		break;
			      	case R.id.userhome:
			      		 i=new Intent(getApplicationContext(), AdminHome.class);
			      		startActivity(i);
			      		break;
 				 default:
 					result = super.onOptionsItemSelected( item );
 				break;
 			}
 	
 			return result;
 	}
 	
 	

	
	/**
	 * Each instance makes one web call off the UI thread behind a blocking progress dialog;
	 * arguments to execute are ignored, and the request is built from activity fields.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {

		
		@Override
		protected Void doInBackground(String... params) {	
			String ClientReferenceID = null;
			String objstr ;
			if(Operation==1)
			{
		 		// Only type-3 users send their own reference; all others send the text "null".
		 		// Example: with PageSize 5 and PageIndex 0 the request is
		 		// "MK_FrontEndInquiryMaster_Select_ForClient_Android{{{null{{{5{{{0{{{null".
		 		if(Integer.parseInt(user.get("type").toString())==3)
	      		{
					ClientReferenceID=user.get("ref");
	      		}
				else
				{
					ClientReferenceID="null";
				}
				objstr="MK_FrontEndInquiryMaster_Select_ForClient_Android"+"{{{";
				objstr+=(null)+"{{{";	
				objstr+=(PageSize)+"{{{";
				objstr+=(PageIndex)+"{{{";
				objstr+=ClientReferenceID;
				Sobj=	LoginAuthentication.JAVACALL(objstr, "JAVAcall");
				 }
			else if(Operation==2)
			{
				// Fields are login ID, user ID, IP and "name(version)", separated by "{{{" as in
				// the list request.
				objstr="EP_UserLogin_Update_ForLogout"+"{{{";
				objstr+=user.get("lid")+"{{{";	
				objstr+=user.get("ID")+"{{{";
				objstr+=strIP+"{{{";
				objstr+=strMobName+"("+strMobVer+")";
				Sobj=	LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			}
			 
			
 
			return null;
		}
		
		@Override
		protected void onPreExecute() {
		    pDialog = new ProgressDialog(AppointmentList.this);
		    pDialog.setMessage("Please wait..");
		    pDialog.setIndeterminate(true);			    
		    // Not cancelable, so the user waits until onPostExecute dismisses it.
		    pDialog.setCancelable(false);
		    pDialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			try
			{	
				if(Sobj!=null)
				{
					   if(Operation==1)
					   {
							 
							// Each child property of the reply is one row, so these arrays hold
							// only the page just received.
							TID= new String[Sobj.getPropertyCount()];
							TRemarks= new String[Sobj.getPropertyCount()];
							TStatus= new String[Sobj.getPropertyCount()];
							TCode= new String[Sobj.getPropertyCount()];
							TName= new String[Sobj.getPropertyCount()];
							TDate= new String[Sobj.getPropertyCount()];
				   
					      for (int i = 0; i < Sobj.getPropertyCount(); i++) 
						   {		
								SoapObject soapObject = (SoapObject)Sobj.getProperty(i); 
						 		TID[i]=soapObject.getProperty("FrontEndInquiryMasterID").toString();				 		
						 		TRemarks[i]=soapObject.getProperty("Remarks").toString();				 		
						 		TStatus[i]=soapObject.getProperty("StatusFlag").toString();				 		
						 		TCode[i]=soapObject.getProperty("FICode").toString();				 		
						 		TName[i]=soapObject.getProperty("ClientName").toString();				 		
						 		TDate[i]=soapObject.getProperty("AppointmentDate1").toString();
						   }
						  // Load More adds the new page to the rows already shown
						  lviewAdapter.ID=TID=ArrayUtils.addAll(lviewAdapter.ID, TID);
						  lviewAdapter.Remarks=TRemarks=ArrayUtils.addAll(lviewAdapter.Remarks, TRemarks);
						  lviewAdapter.Status=TStatus=ArrayUtils.addAll(lviewAdapter.Status, TStatus);
						  lviewAdapter.Code=TCode=ArrayUtils.addAll(lviewAdapter.Code, TCode);
						  lviewAdapter.Name=TName=ArrayUtils.addAll(lviewAdapter.Name, TName);
						  lviewAdapter.Date=TDate=ArrayUtils.addAll(lviewAdapter.Date, TDate);
						
						  // Setting the adapter again makes the list redraw from the combined
						  // arrays.
						  listView.setAdapter(lviewAdapter);
					
					   }
				}
				else if(Operation==2)
				{
					session.logoutUser();
				}
	
			}
			catch(Exception ex)
			{
				// Any exception while parsing, such as a missing property or a child that is not a
				// SoapObject, is shown as an error dialog with its message.
				alert.showAlertDialog(AppointmentList.this, "Error", ex.getMessage(), false);
				
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) {}
	}
 
}
