/*
 * Collects a phone number and a country dialling code, then starts one of two verification paths.
 * Countries load once from a raw JSON resource into the countries list, are sorted by name with
 * this class's own compare, and fill the spinner, which is preselected from the SIM's ISO code.
 * Submitting checks that the dialling code plus the number form "+" followed only by digits. If
 * the SMS-failed preference is set, it hands off to call verification; otherwise it starts the
 * code request and opens the next screen. The isInRegistrationProcess extra decides which buttons
 * show and which screen follows.
 */
package com.raldenix.android.cheapCalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.backend.BackendResultVerificationStatus;
import com.raldenix.android.cheapCalls.backend.Country;
import com.raldenix.android.cheapCalls.background.VerificationTask;
import com.raldenix.android.cheapCalls.framework.BaseVerificationActivity;
import com.raldenix.android.cheapCalls.layout.CountryListAdapter;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.NetworkStatus;
import com.raldenix.android.cheapCalls.support.NetworkUtils;
import com.raldenix.android.cheapCalls.support.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberVerification extends BaseVerificationActivity implements Comparator
{
	private String phoneNumber;
	private String countryCode;
	/**
	 * Spinner position last reported by the selection listener; it stays null until the first
	 * callback, and the SIM-based preselection in initViews runs only while it is null.
	 */
	Integer selectedCountryId;
	/**
	 * Country objects; null means not loaded yet.
	 */
	ArrayList countries;
	private Spinner countrySpinner;
	EditText numberInput;
	EditText countryCodeInput;

	public static void launch(Context context)
	{
		Intent intent = new Intent(context, NumberVerification.class);
		context.startActivity(intent);
	}

	/**
	 * Reads the whole countries resource into one string, joining lines with no separator; read
	 * errors propagate to loadCountries.
	 */
	private static String loadCountriesJson(Context context)
		throws IOException
	{
		InputStream inputStream = context.getResources().openRawResource(R.raw.countries);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine()) != null)
		{
			builder.append(line);
		}
		bufferedReader.close();
		return builder.toString();
	}

	/**
	 * Uppercasing with Locale.ROOT keeps the result independent of the device locale ("de" becomes
	 * "DE"); the first exact code match is selected, and with no match the spinner keeps its
	 * selection.
	 */
	private void selectCountryByCode(String iso)
	{
		iso = iso.toUpperCase(Locale.ROOT);
		for (int i = 0; i < countries.size(); i++)
		{
			Country c = (Country) countries.get(i);
			if (c.getCode().equals(iso))
			{
				countrySpinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Any exception from the query is logged and turned into NO_NETWORK; a null from the query is
	 * returned as is.
	 */
	private NetworkStatus getNetworkState()
	{
		NetworkStatus status = null;
		try
		{
			status = NetworkUtils.getNetworkStatus(this);
		}
		catch (Exception e)
		{
			Log.e("CHEAP_CALLS", "No network available. " + e.getMessage());
			status = NetworkStatus.NO_NETWORK;
		}
		return status;
	}

	private void loadCountries()
	{
		if (countries == null)
		{
			try
			{
				// The list is created before reading, so after an IO or JSON error it is non-null,
				// holds whatever was added before the error, is left unsorted and is never
				// reloaded.
				countries = new ArrayList();
				String fileData = loadCountriesJson(this);
				// This local JSONObject shadows the field, which is why the list is reached as
				// this.countries below.
				JSONObject countries = new JSONObject(fileData);
				Iterator keys = countries.keys();
				while (keys.hasNext())
				{
					String key = (String) keys.next();
					Country country = new Country();
					country.setCode(key);
					country.setName(countries.getString(key));
					this.countries.add(country);
				}

				Collections.sort(this.countries, this);
			}
			catch (IOException e)
			{
			}
			catch (JSONException e)
			{
			}
		}
	}

	/**
	 * String.compareTo compares UTF-16 code units and is case-sensitive, so "Zambia" sorts before
	 * "Åland" and before any name starting in lowercase.
	 */
	public int compareCountries(Country obj1, Country obj2)
	{
		return obj1.getName().compareTo(obj2.getName());
	}

	@Override
	public int compare(Object obj1, Object obj2)
	{
		return compareCountries((Country) obj1, (Country) obj2);
	}

	@Override
	public void onDialogCancelled(int requestId, ProgressDialog dialog)
	{
		super.onDialogCancelled(requestId, dialog);
	}

	@Override
	public void onResult(int requestId, ProgressDialog dialog, Object result)
	{
		super.onResult(requestId, dialog, result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_verification);
		initViews();

		// When the status is null or NO_NETWORK, an error dialog with request id 5 shows the
		// no-SIM message over the already built form.
		if (!showProgressDialog())
		{
			showErrorDialog(5, getString(R.string.number_verification_failed_no_sim));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		CallUtils.clearKeepScreenOn(this);
	}

	public void submitNumber()
	{
		String countryCode = countryCodeInput.getText().toString();
		String phoneNumber = numberInput.getText().toString();

		String fullNumner = countryCode + phoneNumber;
		// matches needs the whole string to fit: "+49" with "1701234" gives "+491701234" and
		// passes; "49" fails for lacking the plus, and an empty number fails even if the code
		// alone would match.
		if (TextUtils.isEmpty(fullNumner) || !fullNumner.matches("^\\+[0-9]+") || TextUtils.isEmpty(phoneNumber))
		{
			numberInput.setError(getString(R.string.number_verification_number_invalid));
		}
		else
		{
			this.phoneNumber = phoneNumber;
			this.countryCode = countryCode;
			
			/* use call verification once SMS verification has been marked as failed */
			if (AppPrefs.isSmsVerificationFailed(this)) {
				startCallVerification(fullNumner);
			}
			else {
				requestVerificationCode(this.phoneNumber, this.countryCode);
			}
		}
	}

	
	/**
	 * Shows nothing: returns true only when a status was obtained and it is not NO_NETWORK.
	 */
	public boolean showProgressDialog()
	{
		
		NetworkStatus networkStatus = getNetworkState();
		if (networkStatus != null && !networkStatus.equals(NetworkStatus.NO_NETWORK))
		{
			return true;
		}
		return false;
	}

	@Override
	protected void onVerificationResult(BackendResultVerificationStatus result) {

	}

	@Override
	public void initViews()
	{
		super.initViews();
		numberInput = (EditText) findViewById(R.id.number_verification_input_number);
		countryCodeInput = (EditText) findViewById(R.id.number_verification_input_cc);

		Button toggleMode = (Button) findViewById(R.id.number_verification_toggle_mode);
		Button skipVerification = (Button) findViewById(R.id.verification_skip);
		
		boolean isInRegistrationProcess = getIntent().getBooleanExtra("isInRegistrationProcess", false);
		if (isInRegistrationProcess)
		{
			toggleMode.setVisibility(View.GONE);
			skipVerification.setVisibility(View.GONE);
		} 
		else {
			toggleMode.setVisibility(View.VISIBLE);
			skipVerification.setVisibility(View.VISIBLE);
		}
		
		/* submit button */
		Button submit = ((Button) findViewById(R.id.number_verification_start_verification));
		submit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				submitNumber();
			}
		});

		// This is the same view as toggleMode. The SMS-failed flag is set first, so this submit and
		// later ones go straight to call verification with the checked number and country code.
		Button textToVoiceVerification = (Button) findViewById(R.id.number_verification_toggle_mode);
		textToVoiceVerification.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				AppPrefs.setSmsVerificationFailed(NumberVerification.this, true);
				submitNumber();
			}
		});

		countrySpinner = (Spinner) findViewById(R.id.number_verification_country_selection);
		loadCountries();
		countrySpinner.setAdapter(new CountryListAdapter(this, countries));
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
			{
				selectedCountryId = Integer.valueOf(position);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		if (selectedCountryId == null)
		{
			String isoCode = NetworkUtils.getSimCountryIso(this);
			// TextUtils.isEmpty also covers null, so a missing SIM ISO leaves the spinner at its
			// default position.
			if (!TextUtils.isEmpty(isoCode))
			{
				selectCountryByCode(isoCode);
			}
		}

		numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			// Every editor action submits, whatever its actionId; returning true consumes the
			// event.
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				submitNumber();
				return true;
			}
		});
	}

	/**
	 * Opens call verification with the full number and finishes, so back navigation does not
	 * return here.
	 */
	public void startCallVerification(String number)
	{
		AppPrefs.setSmsVerificationFailed(this, true);
		NumberCallVerification.launch(this, number);
		finish();
	}
	
	
	/**
	 * The task runs on the application context with argument 0, and the next screen opens at once
	 * without waiting for its outcome; this activity is not finished. Referral gets no
	 * isNumberVerified extra, so its flag keeps its default of true.
	 */
	public void requestVerificationCode(String number, String countryCode) {
		new VerificationTask(getApplicationContext(), number, countryCode)
		.execute(new Integer[] { Integer.valueOf(0) });

		boolean isInRegistrationProcess = Boolean.valueOf(getIntent().getBooleanExtra("isInRegistrationProcess", false));
		if (isInRegistrationProcess) {
			startActivity(new Intent(this, Referral.class));
		}
		else {
			startActivity(
					new Intent(this, CheapCalls.class)
					.putExtra("id", 4)
					.putExtra("isInRegistrationProcess", true));
		}
	}
	
	@Override
	protected void onVerificationError(int errorId) {
		
	}

	@Override
	protected void openNextScreen()
	{
		Session.startCheapCallsActivity(this, 4);
		finish();
	}

	@Override
	protected void onDialogNegative(int requestCode)
	{
	}
}
