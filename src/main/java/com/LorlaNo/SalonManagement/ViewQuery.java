/*
 * Shows one saved query read-only: it fetches the record whose ID arrives as the TID extra from a
 * web service, then fills in the subject, query and submitter, plus the answer, review text and
 * rating icon when the record is answered. onCreate binds the views, hides the review and rating
 * widgets, then sets Operation to 1 and starts AsyncCallWS. The options menu either opens other
 * screens or sets Operation to 2 to send a logout call. AsyncCallWS builds a request string of a
 * procedure name and arguments joined by "{{{", calls LoginAuthentication.JAVACALL off the UI
 * thread and leaves the reply in the shared field Sobj, which onPostExecute reads back on the UI
 * thread.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.SocketException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class ViewQuery extends Activity{
  
    TextView Subject, Query, Answer, Note, lblAnswered,lblReview,editReview,lblRating,lblSubBy,SubBy,statusTV;
    ImageView imgrating;
    /**
     * Reply of the last web-service call, written by doInBackground and read by onPostExecute; it
     * stays null when JAVACALL returns null.
     */
    SoapObject Sobj = null;
    SoapObject Sobj1 = null;
    ProgressBar webservicePG;
    Bundle extras;
    Intent i;
    /**
     * Selects the request AsyncCallWS sends and how its reply is handled: 1 loads the query, 2
     * sends the logout. It is set just before execute() and read in both doInBackground and
     * onPostExecute, so it must not change while a task runs.
     */
    Integer Operation;
    /**
     * strIP, strMobName and strMobVer are filled in onCreate and sent with the logout request.
     */
    String strSub, strQuery, strAns,strReview,strBrowser,strHost,strIP,strMobName,strMobVer,strBrowver;
    ProgressDialog pDialog; 
    
    AlertDialogManager alert = new AlertDialogManager();
    
	// Session Manager Class
    SessionManager session;
	
	// Connection detector class
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    
    // User details
    HashMap<String, String> user;
    
    @Override
     public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.view_query);    
      
      // Session class instance
      session = new SessionManager(getApplicationContext());
      // Check if user is already logged in or not
      session.isLoggedIn();
      session.checkLogin();
      // get user data from session
      user = session.getUserDetails();
        
      // creating connection detector class instance
      cd = new ConnectionDetector(getApplicationContext());
        
      // get Internet status
      isInternetPresent = cd.isConnectingToInternet();
        
      // check for Internet status
      if (!isInternetPresent) {
           // Internet connection is not present
           // Ask user to connect to Internet
           showAlertDialog(ViewQuery.this, "No Internet Connection",
           		"You don't have internet connection.", false);
      }
      
      // If any DeviceInfo call throws, the remaining assignments are skipped and those fields stay
      // null, so the logout request carries the text "null" in their place.
      try {
    	  strIP = DeviceInfo.getLocalIPAddress(); 
    	  strMobName = DeviceInfo.GetMobileDeviceName() + "-" + DeviceInfo.GetMobileModal();
    	  strMobVer = DeviceInfo.GetMobileVersion();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
      
       Subject = (TextView)  findViewById(R.id.editViewSubject);
       Query = (TextView) findViewById(R.id.editViewQuery);
       Answer = (TextView)  findViewById(R.id.editViewAnswer);
       lblAnswered = (TextView)findViewById(R.id.lblAnswered);
       lblReview = (TextView)findViewById(R.id.lblReview);
       editReview = (TextView)findViewById(R.id.editReview);
       lblRating = (TextView)findViewById(R.id.lblRating);
       imgrating = (ImageView)findViewById(R.id.imageRating);
       lblSubBy = (TextView)findViewById(R.id.lblSubmittedBy);
       SubBy = (TextView)findViewById(R.id.editSubmittedBy);
       
       // Review and rating stay hidden until onPostExecute finds an answered record that carries
       // them.
       lblRating.setVisibility(TextView.INVISIBLE);
       imgrating.setVisibility(TextView.INVISIBLE);
       lblReview.setVisibility(TextView.INVISIBLE);
       editReview.setVisibility(TextView.INVISIBLE);
       
       // Without extras no fetch is started, so the screen keeps its layout defaults. With extras,
       // every field is made read-only and cleared, and the answer is hidden until the reply shows
       // the query was answered. This runs even when no connection was found above.
       extras = getIntent().getExtras();
       if (extras != null){
	        Subject.setFocusable(false);Subject.setClickable(false);
	        Query.setFocusable(false);Query.setClickable(false);
	        Answer.setFocusable(false);Answer.setClickable(false);
	        editReview.setFocusable(false);editReview.setClickable(false);
	        SubBy.setFocusable(false);SubBy.setClickable(false);
	        Subject.setText("");Query.setText("");Answer.setText("");
	        lblAnswered.setVisibility(TextView.INVISIBLE);Answer.setVisibility(TextView.INVISIBLE);
	        AsyncCallWS task = new AsyncCallWS();
		   	// Operation is set before execute() because doInBackground reads it to choose the
		   	// request.
		   	Operation=1;
		   	task.execute();
       }
    }
    
    /**
     * The icon is ic_warning_white_24dp when status is true and wwnb otherwise; the OK button
     * always opens the wireless settings screen, whatever title or message was passed.
     */
    @SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        // Setting Dialog Title
        alertDialog.setTitle(title);
 
        // Setting Dialog Message
        alertDialog.setMessage(message);
 
        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.ic_warning_white_24dp : R.drawable.wwnb);
 
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
 
        // Showing Alert Message
        alertDialog.show();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.userhome_menu, menu);
        // The Done entry of the shared menu is hidden on this screen.
        menu.findItem(R.id.Done).setVisible(false);
        return true;
    }
    
    /**
     * Each navigation entry starts a new activity on top of this one; logout instead runs
     * AsyncCallWS with Operation 2.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
      super.onOptionsItemSelected(item);
      boolean bResult = false;
      switch (item.getItemId()) {
      case R.id.Appointment:
       i = new Intent(getApplicationContext(),AppointmentBackEnd.class);
       startActivity(i);
       bResult = true;
       break;
       
      case R.id.AppointmentList:
       i = new Intent(getApplicationContext(),AppointmentList.class);
       startActivity(i);
       bResult = true;
       break; 
       
      case R.id.AddQuery:
       i = new Intent(getApplicationContext(),AddNewQuery.class);
       startActivity(i);
       bResult = true;
       break;
       
      case R.id.ViewList:
       i = new Intent(getApplicationContext(),QueryList.class);
       startActivity(i);
       bResult = true;
       break; 
       
      case R.id.userhome:
       i = new Intent(getApplicationContext(),AdminHome.class);
       startActivity(i);
       bResult = true;
       break;
       
      case R.id.logout:
       AsyncCallWS task = new AsyncCallWS();
       Operation=2;
       task.execute(); 
       bResult = true;
       break; 
      
      default:
       bResult = super.onOptionsItemSelected(item);
       break;
      }
      return bResult;
     }
    
    /**
     * Params are unused; all input comes from the activity's fields (extras, Operation, user,
     * device strings), and the reply goes back through Sobj.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		   @Override
		   protected Void doInBackground(String... params) {
		        // Value is 0 without extras, but for Operation 1 extras is always present, since
		        // onCreate only starts that task when it is. Example: TID 7 gives
		        // "UT_TroubleShootingMaster_Select_ByTroubleShootingMasterID{{{7".
		        int Value = extras == null ? 0 : extras.getInt("TID");
		        String objstr;
		        // Procedure name and parameters are joined with "{{{"
		        if(Operation==1){
		        	objstr = "UT_TroubleShootingMaster_Select_ByTroubleShootingMasterID{{{" + Value;
		        	Sobj = LoginAuthentication.JAVACALL(objstr, "JAVAcall");
		        }
		        else if(Operation==2){ 
		        	// The logout string joins five parts: procedure name, session lid, user ID,
		        	// IP, and device name with version in brackets. For example, lid a, ID b, IP
		        	// c, name d-e and version f give
		        	// "EP_UserLogin_Update_ForLogout{{{a{{{b{{{c{{{d-e(f)".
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
		   protected void onPostExecute(Void result) {		       
		    // pDialog was shown in onPreExecute, which runs on the UI thread before
		    // doInBackground, so it exists here.
		    pDialog.dismiss();
		    // Any exception while reading the reply, such as a missing property or a flag that is
		    // not an integer, ends in the error alert instead of a crash; fields already set stay
		    // as they are.
		    try{
		    if (Sobj != null){
		    	if(Operation==1){
		        	// The record is the first child of the reply, and the action bar title becomes
		        	// its Code.
		        	SoapObject oo = (SoapObject)Sobj.getProperty(0);
		            Subject.setText(oo.getProperty("Subject").toString());
		            Query.setText(oo.getProperty("Query").toString());
		            Integer status = Integer.parseInt(oo.getProperty("StatusFlag").toString());
		            getActionBar().setTitle(oo.getProperty("Code").toString());
		            SubBy.setText(oo.getProperty("SubmittedBy").toString());
		            // ksoap2 turns an empty element into the text "anyType{}", so that text is
		            // shown as blank.
		            if(SubBy.getText().toString().equals("anyType{}")){SubBy.setText("");}
		            	// Only status 1 reveals the answer and looks at the review flags; any
		            	// other status keeps the answer, review and rating hidden.
		            	if (status==1){
				        	lblAnswered.setVisibility(TextView.VISIBLE);
				        	Answer.setVisibility(TextView.VISIBLE);
			            	Answer.setText(oo.getProperty("Answer").toString());
			            	
			                int statusflag = Integer.parseInt(oo.getProperty("StatusFlag").toString());
			                int reviewflag = Integer.parseInt(oo.getProperty("ReviewFlag1").toString());
			                int revdesflag = Integer.parseInt(oo.getProperty("ReviewDescriptionFlag").toString());
			                if(statusflag==1){
			                	// The review text is shown only when ReviewDescriptionFlag is 1.
			                	if(revdesflag==1){
			        				lblReview.setVisibility(TextView.VISIBLE);
			        				editReview.setVisibility(TextView.VISIBLE);
			        				editReview.setText(oo.getProperty("ReviewDescription").toString().equals("anyType{}")? "" : oo.getProperty("ReviewDescription").toString());
			        				
			        			}
			        			else{
			        				editReview.setText("");
			        			}
			                	// ReviewFlag1 of -1 keeps the rating hidden, while 0 to 4 pick an
			                	// icon from excellent down to poor, so 2 shows emotion_avarage.
			                	// Any other value shows the label and image view without setting
			                	// an image.
			                	if (reviewflag != -1){
			                		lblRating.setVisibility(TextView.VISIBLE);
			                		imgrating.setVisibility(TextView.VISIBLE);
				        			switch (reviewflag){
				        				case 0:
				        					imgrating.setImageResource(R.drawable.emotion_excellent);//EXCELLENT
				        					break;
				        				case 1:
				        					imgrating.setImageResource(R.drawable.emotion_good);//GOOD	
				        					break;
				        				case 2:	
				        					imgrating.setImageResource(R.drawable.emotion_avarage);//AVARAGE
				        					break;
				        				case 3:
				        					imgrating.setImageResource(R.drawable.emotion_notbad);//NOTBAD
				        					break;
				        				case 4:
				        					imgrating.setImageResource(R.drawable.emotion_poor);//POOR
				        					break;
				        			}
			                	}
							}
			            }
		    	}
		    }
		    else if(Operation==2) session.logoutUser();
		    }catch(Exception e){
		    	alert.showAlertDialog(ViewQuery.this, "View", "Error occured in invoking webservice",false);
		    }
		   }

		   @Override
		   protected void onPreExecute() {
			    // Not cancelable, so the user waits until onPostExecute dismisses it.
			    pDialog = new ProgressDialog(ViewQuery.this);
				pDialog.setMessage("Please wait..");
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
		   }

		   @Override
		   protected void onProgressUpdate(Void... values) {}

		  }
    
}
