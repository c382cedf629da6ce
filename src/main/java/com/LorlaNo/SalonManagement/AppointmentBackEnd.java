/*
 * Runs a screen where the user picks a client from a spinner, checks services in a list, sets a
 * date and address, and submits an appointment inquiry through LoginAuthentication SOAP calls.
 * onCreate starts AsyncCallWS with operation 1, which loads clients into the spinner; that result
 * handler then runs operation 0, which loads service levels into the list. The Done menu item
 * stores the date and address and runs operation 3. If the server returns status 0, operation 3
 * starts Task on a plain thread to email a templated notice. The shared Operation field chooses
 * both the background call and the result handling, so it is set before each execute.
 */
package com.LorlaNo.SalonManagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.SocketException;
import java.util.Calendar;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class AppointmentBackEnd extends FragmentActivity {
	Intent i;
	static final int DATE_DIALOG_ID = 100;
	/**
	 * Parallel arrays of level IDs and names, indexed by list row; both stay null until operation
	 * 0 returns.
	 */
	String[] SID, Sname;
	SoapObject Sobj;
	ListView obj;
	String strIP, strMobName, strMobVer;
	/**
	 * Read by doInBackground and again by onPostExecute of the running task, so a new value must
	 * not be set while another task is still pending.
	 */
	int Operation;
	Bundle extras;
	String strspinner;
	TextView txtDate, txtName;
	ImageButton btnDate;
	Spinner spinner1;
	ServiceListAdapter lviewAdapter;
	String editAppointmentDate, editAddress;
	TextView txtAddress;
	Calendar cal;
	int day;
	int month;
	int year;
	/**
	 * Backs the spinner's adapter, so a spinner position is also an index into this array.
	 */
	UserInfo[] info;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	SessionManager session;
	ProgressDialog pDialog;
	HashMap<String, String> user;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointmentbackend);
		getActionBar().setTitle("Take Appointment");

		session = new SessionManager(getApplicationContext());
		session.isLoggedIn();
		session.checkLogin();
		user = session.getUserDetails();
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		txtDate = (TextView) findViewById(R.id.editAppointmentDate1);
		txtAddress = (TextView) findViewById(R.id.editAddress1);
		btnDate = (ImageButton) findViewById(R.id.btnDate);
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		obj = (ListView) findViewById(R.id.ListView1);
		registerForContextMenu(obj);
		// SID and Sname are still null here; the adapter receives the real arrays in onPostExecute
		// before it is attached to the list.
		lviewAdapter = new ServiceListAdapter(this, SID, Sname);
		if (!(isInternetPresent))
		{
			showAlertDialog(AppointmentBackEnd.this, "No Internet Connection","You don't have internet connection.", false);
		}
		// A SocketException only prints a trace, leaving the IP and device strings null; later
		// requests then concatenate them as "null".
		try {
			strIP = DeviceInfo.getLocalIPAddress();
			strMobName = DeviceInfo.GetMobileDeviceName() + "-"
					+ DeviceInfo.GetMobileModal();
			strMobVer = DeviceInfo.GetMobileVersion();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		btnDate.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {
			showDatePicker();
				
			}
		});
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// If info has not been filled yet, this lookup throws inside the listener.
				int pos = spinner1.getSelectedItemPosition();
				String ids = info[pos].getUserValue();
				// The value carries a two-character suffix after the user id
				strspinner=ids.substring(0, ids.length() - 2);
	
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		
		});
	
		// Starts the load chain: operation 1 fills the spinner, and its result handler then queues
		// operation 0 for the service list.
		AsyncCallWS task = new AsyncCallWS();
		Operation = 1;
		task.execute();
	}
	/**
	 * Seeds the picker with today's date and routes the chosen date to ondate.
	 */
	private void showDatePicker() {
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
	// Date Format Appear on Text fields
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			String month;
			// Only the month is zero-padded: monthOfYear 2 gives "03", monthOfYear 10 gives "11",
			// while day 5 stays "5".
			int m = monthOfYear + 1;
			if(String.valueOf(m).length() == 1)
			{month = "0" + String.valueOf(m);}
			else {month = String.valueOf(m);}
			txtDate.setText(new StringBuilder().append(month).append("/").append(String.valueOf(dayOfMonth)).append("/").append(String.valueOf(year)));
		}
	};
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Icon to Dialog
		alertDialog
				.setIcon((status) ? R.drawable.ic_warning_white_24dp : R.drawable.wwnb);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 // The OK button always opens wireless settings, whatever the dialog's title.
				 startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	// Inflate the menu items for use in the action bar
	    	MenuInflater inflater = getMenuInflater();
	    	inflater.inflate(R.menu.userhome_menu, menu);
	    	// The Appointment entry of the shared menu is hidden while this activity shows it.
	    	menu.findItem(R.id.Appointment).setVisible(false);
	        return true;
	    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.Done:
		
				try {
					// strspinner is set only by the spinner listener, so a Done before any
					// selection throws, and the catch below shows the exception message.
					if(strspinner.length()==0 || strspinner==""){
						alert.showAlertDialog(AppointmentBackEnd.this, "Take Appointment", "Enter Name!",false);
					} else if(txtDate.getText().length()==0 || txtDate.getText().toString()==""){
						alert.showAlertDialog(AppointmentBackEnd.this, "Take Appointment", "Enter Appointment Date!",false);
					}else
					{
						// The date and address are copied to fields here because the background
						// task and Task read them later, off the UI thread.
						editAppointmentDate = txtDate.getText().toString();
						editAddress = txtAddress.getText().toString();
						AsyncCallWS task = new AsyncCallWS();
						Operation = 3;
						task.execute();
					}
				} catch (Exception e) {
					alert.showAlertDialog(this,
							"Error", e.getMessage(), false);
				}
			break;
		case R.id.logout:
             AsyncCallWS task1 = new AsyncCallWS();
		     Operation = 2;
		     task1.execute();
			 break;
		case R.id.AppointmentList:
			Intent i = new Intent(getApplicationContext(), AppointmentList.class);
			startActivity(i);
			break;
		case R.id.AddQuery:
			Intent i1 = new Intent(getApplicationContext(), AddNewQuery.class);
			startActivity(i1);
			break;
		 case R.id.ViewList:
			 Intent i2 = new Intent(getApplicationContext(), QueryList.class);
			startActivity(i2);
			break;
		 case R.id.userhome:
				Intent i3 = new Intent(getApplicationContext(), AdminHome.class);
				startActivity(i3);
				break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	/**
	 * Each instance is single-use; every call site creates a new one, sets Operation, then
	 * executes it.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String objstr;
			// Each branch builds one request string: a procedure name followed by parameters
			// separated by "{{{".
			if (Operation == 0) {

				objstr = "MK_FrontEndInquiryMaster_Select_ForLevel";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			}else if (Operation == 1) {

				// Java turns null + "" into the text "null", so the last parameter is sent as that
				// word.
				objstr = "EP_UserRegistrationMaster_Select_ForClient{{{";
				objstr += "0{{{";
				objstr += null+"";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			} else if (Operation == 2) {

				objstr = "EP_UserLogin_Update_ForLogout{{{";
				// The values under the keys "lid" and "ID" come from the session map loaded in
				// onCreate.
				objstr += user.get("lid") + "{{{";
				objstr += user.get("ID") + "{{{";
				objstr += strIP + "{{{";
				objstr += strMobName + "(" + strMobVer + ")";
				Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
			}else if (Operation == 3) {
				// Builds a row table: a header, then "0^<levelID>^null$" per checked row, e.g.
				// checked levels 4 and 7 add "0^4^null$0^7^null$".
				String dt = "#MasterTableFlag#MasterRowID#Others#$";
	  // Checked is indexed by list position, which matches the SID index because the adapter was
	  // built from SID.
	  for (int i = 0; i < obj.getCount(); i++) {
         if (lviewAdapter.Checked.get(i)) {
             dt += "0^" + String.valueOf(SID[i]) + "^null" + "$";
         }
	}
				objstr = "MK_FrontEndInquiryMaster_Insert{{{";
				objstr += "null" + "{{{";
				objstr += null + "" + "{{{";
				objstr += null + "" + "{{{";
				objstr += "1" + "{{{";
				objstr += editAddress + "{{{";
				objstr += null + "" + "{{{";
				objstr += null + "" + "{{{";
				objstr += strIP + "{{{";
				objstr += strIP + "{{{";
				objstr += "Take Appointment(Android)" + "{{{";
				objstr += dt + "{{{";
				objstr += editAppointmentDate + "{{{";
				objstr += strspinner+ "";
				// Sent through the table variant of the call with 3 as its numeric argument; the
				// reply's first row is read in onPostExecute.
				Sobj = LoginAuthentication.JAVACALLTable(objstr,3,"JAVAcallWithTable");
					}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// pDialog holds only the latest task's dialog, since each onPreExecute replaces it.
			pDialog.dismiss();
			try {
				if (Sobj != null)
				{
					if (Operation == 0) {
						// Both arrays are sized from the reply's row count, so an empty reply
						// yields an empty service list.
						SID = new String[Sobj.getPropertyCount()];
						Sname = new String[Sobj.getPropertyCount()];
						for (int i = 0; i < Sobj.getPropertyCount(); i++) {
							SoapObject oo = (SoapObject) Sobj.getProperty(i);
							SID[i] = oo.getProperty("LevelMasterID").toString();
							Sname[i] = oo.getProperty("Name").toString();
		
						}
						lviewAdapter.ServiceID = SID;
						lviewAdapter.ServiceName = Sname;
						obj.setAdapter(lviewAdapter);
					} else if (Operation == 1) {
						info = new UserInfo[Sobj.getPropertyCount()];
						for (int i = 0; i < Sobj.getPropertyCount(); i++) {
							SoapObject oo = (SoapObject) Sobj.getProperty(i);
							info[i] = new UserInfo(oo.getProperty("Text")
									.toString(), oo.getProperty("Value")
									.toString());
						}
						 ArrayAdapter<UserInfo> spinnerapater = new ArrayAdapter<UserInfo>(
						 getApplicationContext(),
						 R.layout.spinner_item, info);
						
						 spinnerapater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						 spinner1.setAdapter(spinnerapater);
						 // The "type" entry in the session must parse as an integer, or the catch
						 // below shows the error.
						 int type = Integer.parseInt(user.get("type").toString());
						  // Types 0 to 2 may choose any client; other users are fixed to their own
						  // entry.
						  if(type==0 || type==1 || type==2)
					        { spinner1.setEnabled(true); }
						  else
					        {
							  // "ref" is matched against each entry's value with its last two
							  // characters removed, e.g. a value starting "12" plus two characters
							  // parses to 12. If none match, the selection stays at the default
							  // position before the spinner is locked.
							  int umid = Integer.parseInt(user.get("ref").toString());
							  for(int i=0 ; i< info.length; i++){
								   String ids = info[i].getUserValue();
								   int  id=Integer.parseInt(ids.substring(0, ids.length() - 2));
									if(id == umid){
							   spinner1.setSelection(spinnerapater.getPosition(info[i]));
									}
							  }
							  spinner1.setEnabled(false);
					        }
						 // Operation becomes 0 here, so the Operation == 3 check below cannot
						 // match in the same call.
						 AsyncCallWS task = new AsyncCallWS();
							Operation = 0;
							task.execute();
					}
					if (Operation == 3) {
						
						// Only the first reply row is read: Column2 holds a numeric status and
						// Column1 the message shown to the user.
						SoapObject oo = (SoapObject) Sobj.getProperty(0);
						int status = Integer.parseInt(oo.getProperty("Column2").toString());
						// The notification email is sent only on status 0; the message dialog
						// appears for every status.
						if(status==0)
						{
							new Thread(new Task()).start();
					
						}
					
						AlertDialog.Builder Builder1 = new AlertDialog.Builder(AppointmentBackEnd.this);
					    Builder1.setTitle("Alert");
					    Builder1.setMessage(oo.getProperty("Column1").toString());
					    Builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(getApplicationContext(), AdminHome.class);
								startActivity(i);
							}
						});
				
					 Builder1.show();
					}
				   
				} else {
					// The local session is cleared only when the logout call returns no
					// SoapObject.
					if (Operation == 2) {
						session.logoutUser();
					}
				}
			} catch (Exception e) {
				alert.showAlertDialog(AppointmentBackEnd.this, "Oops", e.getMessage(),
						false);
			}
		}

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user cannot act again until onPostExecute dismisses it.
			pDialog = new ProgressDialog(AppointmentBackEnd.this);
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
	 * Runs off the UI thread and reads activity state directly: list count, checked flags, Sname,
	 * spinner selection and editAddress. Any failure, including an empty template reply, is only
	 * printed.
	 */
	class Task implements Runnable {
		public void run() {
			try {
				String objstr;
				String Subject ;
				String Body ;
				String Header ;
				String Footer ;
				// Fetches the template with the given name; its first row supplies subject,
				// description, header and footer.
				objstr = "TemplateMaster_Select_sysTemplates{{{";
				objstr += "FrondEndInquiry";
				SoapObject Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
				SoapObject oo = (SoapObject) Sobj.getProperty(0);
				Subject = oo.getProperty("SubjectLine").toString();
				Body =  oo.getProperty("Description").toString();
				Header = oo.getProperty("Header").toString();
				Footer = oo.getProperty("Footer").toString();
				Calendar calender = Calendar.getInstance();
				// Day and month are not padded and the month is shifted from zero-based, e.g. the
				// fifth of March becomes "5/3/<year>".
				String CurrentDate = new StringBuilder().append(calender.get(Calendar.DATE)+"/").append(calender.get(Calendar.MONTH)+1+"/").append(calender.get(Calendar.YEAR)+"").toString();
				String particulars="";
				// Collects each checked service name, HTML-escaped and ending with a line break,
				// for the inquiry placeholder.
				for (int i = 0; i < obj.getCount(); i++) {
			         if (lviewAdapter.Checked.get(i)) {
			        	 particulars+= TextUtils.htmlEncode(String.valueOf(Sname[i]))+"<br/>";
			         }
			 	}
				Body = Body.replace("lblName",TextUtils.htmlEncode(spinner1.getSelectedItem().toString())).replace("lblContactNo", "-");
				// "lblInquiryOn" is replaced before "lblInquiry"; the other order would put the
				// service list in place of its prefix and leave "On" behind.
				Body = Body.replace("lblEmail",TextUtils.htmlEncode(user.get("email"))).replace("lblInquiryOn",CurrentDate).replace("lblInquiry",particulars).replace("lblOther", "");
				Body = Body.replace("lblRemarks",TextUtils.htmlEncode(editAddress));
				// Relative "../" links in the template are rewritten to start with the configured
				// online URL.
				Body = Body.replace("../",ERPSetting.OnlineURL + "/");
				// The mail request carries four parts in order, separated by "{{{": subject,
				// header, body and footer.
				objstr = Subject+"{{{";
				objstr += Header+"{{{";
				objstr += Body+"{{{";
				objstr += Footer+"";
				Sobj = LoginAuthentication.JAVACALLEmail(objstr, "JAVACallMail");
				
			Thread.sleep(1000);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	
	}

}
