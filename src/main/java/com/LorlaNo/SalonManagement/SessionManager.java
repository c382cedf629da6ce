package com.LorlaNo.SalonManagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Wraps the "Login" SharedPreferences file. A single editor is reused for every write.
 */
public class SessionManager {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Sharedpref file name
	private static final String PREF_NAME = "Login";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";

	// User ID (make variable public to access from outside)
	public static final String KEY_LoginID = "lid";
	/**
	 * These strings are the names stored in the file. Renaming one loses any value saved under the
	 * old name.
	 */
	public static final String KEY_UMID = "ID";
	public static final String KEY_UNWUType="fdetails";
	public static final String KEY_UType="type";
	public static final String KEY_Email="email";
	public static final String KEY_SiteID="site";
	public static final String KEY_RefID="ref";
	public static final String KEY_UserTypeIDForAdmin="UTAdmin";
	public static final String KEY_UserTypeIDForEmployee="UTEmployee";
	public static final String KEY_UserTypeIDForClient="UTClient";
	public static final String KEY_UserTypeIDForMediator="UTMediator";
	public static final String KEY_UserTypeIDForSupplier="UTSupplier";
	
	public static final String KEY_FixTypeIDForAdmin="FTAdmin";
	public static final String KEY_FixTypeIDForEmployee="FTEmployee";
	public static final String KEY_FixTypeIDForClient="FTClient";
	public static final String KEY_FixTypeIDForMediator="FTMediator";
	public static final String KEY_FixTypeIDForSupplier="FTSupplier";
	
	
	// Constructor
	public SessionManager(Context context) {
		this._context = context;
		// PRIVATE_MODE is declared below, but field initializers run before the constructor body,
		// so it already holds Context.MODE_PRIVATE here.
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
		editor.commit();
	}

	/**
	 * Only this app can read the file.
	 */
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	/**
	 * Create login session
	 * */
	public void createLoginSession(String id,String Type,String Email,String SiteID,
								   String UType,String AdmUT,String Adm,String EmpUT,String Emp,String CliUT,String Cli,
								   String MedUT,String Med,String SuppUT,String Sup,String ref,String LoginID) {

		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);
		
		// Storing ID in pref
		editor.putString(KEY_UMID, id);
		
		// Storing Type in pref
		editor.putString(KEY_UNWUType, Type);
				
		// Storing Email in pref
		editor.putString(KEY_Email, Email);
		
		// Storing SiteID in pref
		editor.putString(KEY_SiteID, SiteID);
		
		// Storing UType in pref
		editor.putString(KEY_UType, UType);

		// Storing UTypeForAdmin in pref
		editor.putString(KEY_UserTypeIDForAdmin, AdmUT);
		
		// Storing Role of User in pref
		editor.putString(KEY_FixTypeIDForAdmin, Adm);
		
		// Storing UTypeForEmployee in pref
		editor.putString(KEY_UserTypeIDForEmployee, EmpUT);
				
		// Storing Role of User in pref
		editor.putString(KEY_FixTypeIDForEmployee, Emp);
		
		// Storing UTypeForClient in pref
		editor.putString(KEY_UserTypeIDForClient, CliUT);
						
		// Storing Role of User in pref
		editor.putString(KEY_FixTypeIDForClient, Cli);
		
		// Storing UTypeForMediator in pref
		editor.putString(KEY_UserTypeIDForMediator, MedUT);
								
		// Storing Role of User in pref
		editor.putString(KEY_FixTypeIDForMediator, Med);
		
		// Storing UTypeForSupplier in pref
		editor.putString(KEY_UserTypeIDForSupplier, SuppUT);
						
		// Storing Role of User in pref
		editor.putString(KEY_FixTypeIDForSupplier, Sup);
		

		// All values, including IS_LOGIN, are written in the single commit below. The parameters
		// pair up positionally as user-type ID and fixed-type ID per role, so argument order
		// matters.
		editor.putString(KEY_RefID, ref);
		editor.putString(KEY_LoginID, LoginID);
		
		// commit changes
		editor.commit();
	}	


	/**
	 * Check login method wil check user login status If false it will redirect
	 * user to login page Else won't do anything
	 * */
	public void checkLogin() {
		// Check login status
		if (!this.isLoggedIn()) {
			// user is not logged in redirect him to MainActivity, which hosts the Login fragment
			Intent i = new Intent(_context, MainActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Add new Flag to start new Activity
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Staring Login Activity
			_context.startActivity(i);
		}

	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {
		// Every key is always put in the map. Keys absent from the file map to null rather than
		// being left out.
		HashMap<String, String> user = new HashMap<String, String>();
		// user ID
		user.put(KEY_UMID, pref.getString(KEY_UMID, null));
		
		user.put(KEY_UNWUType, pref.getString(KEY_UNWUType, null));
		
		// user email id
		user.put(KEY_Email, pref.getString(KEY_Email, null));
		
		user.put(KEY_SiteID, pref.getString(KEY_SiteID, null));
		
		user.put(KEY_UType, pref.getString(KEY_UType, null));
		
		user.put(KEY_UserTypeIDForAdmin, pref.getString(KEY_UserTypeIDForAdmin, null));
		
		user.put(KEY_FixTypeIDForAdmin, pref.getString(KEY_FixTypeIDForAdmin, null));
		
		user.put(KEY_UserTypeIDForEmployee, pref.getString(KEY_UserTypeIDForEmployee, null));
		
		user.put(KEY_FixTypeIDForEmployee, pref.getString(KEY_FixTypeIDForEmployee, null));
		
		user.put(KEY_UserTypeIDForClient, pref.getString(KEY_UserTypeIDForClient, null));
		
		user.put(KEY_FixTypeIDForClient, pref.getString(KEY_FixTypeIDForClient, null));
		
		user.put(KEY_UserTypeIDForMediator, pref.getString(KEY_UserTypeIDForMediator, null));
		
		user.put(KEY_FixTypeIDForMediator, pref.getString(KEY_FixTypeIDForMediator, null));
		
		user.put(KEY_UserTypeIDForSupplier, pref.getString(KEY_UserTypeIDForSupplier, null));
		
		user.put(KEY_FixTypeIDForSupplier, pref.getString(KEY_FixTypeIDForSupplier, null));
		
		user.put(KEY_RefID, pref.getString(KEY_RefID, null));
		
		user.put(KEY_LoginID, pref.getString(KEY_LoginID, null));
		
		
		// return user
		return user;
	}

	/**
	 * Clear session details
	 * */
	public void logoutUser() {
		// Clearing all data from Shared Preferences
		editor.clear();
		// After clear and commit, IS_LOGIN is gone as well, so isLoggedIn returns false.
		editor.commit();

		// After logout redirect user to Main Activity
		Intent i = new Intent(_context, MainActivity.class);
		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Add new Flag to start new Activity
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starting Main Activity
		_context.startActivity(i);
	}

	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn() {
		// Defaults to false, so a new or cleared file counts as logged out.
		return pref.getBoolean(IS_LOGIN, false);
	}
}
