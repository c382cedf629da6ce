/*
 * Shows one troubleshooting query chosen by the "TID" intent extra, lets the user answer it and
 * set its status, and saves it through SOAP calls to LoginAuthentication. onCreate reads the
 * session and device details, binds the views and starts AsyncCallWS with Operation 1 to load the
 * query. The Done menu item runs Operation 2 to save, and logout runs Operation 3. Each task
 * builds a command string whose fields are joined by "{{{", stores the reply in the shared field
 * Sobj, and onPostExecute checks Operation again to decide how to use that reply. When a save is
 * made with Confirm selected, Task runs on a plain thread to fetch a mail template and send the
 * answer to the client.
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
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.net.SocketException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class ReplayToQuery extends Activity {
	TextView Subject, Query, Answer, Note, txtAby, txtNote,lblSBy,editSBy,
	lblAnswered, lblReview;	
	EditText  AnsBy, editReview;
	Intent i; SessionManager session; HashMap<String, String> user;
	RadioGroup radioGroup;
	RadioButton rbtpend,rbtconf,rbtdele;	
	/**
	 * Sobj is written in doInBackground and read in onPostExecute, so it always holds the reply of
	 * the latest call.
	 */
	SoapObject Sobj = null;SoapObject Sobj1 = null;
	AlertDialogManager alert = new AlertDialogManager();
	ProgressDialog pDialog;
	//Internet
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * extras carries the query id under "TID"; when it is absent, every command falls back to id
	 * 0.
	 */
	Bundle extras; static boolean errored = false; 
	String strIP, strMobName, strMobVer;
	String strSub,strQuery,strAns,strAnsby,strNote,strReview,strSBy;
	String strBrowser, strBrowver, strHost;	
	/**
	 * ClientName and ClientEmail are filled when the query loads and read later by Task; status is
	 * replaced by the save reply's Column2 before the mail is built.
	 */
	String mailSubject = "", mailBody = "", mailHeader = "", mailFooter = "", ClientName = "", status = "", ClientEmail = "";
	
	/**
	 * Operation must be set before task.execute(), because both doInBackground and onPostExecute
	 * read it to pick their branch.
	 */
	Integer Operation;// 1=Bind, 2=Replay, 3=Logout
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replay_query);
		   session = new SessionManager(getApplicationContext());
		   session.isLoggedIn();
		   session.checkLogin();
		   user = session.getUserDetails();
		   // If a SocketException is thrown here, the device fields left unset stay null and
		   // appear as the text "null" in every command string.
		   try {
				strIP = DeviceInfo.getLocalIPAddress();
				strMobName = DeviceInfo.GetMobileDeviceName() + "-" + DeviceInfo.GetMobileModal();
				strMobVer = DeviceInfo.GetMobileVersion();				
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
			//Initialize Variable	
			Subject = (TextView) findViewById(R.id.editViewSubject);
			Query = (TextView) findViewById(R.id.editViewQuery);			
			Answer = (TextView) findViewById(R.id.editViewAnswer);
			lblAnswered = (TextView) findViewById(R.id.lblAnswered);
			AnsBy = (EditText) findViewById(R.id.editAnsBy);
			txtAby = (TextView) findViewById(R.id.lblAnsBy);
			Note= (TextView)findViewById(R.id.editNote);
			txtNote = (TextView) findViewById(R.id.lblNote);			
			lblSBy = (TextView)findViewById(R.id.lblSBy);
			editSBy = (TextView)findViewById(R.id.editSBy);
			radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
			rbtpend = (RadioButton) findViewById(R.id.pending1);
			rbtconf = (RadioButton) findViewById(R.id.confirm1);
			rbtdele = (RadioButton) findViewById(R.id.Delete1);
		//internet connection
			cd = new ConnectionDetector(getApplicationContext());
			//check if internet present 
			isInternetPresent = cd.isConnectingToInternet();
			// The warning does not stop the method, so the query is still requested when extras
			// exist.
			if (!isInternetPresent){
				showAlertDialog(ReplayToQuery.this, "No Internet Connection","You don't have internet connection.", false);			}
			//get query Id
			extras = getIntent().getExtras();
			// Without extras nothing is loaded, and the form stays empty until the user types.
			if (extras != null) {
				// Calling async task to load the query details
				AsyncCallWS task = new AsyncCallWS();
				Operation = 1;
				task.execute();
			}
		} 
		/**
		 * status only chooses the icon; the OK button always opens the wireless settings screen,
		 * whatever the title or message.
		 */
		public void showAlertDialog(Context context, String title, String message,
		            Boolean status) {
		        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		        alertDialog.setTitle(title);
		        alertDialog.setMessage(message);
		 alertDialog.setIcon((status) ? R.drawable.ic_warning_white_24dp : R.drawable.wwnb);      
		        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		            }
		        });	        
		        alertDialog.show();
		    }
		   
		   /*****************************Menu *****************************/
		   @Override
			public boolean onCreateOptionsMenu(Menu menu) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.userhome_menu, menu);
				return true;
			}
			
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				boolean result = true;		
				Bundle b = new Bundle(); b.putInt("TID", extras == null ? 0 : extras.getInt("TID"));
				super.onOptionsItemSelected(item);
				//check selected menu item
				switch (item.getItemId()){ 
				case R.id.Done:
					// An empty Subject blocks the save first, then an empty Query; only when both
					// are filled is anything sent.
					if(Subject.getText().length()==0 || Subject.getText().toString()==""){
						alert.showAlertDialog(ReplayToQuery.this,"", "Please Enter Subject", false);
					}
					else if(Query.getText().length()==0 || Query.getText().toString()==""){
						alert.showAlertDialog(ReplayToQuery.this,"", "Please Enter Query", false);
					}					
					else{
						 // The texts are copied into fields here so the background task can build
						 // the update string, and so Task can later reuse strSub for the mail.
						 strSub= Subject.getText().toString();
						 strQuery = Query.getText().toString();
						 strAns = Answer.getText().toString();
						 strAnsby = AnsBy.getText().toString();
						 strNote = Note.getText().toString();
						 strSBy = editSBy.getText().toString();
						AsyncCallWS task = new AsyncCallWS();
						Operation = 2;// 2=Replay
						task.execute();	
					}
					break;	
				case R.id.logout:
					AsyncCallWS task1 = new AsyncCallWS();
					Operation = 3;// 3=Logout
					task1.execute();
					break;				
				case R.id.Appointment:
					i = new Intent(getApplicationContext(),AppointmentBackEnd.class);
					startActivity(i);
					break;
				case R.id.AppointmentList:
					i = new Intent(getApplicationContext(),AppointmentList.class);
					startActivity(i);
					break;
				case R.id.AddQuery:
					i = new Intent(getApplicationContext(),AddNewQuery.class);
					startActivity(i);
					break;
				case R.id.ViewList:
					i = new Intent(getApplicationContext(),QueryList.class);
					startActivity(i);
					break;
				case R.id.userhome:
					i = new Intent(getApplicationContext(),AdminHome.class);
					startActivity(i);
					break;
				default:
					result = super.onOptionsItemSelected(item);
					break;
				}
				return result;
			}
			
			/***********************AsyncCallWS Start***********************/	
			private class AsyncCallWS extends AsyncTask<String, Void, Void> {
					@Override
					protected Void doInBackground(String... params) {
						// The id is read again on every run, so all three operations use the same
						// TID.
						int tid = extras == null ? 0 : extras.getInt("TID");
						String objstr ="",status="";	
						if (Operation == 1) {
							// Operation 1 makes two calls: it first logs a view ("V") entry and
							// drops that reply, then it sets up the select by id, which the shared
							// call below sends.
							objstr = "Sp_Insert_SystemLog_Android{{{";
							objstr += "null{{{";// sLocalNode_sStationName
							objstr += user.get("ID") + "{{{";// sEmployeeID
							objstr += "null{{{";// sEmployeeName
							objstr += "V{{{";// act
							objstr += "Replay To Query(Android){{{";// pagename
							objstr += strIP + "-" + strMobName + "-" +strMobVer;
							Sobj  = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
							Sobj = null;
							objstr = "UT_TroubleShootingMaster_Select_ByTroubleShootingMasterID{{{" + tid;
						} 
						else if (Operation == 2) {
							// The radio buttons map to status codes 0, 1 and 2, which match the
							// StatusFlag values used when loading.
							if (rbtpend.isChecked())
								status = "0";// Pending
							else if (rbtconf.isChecked())
								status = "1";// Confirm
							else if (rbtdele.isChecked())
								status = "2";// Deleted
							 // The server reads the fields by position, so their order must not
							 // change; for example, TID 5 with Confirm checked starts
							 // "UT_TroubleShootingMaster_Update{{{5{{{null{{{" followed by the
							 // subject, with 1 in the status slot.
							 objstr = "UT_TroubleShootingMaster_Update{{{";
							 objstr += tid + "{{{";
							 objstr +="null{{{";
							 objstr += strSub + "{{{";
							 objstr += strQuery + "{{{";
							 objstr += strSBy + "{{{";
							 objstr += strAns + "{{{";
							 objstr += strAnsby + "{{{";
							 objstr += Integer.parseInt(status) + "{{{";
							 objstr += "null{{{";// Date
							 objstr += strNote + "{{{";	
							 objstr += user.get("ID") + "{{{";
							 objstr += strIP + "{{{" ;
							 objstr += strMobName + "(" + strMobVer +")" + "{{{";							
							 objstr += "ReplayToQuery(Android)";//PageName
						} 
						else if (Operation == 3) {
							 // Logout sends the login record id "lid" and the user "ID" from the
							 // session, followed by the device details.
							 objstr ="EP_UserLogin_Update_ForLogout{{{";
							 objstr += user.get("lid") +"{{{";
					         objstr += user.get("ID") + "{{{";// ID
					         objstr += strIP + "{{{";
					         objstr +=  strMobName + "(" +  strMobVer +")";
						}
						
						Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// Closes the non-cancelable dialog opened in onPreExecute, so it comes
						// before any branch that might throw.
						pDialog.dismiss();
					try {
						// Only a null reply reaches the else branch, and that branch acts only for
						// Operation 3.
						if (Sobj != null) {
							if (Operation == 1) {
								// The first row of the reply holds the query; values equal to
								// "anyType{}" are the text returned for empty fields and are
								// cleared to "".
								SoapObject oo = (SoapObject) Sobj.getProperty(0);
								Subject.setText(oo.getProperty("Subject").toString());
								Query.setText(oo.getProperty("Query").toString());
								Integer status = Integer.parseInt(oo.getProperty("StatusFlag").toString());								
								//Title=Code
								getActionBar().setTitle(oo.getProperty("Code").toString());
								ClientName = oo.getProperty("ClientName").toString();
								ClientEmail = oo.getProperty("ClientEmail").toString();
								editSBy.setText(oo.getProperty("SubmittedBy").toString());
								if (editSBy.getText().toString().equals("anyType{}"))
									editSBy.setText("");
								// The answer, answered-by and note fields are shown and filled
								// only when StatusFlag is 1.
								if(status==1){
									lblAnswered.setVisibility(View.VISIBLE);
									Answer.setVisibility(View.VISIBLE);
									Answer.setText(oo.getProperty("Answer").toString());
									if(Answer.getText().toString().equals("anyType{}"))
										Answer.setText("");								
									AnsBy.setText(oo.getProperty("AnswerConfirmedBy").toString());
									if(AnsBy.getText().toString().equals("anyType{}"))
										AnsBy.setText("");
									if(oo.getProperty("Remarks").toString().equals("anyType{}")) Note.setText(""); 
									else Note.setText(oo.getProperty("Remarks").toString());
								}
								// Any StatusFlag other than 0, 1 or 2 leaves every radio button
								// unchecked.
								switch (status) {
								case 0:// Pending
									rbtpend.setChecked(true);
									break;
								case 1:// confirm
									rbtconf.setChecked(true);
									break;
								case 2:// deleted
									rbtdele.setChecked(true);
									break;
								}
						} 
							else if(Operation ==2) {
									// The save reply gives a message in Column1 and a value in
									// Column2; Column2 goes into status, and Task later encrypts
									// it into the mail body.
									SoapObject oo = (SoapObject) Sobj.getProperty(0);									
									status = oo.getProperty("Column2").toString();
									// The answer mail is sent only when Confirm is selected, and
									// it runs on its own thread so the network call stays off the
									// UI thread.
									if(rbtconf.isChecked()){
										new Thread(new Task()).start();
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(ReplayToQuery.this);							
									builder.setTitle("Replay");
									builder.setMessage(oo.getProperty("Column1").toString());	
									// Pressing Yes goes back to the query list; closing the dialog
									// any other way keeps the user on this screen.
									builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								        @Override
								        public void onClick(DialogInterface dialog, int which) {
								        	Intent i = new Intent(getApplicationContext(), QueryList.class);
											startActivity(i);
								        }
								    });
									builder.show();
									
								} 
							}		
							 else {						
						         if (Operation == 3) session.logoutUser();
						       }
							}
				 catch(Exception e) {
						alert.showAlertDialog(ReplayToQuery.this, "Replay", "Error occured in invoking webservice", false);           
					 }								
				}
					@Override
					protected void onPreExecute() {
						// The dialog cannot be cancelled, so input is blocked until onPostExecute
						// dismisses it.
						pDialog = new ProgressDialog(ReplayToQuery.this);
						pDialog.setMessage("Please wait..");
						pDialog.setIndeterminate(true);
						pDialog.setCancelable(false);
						pDialog.show();
					}
					@Override
					protected void onProgressUpdate(Void... values) {
					}
			}
			// Sends the answer mail to the client using the TroubleShootingAnswer template
			class Task implements Runnable {
				@Override
				public void run() {
					try {
						// When the query was never loaded, ClientEmail is still "" and no mail is
						// sent.
						if(ClientEmail.length()>0){
							String objstr = "TemplateMaster_Select_sysTemplates{{{";
							objstr += "TroubleShootingAnswer";
							SoapObject Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
							SoapObject oo = (SoapObject) Sobj.getProperty(0);
							mailSubject = oo.getProperty("SubjectLine").toString();
							mailBody = oo.getProperty("Description").toString();
							mailHeader = oo.getProperty("Header").toString();
							mailFooter = oo.getProperty("Footer").toString();
							// Client name, subject and answer are HTML-escaped before they replace
							// their placeholders; "lbluid" becomes the encrypted Column2 value,
							// and each "../" becomes an absolute path, so "../img/a.png" turns
							// into OnlineURL + "/img/a.png".
							mailBody = mailBody.replace("lblClientName", TextUtils.htmlEncode(ClientName));
							mailBody = mailBody.replace("lblQuerySub",TextUtils.htmlEncode(strSub));
							mailBody = mailBody.replace("lblAnswer",TextUtils.htmlEncode(Answer.getText().toString()));
							mailBody = mailBody.replace("lbluid", ERPSetting.EncryptString(status));
							mailBody = mailBody.replace("../", ERPSetting.OnlineURL+ "/");
							// TO,Subject,header,description,Footer
							
							objstr = ClientEmail + "{{{";
							objstr += mailSubject + "{{{";
							objstr += mailHeader + "{{{";
							objstr += mailBody + "{{{";
							objstr += mailFooter;
							Sobj = LoginAuthentication.JAVACALLEmail(objstr, "JAVACallMailSend");
						}
						// Any exception here is only printed to the stack trace, so a failed mail
						// never reaches the user.
						Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}	
				}
			}
