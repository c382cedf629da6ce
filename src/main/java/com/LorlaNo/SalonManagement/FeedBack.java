/*
 * Lets the user write a review for the record whose TID came in with the launching intent and send
 * it, or log out, through LoginAuthentication.JAVACALL. onCreate loads the session's user map, the
 * intent extras and the device details once, and the menu handler and background task read them
 * later. The menu handler sets the shared Operation field and then starts AsyncCallWS. The
 * background step and onPostExecute both branch on that field. The result comes back through the
 * Sobj field, which doInBackground writes and onPostExecute reads.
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
import android.widget.TextView;

import java.net.SocketException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class FeedBack extends Activity {

	AlertDialogManager alert = new AlertDialogManager();
	Intent i;
	SessionManager session;
	// Progress Dialog
	ProgressDialog pDialog;
	// Connection detector class
	ConnectionDetector cd;
	// flag for Internet connection status
	Boolean isInternetPresent = false;
	HashMap<String, String> user;
	Bundle extras;
	TextView txtReview;
	SoapObject Sobj;
	/**
	 * strMobName joins device name and model with a hyphen. If DeviceInfo throws, any field not
	 * yet assigned stays null, and string concatenation later writes it as the text "null".
	 */
	String strReview, strHost, strIP, strMobName, strMobVer;
	/**
	 * 1 means save the review and 2 means log out. It must be set before execute(), because both
	 * task methods read it.
	 */
	Integer Operation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);

		session = new SessionManager(getApplicationContext());
		session.isLoggedIn();
		session.checkLogin();
		// get user data from session
		user = session.getUserDetails();
		// creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());
		// getting connection status
		isInternetPresent = cd.isConnectingToInternet();
		// check for Internet status
		if (!isInternetPresent) {
			// Internet Connection is not present
			showAlertDialog(this,
					"No Internet Connection",
					"You don't have internet connection.", false);
		}

		// Both the menu handler and the review request read the TID key from this bundle, so the
		// starting intent must carry extras. Bundle.getInt gives 0 when the key is absent.
		extras = getIntent().getExtras();
		txtReview = (TextView) findViewById(R.id.editText3);
		try {
			strHost = DeviceInfo.getLocalHostName();
			strIP = DeviceInfo.getLocalIPAddress();
			strMobName = DeviceInfo.GetMobileDeviceName() + "-"
					+ DeviceInfo.GetMobileModal();
			strMobVer = DeviceInfo.GetMobileVersion();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Whatever title or message is passed, OK always opens the system wireless settings. status
	 * picks the icon: true gives the warning drawable, false the other one.
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Icon to Dialog
		alertDialog
				.setIcon((status) ? R.drawable.ic_warning_white_24dp
						: R.drawable.wwnb);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));

			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.userhome_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// cmd starts true, so every handled item reports the event as consumed. Only the default
		// case asks the superclass.
		boolean cmd = true;
		Bundle b = new Bundle();
		b.putInt("TID", extras.getInt("TID"));
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.Done: // Done Button action
			// An empty review shows a prompt, and break leaves before any request is built, so
			// nothing is sent.
			if (txtReview.getText().length() == 0
					|| txtReview.getText().toString() == "") {
				alert.showAlertDialog(this, "Review",
						"Please Enter Description", false);
				break;
			}
			strReview = txtReview.getText().toString();
			AsyncCallWS task1 = new AsyncCallWS();
			// Operation is set before execute(), because onPreExecute and doInBackground only run
			// once the task is executed.
			Operation = 1;
			task1.execute();
			break;
		case R.id.logout:
			// Logout uses the same task. The session itself is cleared only in onPostExecute.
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
		case R.id.ViewList:
			i = new Intent(getApplicationContext(), QueryList.class);
			startActivity(i);
			break;
		case R.id.userhome:
			i = new Intent(getApplicationContext(), AdminHome.class);
			startActivity(i);
			break;
		default:
			cmd = super.onOptionsItemSelected(item);
		}
		return cmd;
	}

	/**
	 * onPreExecute shows a blocking progress dialog on the UI thread. doInBackground builds a
	 * "{{{"-separated request and calls the service. onPostExecute closes the dialog and acts on
	 * Sobj.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String objstr = "";
			if (Operation == 1) {
				// call WS to save the review description
				int Value = extras.getInt("TID");
				// The request is the method name followed by fields joined with "{{{". For
				// example, TID 12, review "Good" and user ID 5 give
				// "…ForReviewDescription{{{12{{{Good{{{5{{{IP{{{name-model(ver){{{GiveReview(Android)".
				objstr = "UT_TroubleShootingMaster_Update_ForReviewDescription{{{";
				objstr += Value + "{{{";
				objstr += strReview + "{{{";
				objstr += user.get("ID") + "{{{";
				objstr += strIP + "{{{";
				objstr += strMobName + "(" + strMobVer + ")" + "{{{";
				objstr += "GiveReview(Android)";
				// JAVACALL returns null on any failure, and the review branch of onPostExecute
				// then shows nothing.
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");

			} else if (Operation == 2) {
				// Call WS for Logout.
				objstr = "EP_UserLogin_Update_ForLogout{{{";
				// The fields are login id, user ID, IP and device with version. Unlike the review
				// request, there is no trailing tag.
				objstr += user.get("lid") + "{{{";
				objstr += user.get("ID") + "{{{";
				objstr += strIP + "{{{";
				objstr += strMobName + "(" + strMobVer + ")";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			}

			// There is no return value. onPostExecute reads the response from the Sobj field.
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Start Progress Dialog (Message)
			pDialog = new ProgressDialog(FeedBack.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			// Close Progress Dialog
			pDialog.dismiss();
			try {
				if (Sobj != null) {
					if (Operation == 1) {
						// The service's message is read from the first row's Column1. Choosing Yes
						// opens QueryList.
						SoapObject oo = (SoapObject) Sobj.getProperty(0);
						android.app.AlertDialog.Builder Builder1 = new android.app.AlertDialog.Builder(
								FeedBack.this);
						Builder1.setTitle("Alert");
						Builder1.setMessage(oo.getProperty("Column1")
								.toString());
						Builder1.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent i = new Intent(
												getApplicationContext(),
												QueryList.class);
										startActivity(i);
									}
								});
						Builder1.show();
					}
				} else {
					// session.logoutUser runs only when JAVACALL returned null. A non-null logout
					// response takes no action here.
					if (Operation == 2) {
						session.logoutUser();
					}
				}
			} catch (Exception e) {
				// Any exception thrown while reading the response ends here, for example a
				// property that is not a SoapObject. A generic error dialog is shown.
				alert.showAlertDialog(FeedBack.this, "Error",
						"Error occured in invoking webservice", false);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
}
