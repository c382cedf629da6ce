/*
 * Shows the login form and, once connectivity is confirmed, sends the entered user name and
 * password with device details to the web service. A non-null result is read as seven rows: the
 * user, the current login, then five user-type rows. These are stored through
 * session.createLoginSession, and AdminHome is opened. A null result shows the authorised-use
 * warning and clears both fields. Views are found through the host activity in onActivityCreated,
 * after onCreateView has inflated the layout. The credentials and device fields are shared with
 * the background task.
 */
package com.LorlaNo.SalonManagement;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.net.SocketException;

import org.ksoap2.serialization.SoapObject;

public class Login extends Fragment {
	TextView userNameET, passWordET;
	Button b;
	/**
	 * These five texts are joined in order into the message shown after a rejected login, under
	 * msgTitel.
	 */
	String msg1 = "The data held on these systems is private property. Access to the data is only available for authorized users.\n\n";
	String msg2 = "Unauthorized entry contravenes the Information Technology (Amendment) Act, 2008 & may incur criminal penalties as well as damages.\n\n";
	String msg3 = "This site is tracing all the malicious activities. Any kind of criminal use of these services are punishable under cyber laws of India.\n\n";
	String msg4 = "Do not attempt to login to these services unless you are an authorized user. \n\n";
	String msg5 = "If you have forgotten your password, then please contact system administrator. \n\n";
	String msgTitel = "The Services Accessible From This Page Are For Authorized Users Only.";
	Integer results;
	Intent i;
	String editTextUsername;
	String editTextPassword;
	SessionManager session;
	AlertDialogManager alert = new AlertDialogManager();
	// Progress Dialog
	ProgressDialog pDialog;
	// Connection detector class
	ConnectionDetector cd;
	// flag for Internet connection status
	Boolean isInternetPresent = false;

	// Android Device Information
	String strHost, strIP, strBrowser, strMobName, strBrowver, strMobVer;
	SoapObject Sobj;
	String Status;

	Bundle extras;

