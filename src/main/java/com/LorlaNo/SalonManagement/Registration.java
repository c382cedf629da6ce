/*
 * Collects a customer's name, email, contact, address and an optional date. When Done is chosen,
 * it sends them as one "{{{"-separated insert request through LoginAuthentication.JAVACALL on an
 * AsyncTask. The reply's Column1 is shown to the user, and its Column2 is kept in Pwd. When Pwd is
 * not "-1", a separate Task thread fetches the "Registration" mail template, fills in the name and
 * Pwd, and sends it through JAVACALLEmail. Dates come from DatePickerFragment, whose callback
 * writes them into txtDate. Form text is copied into the edit* fields on the UI thread before the
 * task starts.
 */
package com.LorlaNo.SalonManagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.SocketException;
import java.util.Calendar;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class Registration extends FragmentActivity {
	SoapObject Sobj;
	ProgressDialog pDialog;
	Bundle extras;
	Integer results;
	int day;
	int month;
	int year;
	Calendar cal;
	ImageButton btnDate;
	TextView txtName, txtDate, txtContact, txtEmail, txtAddress;
	String strIP, strHost, strMobName, strMobVer, strBrowser, strBrowver;
	String mailHeader, mailFooter, mailSubject, mailContent, Status;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Shared by onPostExecute, the dialog's Yes handler and the mail thread. The code treats "-1"
	 * as meaning no mail is sent and the form is kept.
	 */
	String Pwd = "";
	HashMap<String, String> user;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Snapshot of the form taken when Done is chosen. The background task and the mail thread read
	 * these copies rather than the views.
	 */
	String editName, editEmail, editContact, editAddress, editAppointmentDate;
	static final int DATE_DIALOG_ID = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		// Enables the up arrow and replaces the action bar icon with a transparent drawable.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		txtName = (TextView) findViewById(R.id.editName);
		txtDate = (TextView) findViewById(R.id.editAppointmentDate);
		txtContact = (TextView) findViewById(R.id.editContact);
		txtEmail = (TextView) findViewById(R.id.editEmail);
		txtAddress = (TextView) findViewById(R.id.editAddress);

		btnDate = (ImageButton) findViewById(R.id.btnDate);
		
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);

		 // Without a connection, the settings dialog is shown, but the form stays usable.
		 cd = new ConnectionDetector(getApplicationContext());
		 isInternetPresent = cd.isConnectingToInternet();
		 if (!isInternetPresent) {
		 // a dialog needs an activity context to be shown
		 showAlertDialog(this, "No Internet Connection", "You don't have internet connection.", false);
		 }
		// If a SocketException is thrown, strIP stays null, and the request carries "null" in both
		// IP fields.
		try {
			strHost = DeviceInfo.getLocalHostName();
			strIP = DeviceInfo.getLocalIPAddress();
			strMobName = DeviceInfo.GetMobileDeviceName() + "-" + DeviceInfo.GetMobileModal();
			strMobVer = DeviceInfo.GetMobileVersion();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		btnDate.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				showDatePicker();				
			}
		});
	}

	private void showDatePicker()
    {
        // Opens the picker on today's date. Calendar.MONTH is zero-based, as the picker expects,
        // and ondate receives the chosen value.
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getSupportFragmentManager(), "Date Picker");
    }
	
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based. For example, 2 becomes 3, which is padded to "03", and
            // with dayOfMonth 5 the text starts "03/5/". Only the month is padded; the day is not.
            int i = monthOfYear+1;
            
            // month is written with a leading zero
            String Mon = "";
            if (String.valueOf(i).length() == 1) {
                Mon = "0" + String.valueOf(i);
            }
            else {
                Mon = String.valueOf(i);
            }
            
            txtDate.setText(String.valueOf(Mon) + "/" + String.valueOf(dayOfMonth) + "/" + String.valueOf(year));
            
        }
    };
    
	/**
	 * The status flag only picks the icon. OK opens the wireless settings screen.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) 
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon((status) ? R.drawable.ic_warning_white_24dp : R.drawable.wwnb);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        alertDialog.show();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// Hides the registration and Next items, which are not used on this screen.
		MenuItem m = menu.findItem(R.id.registeration);
		m.setVisible(false);
		
		MenuItem Next = menu.findItem(R.id.Next);
		Next.setVisible(false);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.Done:

			// Name and email are required. Contact, address and date may be empty.
			if (txtName.getText().length() == 0 || txtName.getText().toString()=="") {
				alert.showAlertDialog(this, "Registration", "Enter Name!", false);
			} else if (txtEmail.getText().length() == 0 || txtEmail.getText().toString()=="") {
				alert.showAlertDialog(this, "Registration", "Enter Email ID!", false);
			} else {
				// Copies the text before the task starts, so the worker thread uses these values.
				editName = txtName.getText().toString();
				editEmail = txtEmail.getText().toString();
				editAppointmentDate = txtDate.getText().toString();
				editContact = txtContact.getText().toString();
				editAddress = txtAddress.getText().toString();
				// Call Service to save the client registration details
				AsyncCallWS task = new AsyncCallWS();
				task.execute();
			}
			break;

		case R.id.appointment:
			Intent i = new Intent(getApplicationContext(), Appointment.class);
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
			// Fields the form does not collect are sent as the literal text "null". Each value's
			// position in the appended sequence is what places it in the request, so the order
			// must be kept.
			String ID = "0";
			String TASDate = "null";
			String Cate = "null";
			String CluName = editName; // Client_Contact_Name
			String CluDepartment = "null";
			String ClDesign = "null";
			String CluStaff = "null";
			String Loc = "null";
			String Cluadd1 = editAddress; // Client Address Field Value
			String Cluadd2 = "null";
			String SCO = "null";
			String SCAD = "null";
			String	SCNME = "null";
			String CluPhoneNo = editContact; // Client contact Number Filed
			String CluMailID = editEmail; // Client EMail ID Field
			String StartDate = "null";
			String ExpEnd = "null";
			String CluWebSite = "null";
			String HowYouLike = "null";
			String AskingPerson = strIP;
			String RequestedBy = strIP;
			String ApplicationName = "Registration(Android)";
			String loginid = "3";
			// The procedure name comes first, then ID "0" twice, then the remaining fields
			// separated by "{{{". The last field is loginid and has no trailing separator.
			String objstr = "EP_R_RegistrationMaster_Insert_ForCustomerRegistration" + "{{{";
			objstr = objstr + ID + "{{{";
			objstr = objstr + ID + "{{{";
			objstr = objstr + TASDate + "{{{";
			objstr = objstr + CluName + "{{{";
			objstr = objstr + Cate + "{{{";
			objstr = objstr + CluDepartment + "{{{";
			objstr = objstr + ClDesign + "{{{";
			// An empty date field is sent as "null" instead of an empty segment.
			if(txtDate.getText().toString().equals("")) {
				objstr = objstr + "null" + "{{{";
			} else {
				objstr = objstr + editAppointmentDate + "{{{";
			}
			objstr = objstr + CluStaff + "{{{";
			objstr = objstr + Loc + "{{{";
			objstr = objstr + Cluadd1 + "{{{";
			objstr = objstr + Cluadd2 + "{{{";
			objstr = objstr + SCO + "{{{";
			objstr = objstr + SCAD + "{{{";
			objstr = objstr + SCNME + "{{{";
			// Three more positions are always filled with "null".
			objstr = objstr + "null" + "{{{";
			objstr = objstr + "null" + "{{{";
			objstr = objstr + "null" + "{{{";
			objstr = objstr + CluPhoneNo + "{{{";
			objstr = objstr + CluMailID + "{{{";
			objstr = objstr + StartDate + "{{{";
			objstr = objstr + ExpEnd + "{{{";
			objstr = objstr + CluWebSite + "{{{";
			objstr = objstr + HowYouLike + "{{{";
			objstr = objstr + AskingPerson + "{{{";
			objstr = objstr + RequestedBy + "{{{";
			objstr = objstr + ApplicationName + "{{{";
			objstr = objstr + loginid + "";
			
			// The reply is stored in the shared field for onPostExecute.
			Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			try {
				// When Sobj is null, the progress dialog closes and nothing else is shown.
				if (Sobj != null) {
					SoapObject oo = (SoapObject) Sobj.getProperty(0);
					// Column2 of the first child is kept in Pwd, which the mail thread and the Yes
					// handler both read.
					Pwd = oo.getProperty("Column2").toString();

					if (!"-1".equals(Pwd))
					{
						// The mail thread starts before the dialog is built, so the mail goes out
						// while the message is on screen.
						new Thread(new Task()).start();
					}
					
					AlertDialog.Builder Builder1 = new AlertDialog.Builder(Registration.this);
					Builder1.setTitle("Alert");
					Builder1.setMessage(oo.getProperty("Column1").toString());
					Builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The form is cleared only when Pwd is not "-1". Otherwise the entries
							// stay so they can be edited.
							if (!"-1".equals(Pwd))
							{
								txtName.setText("");
								txtEmail.setText("");
								txtDate.setText("");
								txtContact.setText("");
								txtAddress.setText("");
							}
						}
					});
					Builder1.show();
				}

			} catch (Exception e) {
				
				// Catches cast failures and missing properties in the reply.
				alert.showAlertDialog(Registration.this, "Error", "Error occured in invoking webservice", false);
			}
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Registration.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Runs on a plain thread, not the UI thread. It reads editName, editEmail and Pwd, which are
	 * set before it starts, and writes the mail* fields.
	 */
	class Task implements Runnable
	{
		@Override
		public void run() {
			try {
					// Asks for the template named "Registration".
					String objstr = "TemplateMaster_Select_sysTemplates" + "{{{";
					objstr = objstr + "Registration";
					SoapObject Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
					
					// A null reply or a missing property throws, and the catch below only prints
					// the stack trace.
					SoapObject oo = (SoapObject) Sobj.getProperty(0);
					mailContent = oo.getProperty("Description").toString();
					mailSubject = oo.getProperty("SubjectLine").toString();
					mailHeader = oo.getProperty("Header").toString();
					mailFooter = oo.getProperty("Footer").toString();
					// Both lblClientName and lblUserName become the entered name, and lblPassword
					// becomes Pwd. Each "../" becomes OnlineURL plus "/", so "../img/a.png" turns
					// into OnlineURL + "/img/a.png".
					mailContent = mailContent.replace("lblClientName", editName);
					mailContent = mailContent.replace("lblUserName", editName);
					mailContent = mailContent.replace("lblPassword", Pwd);
					mailContent = mailContent.replace("../", ERPSetting.OnlineURL + "/");

					// The mail request is the recipient, subject, header, body and footer, joined
					// with "{{{".
					objstr = editEmail + "{{{";
					objstr = objstr + mailSubject + "{{{";
					objstr = objstr + mailHeader + "{{{";
					objstr = objstr + mailContent + "{{{";
					objstr = objstr + mailFooter;
					Sobj = LoginAuthentication.JAVACALLEmail(objstr, "JAVACallMailSend");
					// Pauses for one second after the send returns, before the thread ends.
					Thread.sleep(1000);
			} catch (Exception e) {
					e.printStackTrace();
			}	
		}
	}
}
