/*
 * Lets a logged-in user submit a support query. onCreate fills a spinner of registrations through
 * a background SOAP call, and the Done menu item sends the subject, query and submitter text as an
 * insert call. Every web call goes through the inner AsyncCallWS, which reads the shared Operation
 * field (1 load, 2 insert, 3 logout) in both doInBackground and onPostExecute, so Operation must
 * be set before execute() and left unchanged while the task runs. The reply lands in the shared
 * Sobj field, and onPostExecute uses it to build the spinner, show the server message or end the
 * session. After a successful insert by a type 3 user, a separate Task thread builds a mail from a
 * server template and sends it.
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class AddNewQuery extends Activity {
	SessionManager session;
	HashMap<String, String> user;
	static boolean errored = false;
	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	ProgressDialog pDialog;
	String strMobName, strMobVer, strIP, strmsg;
	String strHost;
	/**
	 * Chooses which web call AsyncCallWS makes and how onPostExecute reads the reply: 1 fills the
	 * spinner, 2 inserts the query, 3 logs out.
	 */
	Integer Operation;
	Spinner spinner1;
	Intent i;
	/**
	 * Last SOAP reply: written on the background thread and read in onPostExecute, while Task uses
	 * its own local instead.
	 */
	SoapObject Sobj;
	Bundle extras;
	TextView lblclient, Subject, Query, txtSBY, lblSBY;
	/**
	 * Snapshot of the form taken when Done is pressed, used by the insert call and later by Task
	 * for the mail; strspinner holds the selected spinner value minus its last two characters.
	 */
	String edittxtSubject, edittextQuery, editSBy, strspinner;
	ArrayList<UserInfo> adpater;
	/**
	 * Spinner entries built from the Operation 1 reply; the selection listener indexes this array
	 * by position, so it must be filled in the same order as the adapter.
	 */
	UserInfo[] info;

	/**
	 * Mail template parts, filled by Task on its own thread.
	 */
	String DeveloperMail = "", mailSubject = "", mailBody = "", mailHeader = "", mailFooter = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_query);
		session = new SessionManager(getApplicationContext());
		// The session checks run before the user details are read, and the later web calls take
		// ID, lid, type and UTClient from those details.
		session.isLoggedIn();
		session.checkLogin();
		user = session.getUserDetails();
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		lblclient = (TextView) findViewById(R.id.lblClient);
		Subject = (TextView) findViewById(R.id.editSubject);
		Query = (TextView) findViewById(R.id.editQuery);
		txtSBY = (TextView) findViewById(R.id.editSBy);
		lblSBY = (TextView) findViewById(R.id.lblSBy);
		// Device name, version and IP are sent with the insert and logout calls; if a lookup
		// throws, the fields after it stay null and are concatenated as the text null.
		try {
			strHost = DeviceInfo.getLocalHostName();
			strIP = DeviceInfo.getLocalIPAddress();
			strMobName = DeviceInfo.GetMobileDeviceName() + "-"
					+ DeviceInfo.GetMobileModal();
			strMobVer = DeviceInfo.GetMobileVersion();

		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		cd = new ConnectionDetector(getApplicationContext());
		// Check for internet connection
		isInternetPresent = cd.isConnectingToInternet();
		// The dialog only offers a jump to wireless settings; onCreate carries on and still starts
		// the load call below.
		if (!isInternetPresent) {

			showAlertDialog(AddNewQuery.this,
					"No Internet Connection",
					"You don't have internet connection.", false);
		}
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Strip the last two characters of the value to get the id
						int pos = spinner1.getSelectedItemPosition();
						// Uses the spinner position to index info, so both must share order; for
						// example a value "10501" leaves "105" in strspinner.
						String ids = info[pos].getUserValue();
						int len = ids.length();
						strspinner = ids.substring(0, len - 2);
					}
				});
		
		// Operation is set after the task is created but before execute(), which is all
		// doInBackground needs.
		AsyncCallWS task = new AsyncCallWS();
		Operation = 1;
		task.execute();
	}

	/**
	 * status only picks the icon; the OK button opens the wireless settings screen whatever title
	 * or message is shown.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog
				.setIcon(status ? R.drawable.ic_warning_white_24dp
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
		// Hides the AddQuery entry of the shared menu on this screen.
		MenuItem about2 = menu.findItem(R.id.AddQuery);
		about2.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A new AsyncCallWS is created on every menu event because an AsyncTask instance can run
		// only once; branches that never call execute() simply discard it.
		AsyncCallWS task = new AsyncCallWS();
		super.onOptionsItemSelected(item);
		boolean retval = true;
		switch (item.getItemId()) {
		case R.id.Done:

			// Subject is checked before Query, so when both are empty only the subject prompt
			// appears.
			if (Subject.getText().length() != 0
					&& Subject.getText().toString() != "") {
				if (Query.getText().length() != 0
						&& Query.getText().toString() != "") {

					edittxtSubject = Subject.getText().toString();
					edittextQuery = Query.getText().toString();
					// The submitted-by field is optional and is copied even when empty.
					editSBy = txtSBY.getText().toString();
					Operation = 2;
					task.execute();
				} else {
					alert.showAlertDialog(AddNewQuery.this, "",
							"Please Enter Query", false);
				}

			} else {
				alert.showAlertDialog(AddNewQuery.this, "",
						"Please Enter Subject", false);
			}

			break;
		case R.id.logout:
			// Logout is sent to the server first, and onPostExecute then decides whether the local
			// session ends.
			Operation = 3;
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
		case R.id.ViewList:
			i = new Intent(getApplicationContext(), QueryList.class);
			startActivity(i);
			break;
		case R.id.userhome:
			i = new Intent(getApplicationContext(), AdminHome.class);
			startActivity(i);
			break;

		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	/**
	 * Runs one web call per instance on a background thread, with a blocking progress dialog from
	 * onPreExecute until onPostExecute.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String objstr = "";
			// Each branch puts the procedure name first and then adds positional fields, each
			// followed by "{{{", so the order of the appends matters.
			if (Operation == 1) {
				objstr = "EP_R_RegistrationMaster_Select_ByUserMaster_ForDDL{{{";
				objstr = objstr + "0{{{";
				// Concatenating null appends the literal text "null" as this field.
				objstr = objstr + null + "{{{";
				objstr = objstr + user.get("UTClient");

				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			} else if (Operation == 2) {
				objstr = "UT_TroubleShootingMaster_Insert{{{";
				objstr = objstr + "null{{{";
				objstr = objstr + "0{{{";
				objstr = objstr + "0{{{";
				int types = Integer.parseInt(user.get("type")
						.toString());
				// Types 0, 1 or 2 send the id from the spinner choice; other types send their own
				// user ID, which matches the entry the spinner was locked to in onPostExecute.
				if (types == 0 || types == 1 || types == 2)
					objstr = objstr + strspinner + "{{{";
				else
					objstr = objstr + user.get("ID") + "{{{";
				objstr = objstr + edittxtSubject + "{{{";
				objstr = objstr + edittextQuery + "{{{";
				objstr = objstr + editSBy + "{{{";
				objstr = objstr + "null{{{";
				objstr = objstr + "null{{{";
				objstr = objstr + user.get("ID") + "{{{";
				objstr = objstr + strIP + "{{{";
				objstr = objstr + strMobName + "(" + strMobVer + ")" + "{{{";
				objstr = objstr + "AddNewQuery(Android){{{";
				objstr = objstr + "#AttachmentName#AttachmentFile#AttachmentType#$";

				Sobj = LoginAuthentication.JAVACALLTable(objstr,3, "JAVAcallWithTable");
			} else if (Operation == 3) {
				objstr = "EP_UserLogin_Update_ForLogout{{{";
				objstr = objstr + user.get("lid") + "{{{";
				objstr = objstr + user.get("ID") + "{{{";
				objstr = objstr + strIP + "{{{";
				objstr = objstr + strMobName + "(" + strMobVer + ")";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			}
			return null;
		}

		@Override
        protected void onProgressUpdate(Void... values) {
        }

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before the reply is checked, so it closes even when the
			// parsing below throws.
			pDialog.dismiss();
			try {
				if (Sobj != null) {
					if (Operation == 1) {
						// A reply with 4 properties, for example, gives 4 entries, each built from
						// its Text and Value fields.
						info = new UserInfo[Sobj.getPropertyCount()];
						// set the length of the spinner according to the result
						// returned successfully
						for (int i = 0; i < Sobj.getPropertyCount(); i++) {
							SoapObject oo = (SoapObject) Sobj.getProperty(i);
							info[i] = new UserInfo(oo.getProperty("Text")
									.toString(), oo.getProperty("Value")
									.toString());
						}
						ArrayAdapter<UserInfo> spinnerapater = new ArrayAdapter<UserInfo>(getApplicationContext(),
		                        R.layout.spinner_item, info);
						spinnerapater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner1.setAdapter(spinnerapater);

						int type = Integer.parseInt(user.get(
								"type").toString());
						// Types 0 to 2 may choose any entry. Other types have the spinner set to
						// the entry whose trimmed Value equals their ID and then locked; if no
						// entry matches, the first stays selected, and a trimmed Value that is not
						// a number throws and ends in the error dialog below.
						if (type == 0 || type == 1 || type == 2)
							spinner1.setEnabled(true);
						else {
							String ids, blankid;
							int id, umid;

							umid = Integer.parseInt(user.get(
									"ID").toString());
							for (int i = 0; i < info.length; i++) {
								ids = info[i].getUserValue();
								int len = ids.length();
								blankid = ids.substring(0, len - 2);
								id = Integer.parseInt(blankid);
								if (id == umid) {
									spinner1.setSelection(spinnerapater
											.getPosition(info[i]));
								}
							}
							spinner1.setEnabled(false);
						}
					} else if (Operation == 2) {
						// Only the first row is read: Column2, parsed as a number, means success
						// when greater than 0, and Column1 is the message shown; otherwise nothing
						// is shown.
						SoapObject oo = (SoapObject) Sobj.getProperty(0);
						int status = Integer.parseInt(oo
								.getProperty("Column2").toString());
						if (status > 0) {
							if (Integer.parseInt(user.get("type").toString()) == 3) {

								// Task reads the spinner and the snapshot fields, which are
								// already set at this point; the Yes handler clears the visible
								// fields but not those snapshots.
								new Thread(new Task()).start();
							}
							AlertDialog.Builder Builder1 = new AlertDialog.Builder(
									AddNewQuery.this);
							Builder1.setTitle("Alert");
							Builder1.setMessage(oo
									.getProperty("Column1").toString());

							Builder1.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											txtSBY.setText("");
											Subject.setText("");
											Query.setText("");
										}
									});
							// Showing the alert
							Builder1.show();
						}
					}
				} else {
					// A null reply ends the session only for logout; a null reply to a load or an
					// insert shows nothing.
					if (Operation == 3) {
						session.logoutUser();
					}
				}
			} catch (Exception e) {
				// Any exception while reading the reply, such as a missing property or an
				// unparsable number, shows this dialog.
				alert.showAlertDialog(AddNewQuery.this, "Error",
						"Error occured in invoking webservice", false);
			}
		}

		@Override
		protected void onPreExecute() {
			// Showing progress dialog before sending http request
			pDialog = new ProgressDialog(AddNewQuery.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}
	
	/**
	 * This runs off the UI thread with its own Sobj, so the AsyncTask's reply is left alone. It
	 * fills the template's placeholders from the submitted fields. It rewrites "../" so that links
	 * point under ERPSetting.OnlineURL. Any exception ends the thread without the mail.
	 */
	class Task implements Runnable {
        public void run() {
            try
            {
           	 String objstr = "TemplateMaster_Select_sysTemplates{{{";
     			objstr = objstr + "TroubleShootingQuery";	
     			// This Sobj is a local that shadows the activity field; the template is fetched by
     			// its fixed name.
     			SoapObject Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
     			SoapObject oo = (SoapObject) Sobj.getProperty(0);

     			mailSubject = oo.getProperty("SubjectLine").toString();
     			mailBody = oo.getProperty("Description").toString();
     			mailHeader = oo.getProperty("Header").toString();
     			mailFooter = oo.getProperty("Footer").toString();
     			// Reads the spinner's selected item from this background thread and puts its text
     			// in place of the client name placeholder.
     			mailBody = mailBody.replace("lblClientName",spinner1.getSelectedItem().toString());
     			mailBody = mailBody.replace("lblSubject",edittxtSubject);
     			mailBody = mailBody.replace("lblQuery",edittextQuery);
     			mailBody = mailBody.replace("lblSubmittedBy",editSBy);
     			mailBody = mailBody.replace("../",ERPSetting.OnlineURL+"/");
     			
     			
     			// The mail call gets the subject, header, body and footer in that order, joined
     			// with "{{{".
     			objstr = mailSubject + "{{{";
     			objstr = objstr + mailHeader + "{{{";
     			objstr = objstr + mailBody + "{{{";
     			objstr = objstr + mailFooter ;
     			Sobj = LoginAuthentication.JAVACALLEmail(objstr, "JAVACallMail");
     			Thread.sleep(1000);

            }catch (Exception e)
            {
                e.printStackTrace();
            } 

        }
	}
}