	/**
	 * This runs after onCreateView, so findViewById on the activity can reach the inflated login
	 * views.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A transparent drawable replaces the action bar icon, which effectively hides it.
		getActivity().getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		// Session Manager

		session = new SessionManager(getActivity().getApplicationContext());
		session.isLoggedIn();
		// EditText
		userNameET = (TextView) (getActivity().findViewById(R.id.editUserName));
		passWordET = (TextView) (getActivity().findViewById(R.id.editPassword));
		b = (Button) (getActivity().findViewById(R.id.btnLogin));
		// creating connection detector class instance
		cd = new ConnectionDetector(getActivity().getApplicationContext());
		// getting connection status
		isInternetPresent = cd.isConnectingToInternet();
		// check for Internet status
		if (!isInternetPresent) {
			// Internet Connection is not present
			showAlertDialog(getActivity(),
					"No Internet Connection",
					"You don't have internet connection.", false);
		} else {
			// Device details are gathered, and the click listener attached, only when a connection
			// is found. Offline, the login button has no handler.
			try {
				strHost = DeviceInfo.getLocalHostName();
				strIP = DeviceInfo.getLocalIPAddress();
				strMobName = DeviceInfo.GetMobileDeviceName() + "-"
						+ DeviceInfo.GetMobileModal();
				strMobVer = DeviceInfo.GetMobileVersion();
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
			// Login button Click Event
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The user name is checked first, then the password. Each failure shows a
					// dialog and returns before any request.
					if (userNameET.getText().length() == 0
							|| userNameET.getText().toString() == "") {
						alert.showAlertDialog(getActivity(), "Login",
								"Enter User Name!", false);
						return;
					}
					// validating password
					if (passWordET.getText().length() == 0
							|| passWordET.getText().toString() == "") {
						alert.showAlertDialog(getActivity(), "Login",
								"Enter Password!", false);
						return;
					}
					// The credentials are copied into fields because doInBackground reads them
					// from the fragment, not from the views.
					editTextUsername = userNameET.getText().toString();
					editTextPassword = passWordET.getText().toString();
					AsyncCallWS task = new AsyncCallWS();
					// call WS to Authenticate Registered Users
					task.execute();
				}
			});
		}
	}

	/**
	 * As in FeedBack, OK always opens the wireless settings, and status only chooses the icon.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is not attached to the container here (false). The framework adds the returned
		// root itself.
		View rootView = inflater.inflate(R.layout.login, container, false);
		return rootView;
	}

	// Async task to fetch & add details in server
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// The fields are user name, password, IP twice, device name-model and version, joined
			// with "{{{". For example, "u1"/"pw" gives
			// "…Android{{{u1{{{pw{{{IP{{{IP{{{name-model{{{ver".
			String objstr = "EP_UserMaster_Select_UserName_Android{{{"
					+ editTextUsername + "{{{" + editTextPassword + "{{{"
					+ strIP + "{{{" + strIP + "{{{" + strMobName + "{{{"
					+ strMobVer;
			// A null return covers both a failed call and an empty answer. onPostExecute treats
			// either as a rejected login.
			Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Start Progress Dialog (Message)
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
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
					// Email and site ID fall back to "0" when the service omits them or sends them
					// empty.
					String em = "0", sid = "0";
					// Data set1 :Getting details of Current user
					SoapObject oo = (SoapObject) Sobj.getProperty(0);
					String id = oo.getProperty("UserMasterID").toString();
					String type = oo.getProperty("UserType").toString();
					String FDetail = oo.getProperty("UserNameWithUserType")
							.toString();
					if (oo.getProperty("Email") != null
							&& !oo.getProperty("Email").toString().equals("")) {
						em = oo.getProperty("Email").toString();
					}
					if (oo.getProperty("SiteID") != null
							&& !oo.getProperty("SiteID").toString().equals("")) {
						sid = oo.getProperty("SiteID").toString();
					}
					String RefID = oo.getProperty("UserReferenceID").toString();
					// Data set 2: Getting Current Login details of current user
					SoapObject oo1 = (SoapObject) Sobj.getProperty(1);
					String LoginID = oo1.getProperty("UserLoginID").toString();
					// Data set3: Getting details of User Type Masters
					// 1)Admin
					SoapObject o1 = (SoapObject) Sobj.getProperty(2);
					String UTAdm = o1.getProperty("UserTypeMasterID")
							.toString();
					String FTAdm = o1.getProperty("FixUserFlag").toString();
					// 2)Employees
					SoapObject o2 = (SoapObject) Sobj.getProperty(3);
					String UTEmp = o2.getProperty("UserTypeMasterID")
							.toString();
					String FTEmp = o2.getProperty("FixUserFlag").toString();
					// 3)Customer
					SoapObject o3 = (SoapObject) Sobj.getProperty(4);
					String UTClinet = o3.getProperty("UserTypeMasterID")
							.toString();
					String FTClient = o3.getProperty("FixUserFlag").toString();
					// 4)Medical
					SoapObject o4 = (SoapObject) Sobj.getProperty(5);
					String UTMed = o4.getProperty("UserTypeMasterID")
							.toString();
					String FTMed = o4.getProperty("FixUserFlag").toString();
					// 5)Supplier
					SoapObject o5 = (SoapObject) Sobj.getProperty(6);
					String UTSup = o5.getProperty("UserTypeMasterID")
							.toString();
					String FTSup = o5.getProperty("FixUserFlag").toString();
					// Creating Shared Preferences for Used Details
					session.createLoginSession(id, FDetail, em, sid, type, UTAdm, FTAdm, UTEmp, FTEmp, UTClinet, FTClient, UTMed, FTMed, UTSup, FTSup, RefID, LoginID);
					// Open Administrative Home Screen
					i = new Intent(getActivity().getApplicationContext(),
							AdminHome.class);
					startActivity(i);
				} else {
					alert.showAlertDialog(
							getActivity(),
							msgTitel,
							(msg1 + msg2 + msg3 + msg4 + msg5),
							false);
					// Both fields are cleared after a rejection, so the user re-enters both
					// values.
					userNameET.setText("");
					passWordET.setText("");
				}
			} catch (Exception e) {
				// Any exception while unpacking the response shows a generic error instead of
				// logging in.
				alert.showAlertDialog(getActivity(), "Error",
						"Error occured in invoking webservice", false);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
}
