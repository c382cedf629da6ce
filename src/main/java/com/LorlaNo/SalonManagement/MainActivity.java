package com.LorlaNo.SalonManagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher. Its layout holds the Login fragment; its menu leads visitors to Registration and
 * Appointment. SessionManager.logoutUser() returns here.
 */
public class MainActivity extends Activity {
	Intent i;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Next and Done belong to the forms, not to the login screen.
		menu.findItem(R.id.Next).setVisible(false);
		menu.findItem(R.id.Done).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.registeration:
			i = new Intent(getApplicationContext(), Registration.class);
			startActivity(i);
			return true;
		case R.id.appointment:
			i = new Intent(getApplicationContext(), Appointment.class);
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
