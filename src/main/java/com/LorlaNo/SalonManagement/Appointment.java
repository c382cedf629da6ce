/*
 * Collects a visitor's booking details and passes them on to the services step. The date button
 * opens a DatePickerFragment that starts on today's date. Its listener writes the chosen date into
 * the date field as month/day/year. Next copies each field's current text into the Intent that
 * opens Services, so the date has to be picked before Next for it to be carried along. The
 * registration item opens Registration instead.
 */
package com.LorlaNo.SalonManagement;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The visitor's booking form. Next opens Services with the Name, Contact, Email, Message and Date
 * extras that Services sends with the chosen services.
 */
public class Appointment extends FragmentActivity {
	/**
	 * Reused for whichever screen the menu opens; only its latest value matters.
	 */
	Intent i;
	TextView txtName, txtDate, txtContact, txtEmail, txtMessage;
	ImageButton btnDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment);
		txtName = (TextView) findViewById(R.id.editName1);
		txtDate = (TextView) findViewById(R.id.editAppointmentDate1);
		txtContact = (TextView) findViewById(R.id.editContact1);
		txtEmail = (TextView) findViewById(R.id.editEmail1);
		// The message text comes from the editAddress1 view, so the Message extra carries whatever
		// is typed there.
		txtMessage = (TextView) findViewById(R.id.editAddress1);
		btnDate = (ImageButton) findViewById(R.id.btnDate);

		btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDatePicker();
			}
		});
	}

	/**
	 * The arguments carry today's year, month (0-based, as Calendar gives it) and day, which
	 * DatePickerFragment reads to set the dialog's start date. setCallBack has to come before show
	 * so that the dialog gets ondate.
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

	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are 0-based, so adding one gives the calendar month: March arrives
			// as 2 and is written as 03.
			int i = monthOfYear + 1;

			// month is written with a leading zero
			String Mon = "";
			if (String.valueOf(i).length() == 1) {
				Mon = "0" + String.valueOf(i);
			} else {
				Mon = String.valueOf(i);
			}

			// Only the month is padded; day and year are written as given, so 5 March 2027 becomes
			// 03/5/2027.
			txtDate.setText(Mon + "/" + String.valueOf(dayOfMonth) + "/" + String.valueOf(year));
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Hides the item that would reopen this same screen, and Done, since this form moves on
		// with Next.
		menu.findItem(R.id.appointment).setVisible(false);
		menu.findItem(R.id.Done).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Each field is sent as its current text, empty strings included; nothing is checked
		// before Services opens.
		case R.id.Next:
			i = new Intent(getApplicationContext(), Services.class);
			i.putExtra("Name", txtName.getText().toString());
			i.putExtra("Contact", txtContact.getText().toString());
			i.putExtra("Email", txtEmail.getText().toString());
			i.putExtra("Message", txtMessage.getText().toString());
			i.putExtra("Date", txtDate.getText().toString());
			startActivity(i);
			return true;
		case R.id.registeration:
			i = new Intent(getApplicationContext(), Registration.class);
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
