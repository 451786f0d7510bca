package com.torlelia.barcode;

import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.torlelia.barcode.profile.Country;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.profile.SignUpOperation;
import com.torlelia.barcode.profile.SignUpProcessor;

/**
 * Finds the device's country from its location and fills the country spinner. It preselects a
 * logged-in profile's country, or else the detected one.
 */
final class CountryLoadTask extends
		AsyncTask<Void, Void, Void> {

	final SignUpActivity activity;
	
	String countryCode = "";
	
	SignUpProcessor countryLoader;
	
	CountryLoadTask(final SignUpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Void doInBackground(final Void... param) {
		// wait up to 5 seconds for a location fix
		final long stamp = System.currentTimeMillis();
		// Spins for at most 5000 ms, leaving early once the client is connected and has a location.
		while ((System.currentTimeMillis() < stamp + 5000) && (activity.locationClient.isConnected() != true || activity.locationClient.getLastLocation() == null)) {
			
		}

		final Geocoder geocoder = new Geocoder(activity.getApplicationContext());
		try {
			// Any failure here is caught and leaves countryCode empty: no location after the wait,
			// no geocoder result, or an empty address list.
			final List<Address> addresses = geocoder.getFromLocation(activity.locationClient.getLastLocation().getLatitude(), activity.locationClient.getLastLocation()
					.getLongitude(), 1);
			final Address address = addresses.get(0);
			countryCode = address.getCountryCode();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// The country list is fetched even when geocoding failed.
		countryLoader = new SignUpProcessor(SignUpOperation.GET_COUNTRIES);
		countryLoader.execute();
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		final ArrayAdapter<Country> countrySpinnerAdapter = new ArrayAdapter<Country>(
				activity, R.layout.spinner_item, countryLoader.getCountries());
		activity.countrySpinner.setAdapter(countrySpinnerAdapter);
		// Falls back to US when no code was found.
		if (countryCode == "" || countryCode == null) {
			countryCode = "US";
		}
		// Stays 0, the first entry, when nothing matches.
		int position = 0;
		// A logged-in profile takes priority. Its stored country is a numeric id matched against
		// Country ids and must parse as an int. Otherwise the match is by country code.
		if (ProfileSession.getInstance().isLoggedIn() && ProfileSession.getInstance().getProfile().getCountry() != null && !"".equals(ProfileSession.getInstance().getProfile().getCountry())) {
			final int countryId = Integer.parseInt(ProfileSession.getInstance().getProfile().getCountry());
			for (int i = 0; i < countryLoader.getCountries().size(); i++) {
				if (countryLoader.getCountries().get(i).getId()  == countryId) {
					position = i;
					break;
				}
			}
		} else {
			for (int i = 0; i < countryLoader.getCountries().size(); i++) {
				if (countryLoader.getCountries().get(i).getCode().equals(countryCode)) {
					position = i;
					break;
				}
			}
		}
		activity.countrySpinner.setEnabled(true);
		activity.countrySpinner.setSelection(position);
		super.onPostExecute(result);
	}

}
