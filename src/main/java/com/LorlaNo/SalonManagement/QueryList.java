/*
 * Shows a paged list of troubleshooting queries fetched from a SOAP service and lets the user act
 * on each row. onCreate sets up the session, the list with a header and a Load More footer, and
 * starts an AsyncCallWS for page 0. Each footer press raises PageIndex and starts another task.
 * The shared Operation field tells the task what to send: 1 fetches a page, and 2 (from the logout
 * menu item) records a logout. The task stores the reply in Sobj, and onPostExecute turns it into
 * row arrays that are appended to the adapter's arrays, which the context menu then indexes.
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

public class QueryList extends Activity {
	
	SessionManager session;
	Intent i;
	HashMap<String, String> user;
	Bundle extras;
	/**
	 * Read by AsyncCallWS in both doInBackground and onPostExecute, so it must be set before
	 * execute is called.
	 */
	int Operation;
	static boolean errored = false;
	/**
	 * Parallel column arrays where index i of each holds the same row. After each load they hold
	 * every row shown so far, in list order.
	 */
	String[] TID, TSubject,TStatus,TCode,TName;
	ListView obj;
	/**
	 * Reply of the last service call. It is written on the background thread and read in
	 * onPostExecute.
	 */
	SoapObject Sobj;
	ProgressDialog pDialog;
	// Paging
	static int PageSize = 5;
	/**
	 * Zero-based page number sent to the service. Only the Load More button advances it.
	 */
	int PageIndex = 0;
	TroubleShootingListAdapter lviewAdapter;
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	String strIP,strMobName, strMobVer;
	ConnectionDetector cd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_list);
		session = new SessionManager(getApplicationContext());
		session.isLoggedIn();
		session.checkLogin();
		user = session.getUserDetails();
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			showAlertDialog(QueryList.this, "No Internet Connection","You don't have internet connection.", false);
		}
		try {
			strIP = DeviceInfo.getLocalIPAddress();
			strMobName = DeviceInfo.GetMobileDeviceName() + "-" + DeviceInfo.GetMobileModal();
			strMobVer = DeviceInfo.GetMobileVersion();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		
		obj = (ListView) findViewById(R.id.ListView1);
		registerForContextMenu(obj);
		//Creating the instance of LayoutInflater  
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.query_list_header, obj, false);
		obj.addHeaderView(header, null, false);
		
		// The arrays are still null here. ArrayUtils.addAll returns a copy of the second array
		// when the first is null, so the first page becomes the adapter's initial data.
		lviewAdapter = new TroubleShootingListAdapter(
				QueryList.this, TID,TSubject,TStatus,TCode,TName);
		AsyncCallWS task1 = new AsyncCallWS();
		// Set before execute because the task reads it when it runs.
		Operation = 1;
		task1.execute();
		
		Button btnLoadMore = new Button(this);
		btnLoadMore.setText("Load More");
		obj.addFooterView(btnLoadMore);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each press asks for the next page of PageSize rows. onPostExecute adds that page
				// to the rows already shown.
				PageIndex = PageIndex + 1;
				AsyncCallWS task = new AsyncCallWS();
				Operation = 1;
				task.execute();
			}
		});
		
	}
	
	/**
	 * The OK button opens wireless settings whatever the title or message; status only picks the
	 * icon.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon((status) ? R.drawable.ic_warning_white_24dp
				: R.drawable.wwnb);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		alertDialog.show();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuinfo) {
		AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo) menuinfo;
		// Position 0 is the header view added in onCreate, so the row at position 1 maps to array
		// index 0.
		int stat = ainfo.position - 1;
		int s1 = Integer.parseInt(TStatus[stat]);
		String code = TCode[stat];
		menu.setHeaderTitle("Option For " + code);
		menu.add(0, 0, 1,"View").setIcon(R.drawable.ic_mode_edit_white_24dp);
		// Rating and FeedBack appear only for rows whose StatusFlag is 1. Replay depends on the
		// logged-in user's type being 0, 1 or 2.
		if(s1 == 1){
			menu.add(0, 1, 1,"Rating");
			menu.add(0, 2, 1,"FeedBack");
		}
		int utype= Integer.parseInt(user.get("type"));
		if (utype == 0 || utype == 1 || utype == 2){
		    menu.add(0,3,1,"Replay");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int ID = ainfo.position - 1;
		Bundle dataBundle;
		dataBundle = new Bundle();
		// Each target activity receives the row's id as an int under "TID", so the id string must
		// parse as an integer.
		dataBundle.putInt("TID", Integer.parseInt(TID[ID]));
		Intent intent;
		switch (item.getItemId()) {
		case 0:
			intent = new Intent(getApplicationContext(), ViewQuery.class);
			intent.putExtras(dataBundle);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(getApplicationContext(), Rating.class);
			intent.putExtras(dataBundle);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(getApplicationContext(), FeedBack.class);
			intent.putExtras(dataBundle);
			startActivity(intent);
			break;
		case 3: 
			intent =new Intent(getApplicationContext(), ReplayToQuery.class);
			intent.putExtras(dataBundle);
			startActivity(intent);
			break;
		default:
			break;
		}
		
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.userhome_menu, menu);
		MenuItem m = menu.findItem(R.id.ViewList);
		// The ViewList and Done items of the shared menu are hidden on this screen.
		m.setVisible(false);
		MenuItem Done = menu.findItem(R.id.Done);
		Done.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; unhandled ones return the superclass result from the default
		// branch.
		boolean b = true;
		super.onOptionsItemSelected(item);
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.logout:
			AsyncCallWS task = new AsyncCallWS();
			Operation = 2;
			task.execute();
			break;
		case R.id.Appointment:
			i = new Intent(getApplicationContext(), AppointmentBackEnd.class);
			startActivity(i);
			break;
		case R.id.AppointmentList:
			i = new Intent(getApplicationContext(), AppointmentList.class);
			startActivity(i);
			break;
		case R.id.AddQuery:
			i = new Intent(getApplicationContext(), AddNewQuery.class);
			startActivity(i);
			break;
		case R.id.userhome:
			i = new Intent(getApplicationContext(), AdminHome.class);
			startActivity(i);
			break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String Value, objstr;

			if (Operation == 1) {
				// A user of type 3 sends their own ID as the filter; every other type sends the
				// literal text "null".
				if (Integer.parseInt(user.get("type").toString()) == 3) {
					Value = user.get("ID");
				} else {
					Value = "null";
				}
				// With PageSize 5 and PageIndex 2, this becomes
				// UT_TroubleShootingMaster_Select_ForGrid_Android{{{null{{{5{{{2{{{-1{{{ followed
				// by Value, with fields separated by {{{.
				objstr = "UT_TroubleShootingMaster_Select_ForGrid_Android{{{null{{{" + PageSize
						+ "{{{" + PageIndex + "{{{-1{{{" + Value;
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			} 
			else if( Operation == 2){
				// If DeviceInfo threw in onCreate, strIP and the device strings stay null and are
				// sent as the text "null".
				objstr = "EP_UserLogin_Update_ForLogout{{{";
				objstr += user.get("lid") + "{{{";
				objstr += user.get("ID") + "{{{";
				objstr += strIP + "{{{";
				objstr += strMobName + "(" + strMobVer + ")";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the dialog shown by onPreExecute before the reply is handled.
			pDialog.dismiss();
			try {
				if (Sobj != null) {
					if (Operation == 1) {
						// Each child of Sobj is one row, and its named properties fill index i of
						// the five arrays.
						TID = new String[Sobj.getPropertyCount()];
						TSubject = new String[Sobj.getPropertyCount()];
						TStatus = new String[Sobj.getPropertyCount()];
						TCode = new String[Sobj.getPropertyCount()];
						TName = new String[Sobj.getPropertyCount()];
						for (int i = 0; i < Sobj.getPropertyCount(); i++) {
							SoapObject oo = (SoapObject) Sobj.getProperty(i);
							TID[i] = oo.getProperty("TroubleShootingMasterID").toString();
							TSubject[i] = oo.getProperty("Subject").toString();
							TStatus[i] = oo.getProperty("StatusFlag").toString();
							TCode[i] = oo.getProperty("Code").toString();
							TName[i] = oo.getProperty("Name").toString();
						}
						// The new page is added to the rows already shown.
						lviewAdapter.ID = TID = ArrayUtils.addAll(lviewAdapter.ID, TID);
						lviewAdapter.Subject = TSubject = ArrayUtils.addAll(lviewAdapter.Subject, TSubject);
						lviewAdapter.Status = TStatus = ArrayUtils.addAll(lviewAdapter.Status, TStatus);
						lviewAdapter.Code = TCode = ArrayUtils.addAll(lviewAdapter.Code, TCode);
						lviewAdapter.Name = TName = ArrayUtils.addAll(lviewAdapter.Name, TName);
						// Setting the adapter again makes the list redraw with the longer arrays.
						obj.setAdapter(lviewAdapter);
					}
				} else {
					// A logout ends the session only when the service returned null.
					if (Operation == 2) {
						session.logoutUser();
					}
				}
			} catch (Exception e) {
				alert.showAlertDialog(QueryList.this, "Error",
						e.getMessage(), false);
			}
		}

		@Override
		protected void onPreExecute() {
			// Made non-cancelable so the user cannot act until onPostExecute dismisses it.
			pDialog = new ProgressDialog(QueryList.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
}
