/*
 * Shows five rating choices, each with an icon and a label, and sends the one the user taps to a
 * web service through LoginAuthentication.JAVACALL, together with the "TID" value from the
 * launching intent, the session user's ID and device details. Tapping a row and choosing logout
 * from the menu both run AsyncCallWS. The Operation field is set just before execute. It tells
 * doInBackground which request string to build and tells onPostExecute how to handle the reply.
 * The session map and device strings are filled in onCreate and read later by the background task.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Rating extends Activity {

	/**
	 * Reused for each menu navigation intent.
	 */
	Intent i;
	Bundle extras;
	/**
	 * 1 means a rating update and 2 means logout. It is written on the UI thread right before
	 * execute, then read by both doInBackground and onPostExecute.
	 */
	Integer Operation;
	HashMap<String, String> user;
	/**
	 * Reply of the last web call, written in doInBackground and read in onPostExecute.
	 */
	SoapObject Sobj;
	ProgressDialog pDialog;
	String strIP, strHost, strMobName, strMobVer;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;
	
	/**
	 * Rating value of the tapped row, copied from value[] in the click handler and appended to the
	 * request.
	 */
	int status;
	
	/**
	 * flags, images and value are parallel arrays indexed by row position, so they must keep the
	 * same length and order. The build loop uses flags.length to index all three. For example,
	 * index 0 is Excellent with value 0 and index 4 is Poor with value 4.
	 */
	String[] flags = { "Excellent", "Good", "Average", "Not Bad", "Poor" };

	int[] images = { R.drawable.emotion_excellent, R.drawable.emotion_good, R.drawable.emotion_avarage, R.drawable.emotion_notbad, R.drawable.emotion_poor };

	int[] value = { 0, 1, 2, 3, 4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_flag);

		session = new SessionManager(getApplicationContext());
		session.isLoggedIn();
		session.checkLogin();
		// The user map supplies "ID" for both requests and "lid" for logout.
		user = session.getUserDetails();
		
		// The intent extras are kept for later: both the menu handler and the background task read
		// "TID" with getInt, which yields 0 when the key is absent.
		extras = getIntent().getExtras();

		// If a SocketException is thrown, the remaining strings stay null and are concatenated
		// into requests as the text "null".
		try {
			strHost = DeviceInfo.getLocalHostName();
			strIP = DeviceInfo.getLocalIPAddress();
			strMobName = DeviceInfo.GetMobileDeviceName() + "-" + DeviceInfo.GetMobileModal();
			strMobVer = DeviceInfo.GetMobileVersion();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		
		// Builds one map per row. The drawable id is stored as text under "flag", which
		// SimpleAdapter can bind to an ImageView by parsing it as a resource id.
		List<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < flags.length; i++) {

			HashMap<String, String> hm = new HashMap<String, String>();

			hm.put("txt", flags[i]);

			hm.put("flag", Integer.toString(images[i]));

			hm.put("Value", Integer.toString(value[i]));

			alist.add(hm);
		}

		String[] from = { "flag", "txt", "value" };

		// SimpleAdapter binds only as many keys as there are target ids, so only "flag" goes to
		// the image and "txt" goes to the text.
		int[] to = { R.id.imageView1, R.id.textView1 };

		SimpleAdapter adpater = new SimpleAdapter(getBaseContext(), alist, R.layout.review_flag_item, from, to);

		ListView lv = (ListView) findViewById(R.id.listView1);

		lv.setAdapter(adpater);

		lv.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// arg2 is the row position, so tapping the second row (Good) sets status to 1.
				status = value[arg2];
				
				AsyncCallWS task = new AsyncCallWS();
				// Set after the task object is built but before execute, so the background thread
				// sees the rating operation.
				Operation = 1;
				task.execute();
			}
		});
		
		// The check runs after the list is wired. Without a connection a dialog is shown, but the
		// rows stay clickable.
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			// a dialog needs an activity context to be shown
			showAlertDialog(this, "No Internet Connection", "You don't have internet connection.", false);
		}
	}
	
	/**
	 * The status flag only chooses the icon. OK always opens the system wireless settings screen.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon((status) ? R.drawable.ic_warning_white_24dp : R.drawable.wwnb);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.userhome_menu, menu);

		MenuItem menuItem = menu.findItem(R.id.Done);
		// Hides the Done item from the shared menu on this screen.
		menuItem.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		Bundle b = new Bundle();
		b.putInt("TID", extras.getInt("TID"));;
		
		// The superclass handler runs once here for every item, and again in the default branch.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.logout:
			AsyncCallWS task = new AsyncCallWS();
			// Logout reuses the same task, with Operation 2 selecting the logout request.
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
		case R.id.ViewList:
			i = new Intent(getApplicationContext(), QueryList.class);
			startActivity(i);
			break;
		case R.id.userhome:
			i = new Intent(getApplicationContext(), AdminHome.class);
			startActivity(i);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {

			// TID from the launching intent identifies the record being rated.
			int Value = extras.getInt("TID");
			String objstr = "";
			if(Operation == 1)
			{
				// The request is a procedure name followed by fields separated by "{{{", in this
				// order: TID, rating, user ID, IP, device name with version in parentheses, and an
				// application tag. For example, TID 12 with Good tapped starts
				// "UT_TroubleShootingMaster_Update_ForReviewFlag{{{12{{{1{{{".
				objstr = "UT_TroubleShootingMaster_Update_ForReviewFlag" + "{{{";
				objstr = objstr + Value + "{{{";
				objstr = objstr + status + "{{{";
				objstr = objstr + user.get("ID") + "{{{";
				objstr = objstr + strIP + "{{{";
				objstr = objstr + strMobName + "(" + strMobVer + ")" + "{{{";
				objstr = objstr + "GiveRating(Android)";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			}
			else if(Operation == 2)
			{
				// The logout request carries the session's "lid" and "ID", then the IP and device
				// text.
				objstr = "EP_UserLogin_Update_ForLogout" + "{{{";
				objstr = objstr + user.get("lid") + "{{{";
				objstr = objstr + user.get("ID") + "{{{";
				objstr = objstr + strIP + "{{{";
				objstr = objstr + strMobName + "(" + strMobVer + ")";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog created in onPreExecute is closed before the reply is inspected.
			pDialog.dismiss();
			try {
				// For a rating reply, the first child's Column1 text is shown. For logout,
				// session.logoutUser runs only in the branch where Sobj is null.
				if (Sobj != null) {
					if(Operation == 1)
					{
						// A failed cast or a missing property is caught below and reported as a
						// webservice error.
						SoapObject oo = (SoapObject) Sobj.getProperty(0);
						AlertDialog.Builder Builder1 = new AlertDialog.Builder(Rating.this);
						Builder1.setTitle("Alert");
						Builder1.setMessage(oo.getProperty("Column1").toString());
						Builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Yes leads to QueryList after the rating message.
								Intent i = new Intent(getApplicationContext(), QueryList.class);
								startActivity(i);
							}
						});
						Builder1.show();
					}
				} else {
					if(Operation == 2)
					{
						session.logoutUser();
					}
				}
			} catch (Exception e) {
				alert.showAlertDialog(Rating.this, "Error", "Error occured in invoking webservice", false);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. It blocks interaction because the
			// dialog cannot be cancelled.
			pDialog = new ProgressDialog(Rating.this);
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
