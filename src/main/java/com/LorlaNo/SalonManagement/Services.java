/*
 * Lists the salon's services from a web service and, when Done is chosen, submits the checked ones
 * as an appointment inquiry. The inquiry uses the name, contact, email, message and date passed in
 * the launching Intent's extras. Both network calls run through one AsyncTask, whose
 * doInBackground and onPostExecute branch on the shared Operation field, so Operation must be set
 * before execute(): 0 loads the list and 1 submits. The load fills the parallel SID and Sname
 * arrays that the adapter shows and that the submit step and the mail Task read back by row
 * position. After a submit whose result status is 0, Task builds and sends a notification email on
 * a separate thread.
 */
package com.LorlaNo.SalonManagement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.net.SocketException;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class Services extends FragmentActivity {
	static final int DATE_DIALOG_ID = 100;
	Intent i;
	ListView obj;
	ServiceListAdapter lviewAdapter;
	AlertDialogManager alert=new AlertDialogManager(); 
	ConnectionDetector cd;
	/**
	 * Selects the branch the next AsyncCallWS run takes in both doInBackground and onPostExecute:
	 * 0 loads services, 1 submits the inquiry.
	 */
	int Operation;
	/**
	 * Result of the latest web service call, written on the background thread and read in
	 * onPostExecute; null means the call gave nothing back.
	 */
	SoapObject Sobj;
	TextView txtDate,txtName, txtEmail, txtAddress, txtContact;
	Button btnDate;
	int day,month,year;
	Bundle extras;
	android.app.ProgressDialog pDialog;
	/**
	 * Parallel arrays filled from the list response: index i of SID, index i of Sname and row i of
	 * the list all describe the same service.
	 */
	String[] SID,Sname;
	Boolean isInternetPresent = false;
	String editName,editEmail,editAddress,editContact,editAppointmentDate;
	Calendar cal;
	String strIP,strMobName,strMobVer;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services);

		getActionBar().setTitle("Our Services"); 
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent))); 
		
		 cd = new ConnectionDetector(getApplicationContext());
		        // Check if Internet present
		       isInternetPresent = cd.isConnectingToInternet();
		        // A missing connection only triggers a warning; the service list request below
		        // still starts.
		        if (!isInternetPresent) {
		            // Internet Connection is not present
		            showAlertDialog(getApplicationContext(), "No Internet Connection","You don't have internet connection.", false);
		        }
				// If reading device info throws SocketException, any of these fields not yet
				// assigned stay null, and string concatenation later writes them into the submit
				// string as the text null.
				try 
				{
					strIP=DeviceInfo.getLocalIPAddress();
					strMobName=DeviceInfo.GetMobileDeviceName() +"-"+DeviceInfo.GetMobileModal();
					strMobVer=DeviceInfo.GetMobileVersion();

				}
				catch (SocketException e1) {
					e1.printStackTrace();
				}
		
		obj=(ListView)findViewById(R.id.ListView1);
		registerForContextMenu(obj); 
		// The adapter starts with the arrays as they are now; onPostExecute replaces its ServiceID
		// and ServiceName before attaching it to the list.
		lviewAdapter = new ServiceListAdapter(this, SID,Sname);
		AsyncCallWS task1=new AsyncCallWS();
		// Operation is set before execute() because doInBackground reads it to pick the call.
		Operation=0;
		task1.execute();
		
	}
	
	public void showAlertDialog(Context context, String title, String message, Boolean status) 
	{
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 
        alertDialog.setTitle(title);
 
        alertDialog.setMessage(message);

        // A true status picks the warning icon, false the other drawable.
        alertDialog.setIcon((status) ? R.drawable.ic_warning_white_24dp : R.drawable.wwnb);
 
        // Setting OK Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	
            }
        });
 
        alertDialog.show();
    }
	
	/**
	 * Hides the appointment and Next items of the main menu on this screen.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem m=menu.findItem(R.id.appointment);
		m.setVisible(false);
		MenuItem Next=menu.findItem(R.id.Next);
		Next.setVisible(false);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		Boolean ret;
		switch(item.getItemId())
		{
		case R.id.registeration:
			Intent i=new Intent(getApplicationContext(), Registration.class);
			startActivity(i);
			ret=true;
			break;
	
			
		// Operation switches to 1 before execute() so both halves of the task take the submit
		// branch.
		case R.id.Done:
			AsyncCallWS task=new AsyncCallWS();
			Operation=1;
			task.execute();
			ret=true;
			break;
		default:
			ret=super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	private class AsyncCallWS extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params) 
		{
			String objstr;
			if(Operation==0)
			{
			    // Operation 0 asks for the service list by procedure name alone.
			    objstr="MK_FrontEndInquiryMaster_Select_ForLevel";
				Sobj = LoginAuthentication.JAVACALL(objstr,"JAVAcall");
			}
			else if(Operation==1)
			{
				Bundle extras = getIntent().getExtras();
				
				// dt is a $-separated table: a header of column names, then one 0^ID^null row per
				// checked service. With SID {"5","7","9"} and rows 0 and 2 checked it ends as
				// #MasterTableFlag#MasterRowID#Others#$0^5^null$0^9^null$.
				String dt="#MasterTableFlag#MasterRowID#Others#$";
				for(int i=0;i<obj.getCount();i++)
				{
					if(lviewAdapter.Checked.get(i))
					{
						
						// Row i of the adapter is paired with SID[i] by position.
						dt+="0^"+String.valueOf(SID[i])+"^null"+"$";
					}
				}
				
				// Fields follow the procedure name, joined with {{{, in this fixed order: name,
				// contact, email, 0, message, null, null, IP, IP, source label, service table,
				// date, 0.
				objstr="MK_FrontEndInquiryMaster_Insert";
				objstr+="{{{";
				// The launching Intent must carry Name, Contact, Email, Message and Date extras;
				// if one is missing, toString throws here.
				objstr+=extras.getString("Name").toString();
				objstr+="{{{";
				objstr+=extras.getString("Contact").toString();
				objstr+="{{{";
				objstr+=extras.getString("Email").toString();
				objstr+="{{{";
				objstr+="0";
				objstr+="{{{";
				objstr+=extras.getString("Message").toString();
				objstr+="{{{";
				objstr+="null";
				objstr+="{{{";
				objstr+="null";
				objstr+="{{{";
				objstr+=strIP;
				objstr+="{{{";
				objstr+=strIP;
				objstr+="{{{";
				objstr+="Take Appointment(Android)";
				objstr+="{{{";
				objstr+=dt;
				objstr+="{{{";
				objstr+=extras.getString("Date").toString();
				objstr+="{{{";
				objstr+="0";
				Sobj = LoginAuthentication.JAVACALLTable(objstr,3,"JAVAcallWithTable");
			}
			
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The progress dialog from onPreExecute is closed first, whatever the result.
			pDialog.dismiss();
			try
			{
				if(Sobj!=null)
				{
					if(Operation==0)
					{
						// Each property of the response is one service row; its LevelMasterID and
						// Name fill SID and Sname at the same index.
						SID=new String[Sobj.getPropertyCount()];
						Sname=new String[Sobj.getPropertyCount()];
						for(int i=0;i<Sobj.getPropertyCount();i++)
						{
							SoapObject oo=(SoapObject)Sobj.getProperty(i);
							SID[i]=oo.getProperty("LevelMasterID").toString();
							Sname[i]=oo.getProperty("Name").toString();
						}
						lviewAdapter.ServiceID = SID;
						lviewAdapter.ServiceName= Sname;
						obj.setAdapter(lviewAdapter);
					}
					else if(Operation==1)
					{
						// The first row of the submit response carries Column2 as a numeric status
						// and Column1 as the message shown to the user.
						SoapObject oo=(SoapObject)Sobj.getProperty(0);
						
						int status=Integer.parseInt(oo.getProperty("Column2").toString());
						if(status==0)
						{
							// The email runs on a plain thread, so the dialog below shows without
							// waiting for it.
							new Thread(new Task()).start();
						}
						
						 AlertDialog.Builder Builder1 = new AlertDialog.Builder(Services.this);
						 Builder1.setTitle("Take Appointment");
						 Builder1.setMessage(oo.getProperty("Column1").toString());
						 // Choosing Yes opens the Appointment screen; the dialog is shown whatever
						 // the status.
						 Builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
						 {
		                       public void onClick(DialogInterface dialog, int id) 
		                       {
		                    	   Intent i=new Intent(getApplicationContext(), Appointment.class);
									startActivity(i);  
		                       }
					  });
						Builder1.show();

					}
				}
				else
				{
					// A null Sobj in either operation is reported as no records found.
					alert.showAlertDialog(Services.this,"Take Appointment", "No More Record Found",false);
				}
			}
			catch(Exception e)
			{
				// Cast or parse failures in the response, such as a non-numeric Column2, land here
				// and show the exception message.
				alert.showAlertDialog(Services.this,"Error" , e.getMessage(),false);
			}
			
		}
		@Override
		protected void onPreExecute()
		{
			pDialog = new ProgressDialog(Services.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			pDialog.setCancelable(false);
           	pDialog.show();
		}
		@Override
		protected void onProgressUpdate(Void... values) 
		{

		}
	
	}
	/**
	 * Sends the inquiry email: it loads a template, fills its placeholders from the extras,
	 * today's date and the checked services, then calls the mail service.
	 */
	class Task implements Runnable {
		  
		@Override
		public void run() {
		    try {
		    	 String objstr;
		         objstr="TemplateMaster_Select_sysTemplates";
		         objstr+="{{{";
		         objstr+="FrondEndInquiry";
		         SoapObject Sobj = LoginAuthentication.JAVACALL(objstr,"JAVAcall");
		      	 SoapObject oo=(SoapObject)Sobj.getProperty(0);
	             String Subject=oo.getProperty("SubjectLine").toString();
	             String Body=oo.getProperty("Description").toString();
	             String Header=oo.getProperty("Header").toString();
	             String Footer=oo.getProperty("Footer").toString();
	                
	             Calendar calender = Calendar.getInstance();
	  		  	 // Day/month/year without padding; Calendar months start at 0, hence the +1, so
	  		  	 // day 5 with MONTH 2 gives 5/3/ followed by the year.
	  		  	 String CurrentDate=calender.get(Calendar.DAY_OF_MONTH)+ "/"+ (calender.get(Calendar.MONTH) + 1) + "/" + calender.get(Calendar.YEAR);
	    
	  		  	 String particulars="";
				 // Collects the names of the checked services, each followed by <br/>, from the
				 // same adapter state the submit used.
				 for(int i=0;i<obj.getCount();i++)
					{
						if(lviewAdapter.Checked.get(i))
						{
							particulars+=String.valueOf(Sname[i])+"<br/>";
						}
					}
			  	
	             Bundle extras = getIntent().getExtras();
	             Body= Body.replace("lblName",TextUtils.htmlEncode(extras.getString("Name").toString()));
	             Body= Body.replace("lblContactNo",TextUtils.htmlEncode(extras.getString("Contact").toString()));
	             Body= Body.replace("lblEmail",TextUtils.htmlEncode(extras.getString("Email").toString()));
	             // lblInquiryOn is replaced before lblInquiry, because replacing lblInquiry first
	             // would also rewrite the start of every lblInquiryOn.
	             Body= Body.replace("lblInquiryOn",CurrentDate);
	             Body= Body.replace("lblInquiry",particulars);
	             Body= Body.replace("lblOther","");
	             Body= Body.replace("lblRemarks",TextUtils.htmlEncode(extras.getString("Message").toString()));
	             
	             // Relative ../ links in the body become absolute under ERPSetting.OnlineURL.
	             Body=Body.replace("../",ERPSetting.OnlineURL+"/");
	             
	             // Mail fields are joined with {{{ in the order subject, header, body, footer.
	             objstr=Subject+"{{{";
	             objstr+=Header+"{{{";
	             objstr+=Body+"{{{";
	             objstr+=Footer;
	             Sobj = LoginAuthentication.JAVACALLEmail(objstr,"JAVACallMail");
		   		 Thread.sleep(1000);
		       } catch (Exception e) {
		       // Any failure, including a null template response, is caught here and ends the
		       // thread quietly.
		       e.getMessage();
		       }
		  }
		}
	

}
