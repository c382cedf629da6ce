/*
 * Home screen shown after login. onCreate splits the stored fdetails value on "|" into two header
 * labels, warns when there is no network, and reads device details. The options menu opens the
 * other screens. Logout runs the inner AsyncCallWS, which sends a logout call with the login id,
 * user ID, IP and device text and then ends the local session in onPostExecute.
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
import android.widget.Button;
import android.widget.TextView;

import java.net.SocketException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapObject;

public class AdminHome extends Activity {
	SessionManager session;
	HashMap<String, String> user;
	TextView txtheader1, txtheader2;
	Button logout;
	ProgressDialog pDialog;
	Intent i;
	String strMobName, strMobVer, strIP;
	SoapObject Sobj;
	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	Integer Operation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userhome);
		session = new SessionManager(getApplicationContext());
		session.isLoggedIn();
		session.checkLogin();
		user = session.getUserDetails();
		txtheader1 = (TextView) findViewById(R.id.lblheader1);
		txtheader2 = (TextView) findViewById(R.id.lblheader2);
		
		// fdetails needs at least two "|"-separated parts, because nextToken throws when the
		// second is missing, as with "Main" alone; StringTokenizer skips empty parts, so "A||B"
		// still gives A and B.
		String strdetails = user.get("fdetails").toString();
		String delimiter = "|";
		
		StringTokenizer st = new StringTokenizer(strdetails, delimiter);
		String header1 = st.nextToken().trim();
		String header2 = st.nextToken().trim();
		
		txtheader1.setText(header1);
		txtheader2.setText(header2);
		
		cd = new ConnectionDetector(getApplicationContext());
		// Check for internet connection
		isInternetPresent = cd.isConnectingToInternet();
		// The dialog only offers the wireless settings screen, and the device lookup below still
		// runs.
		if (!isInternetPresent) {

			showAlertDialog(AdminHome.this,
					"No Internet Connection",
					"You don't have internet connection.", false);

		}
		
		// The IP and device text feed the logout call; if a lookup throws, the fields after it
		// stay null and are sent as the text null.
		try {
			strIP = DeviceInfo.getLocalIPAddress();
			strMobName = DeviceInfo.GetMobileDeviceName() + "-"
					+ DeviceInfo.GetMobileModal();
			strMobVer = DeviceInfo.GetMobileVersion();

		} catch (SocketException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * status only picks the icon; OK opens wireless settings whatever the message is.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog
				.setIcon(status ? R.drawable.info
						: R.drawable.wwnb);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.userhome_menu, menu);
		// Home and Done are hidden on this screen, and the other entries of the shared menu stay
		// visible.
		MenuItem about = menu.findItem(R.id.userhome);
		about.setVisible(false);
		MenuItem Done = menu.findItem(R.id.Done);
		Done.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of this first super call is dropped; only the default branch returns super's
		// answer.
		super.onOptionsItemSelected(item);
		boolean retval = true;

		switch (item.getItemId()) {
		case R.id.logout:
			// A fresh task is made each time because an AsyncTask instance runs only once.
			AsyncCallWS task = new AsyncCallWS();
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
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}

		return retval;
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String objstr = "";
				// The procedure name comes first, then lid, ID, IP and device text, joined with
				// "{{{".
				objstr = "EP_UserLogin_Update_ForLogout{{{";
				objstr = objstr + user.get("lid") + "{{{";
				objstr = objstr + user.get("ID") + "{{{";
				objstr = objstr + strIP + "{{{";
				objstr = objstr + strMobName + "(" + strMobVer + ")";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			return null;
		}

		@Override
        protected void onProgressUpdate(Void... values) {
        }

		@Override
		protected void onPostExecute(Void result) {
			// The dialog closes and the session ends whatever the server returned, since Sobj is
			// not read here.
			pDialog.dismiss();
			try {
				        session.logoutUser();
			} catch (Exception e) {
				// Shown only if logoutUser itself throws.
				alert.showAlertDialog(AdminHome.this, "Error",
						"Error occured in invoking webservice", false);
			}
		}

		@Override
		protected void onPreExecute() {
			// Showing progress dialog before sending http request
			pDialog = new ProgressDialog(AdminHome.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

	}

}
