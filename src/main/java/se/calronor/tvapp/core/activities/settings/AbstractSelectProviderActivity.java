/*
 * Lets the user pick a TV provider for a US zip code that is typed in or found from the device
 * location. A valid zip triggers refreshData, and the base listings activity then fetches and
 * parses the provider list through the overridden hooks. Tapping a provider saves the zip, the
 * provider id and the provider name, clears the channel filter, flags the guide screens to refresh
 * and starts loading the channel count. finishProviderSelection closes the screen, and first opens
 * the TV guide when no zip or provider was saved at creation. The zip entry area shows only while
 * no zip is known.
 */
package se.calronor.tvapp.core.activities.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractMoviesActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractSportsActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractWhatsOnActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.data.ListingsService;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.domain.Provider;
import se.calronor.tvapp.core.geocoding.GeoCoder;
import se.calronor.tvapp.core.geocoding.GeoCoderCallback;
import se.calronor.tvapp.core.listadapters.SelectProviderListAdapter;

import usa.jersey.tvlistings.R;

public abstract class AbstractSelectProviderActivity extends AbstractListingsActivity {
	
	/**
	 * Zip used for the provider search. It starts as the saved value and is replaced only by an
	 * entry that passes validation.
	 */
	private String zipCode;
	/**
	 * Set when the zip or the provider was missing at creation; in that case finishing also opens
	 * the TV guide.
	 */
	private boolean firstStart = false;
	private EditText zipCodeField;
	private View extraContainer;
	private ProgressDialog locationInProgressDialog;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_provider);
		setListAdapter(new SelectProviderListAdapter(this));

		extraContainer = findViewById(R.id.extra_container);

		menuOverridden = true;
		autoRequest = false;

		Logger.v("Starting SelectProviderActivity");

		zipCodeField = (EditText) findViewById(R.id.zip_code_field);
		zipCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						// Only the Done action submits; for other actions it returns false so the
						// editor handles them as usual.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String zip = zipCodeField.getText().toString();
							zipEnteredAction(zip);
							handled = true;
						}
						return handled;
					}
				});
		zipCode = ApplicationSettings.getZipCode(this);
		// Either value being empty counts as a first start; otherwise the field is prefilled with
		// the saved zip.
		if (zipCode.equals("") || ApplicationSettings.getProvider(this).equals("")) {
			firstStart = true;
		} else {
			zipCodeField.setText(zipCode);
		}
		ImageButton setZipCodeManuallyButton = (ImageButton) findViewById(R.id.zip_code_search_button);
		setZipCodeManuallyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String zip = zipCodeField.getText().toString();
				zipEnteredAction(zip);
			}
		});
		ImageButton setZipCodeAutomaticallyButton = (ImageButton) findViewById(R.id.zip_code_locate_button);
		setZipCodeAutomaticallyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGeoCoderCall();
			}
		});
	}

	private void doGeoCoderCall() {
		// Each callback below dismisses this dialog before showing its own result.
		locationInProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.dialog_zip_code_auto_loading));
		GeoCoder geoCoder = new GeoCoder();
		geoCoder.getZipForMyLocation(this, new GeoCoderCallback() {
			public void gotLocation(String zip, String zipLong) {
				locationInProgressDialog.dismiss();
				showZipChoiceDialog(AbstractSelectProviderActivity.this, zip, zipLong);
			}
			public void invalidLocation() {
				locationInProgressDialog.dismiss();
				showErrorDialog(AbstractSelectProviderActivity.this, R.string.dialog_zip_code_auto_error, R.string.dialog_zip_code_auto_error_country_msg);
			}
			public void connectionDown() {
				locationInProgressDialog.dismiss();
				// On connection loss, the popup's button reruns the whole lookup, which opens a
				// fresh progress dialog.
				showConnectionDownPopup(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						doGeoCoderCall();
					}
				});
			}
			public void locationServiceDown() {
				locationInProgressDialog.dismiss();
				showErrorDialog(AbstractSelectProviderActivity.this, R.string.dialog_zip_code_auto_error, R.string.dialog_zip_code_auto_noservice_msg);
			}
		});
	}

	@Override
	protected void fetchFreshData(int networkDelay) {
		ListingsService.fetchListOfProviders(this, zipCode, networkDelay);
	}

	@Override
	public void parseOneSet() {
		ListingsService.parseListOfProviders(this);
	}

	@Override
	public boolean hasParserReachedEnd() {
		return ListingsService.hasListOfProvidersReachedEnd();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Provider provider = (Provider) l.getItemAtPosition(position);
		
		AbstractWhatsOnActivity.forceRefresh = true;
		AbstractMoviesActivity.forceRefresh = true;
		AbstractSportsActivity.forceRefresh = true;
		
		ChannelFilter.getInstance().filtered.clear();
		
		// The zip is saved only here, together with a provider, so a validated zip with no
		// provider chosen is not kept.
		ApplicationSettings.savePrefsValue(this, "prefs_zip", zipCode);
		ApplicationSettings.savePrefsValue(this, "prefs_provider", provider.id);
		ApplicationSettings.savePrefsValue(this, "prefs_provider_long", provider.name);
		// The old filter belonged to the previous provider, so both the in-memory collection and
		// its saved copy are emptied.
		ApplicationSettings.savePrefsValue(this, "prefs_filtered_channels", "");

		ListingsService.updateNoOfChannelsProperty(this, provider.id);
		showLoadingView();
		Logger.trackEvent("ProviderSelected", provider.id);
	}

	public void finishProviderSelection() {
		if (firstStart) {
			// The startup time is stored as a string of decimal milliseconds.
			ApplicationSettings.savePrefsValue(this, "prefs_last_startup", "" + System.currentTimeMillis());
			startActivity(new Intent(this, ApplicationSettings.getMarketStrategy().getTVGuideFrameActivity()));
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// With a known zip, each resume reruns the provider search; with none, the entry area is
		// shown instead.
		if (!"".equals(zipCode)) {
			performSearch();
			extraContainer.setVisibility(View.GONE);
		} else {
			extraContainer.setVisibility(View.VISIBLE);
		}
	}

	private void zipEnteredAction(String zip) {
		try {
			// Hides the soft keyboard. A failure here is only logged, and the zip is still
			// processed.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(zipCodeField.getWindowToken(), 0);
		} catch (Exception ex) {
			Logger.e("Failed to close soft keyboard");
		}
		
		if (validateAsUSZipCode(zip)) {
			// Spaces are stripped before storing, so "123 45" becomes "12345".
			zipCode = zip.replaceAll(" ", "");
			Logger.trackEvent("ZipCodeSelected", zipCode);
			performSearch();
		} else {
			showErrorDialog(this, R.string.dialog_zip_code_error_header, R.string.dialog_zip_code_error_msg);
		}
	}
	
	private void performSearch() {
		extraContainer.setVisibility(View.GONE);
		refreshData(0);
	}
	
	private boolean validateAsUSZipCode(String flatZip) {
		flatZip = flatZip.replaceAll(" ", "");
		try {
			// Worked cases: "12 345" becomes "12345", parses and has length 5, so it passes.
			// "1234" parses but fails the length check. "12a45" and the empty string fail parsing.
			// "01234" passes because the length is checked on the string, not the parsed number.
			Integer.parseInt(flatZip);
		} catch (NumberFormatException ex) {
			return false;
		}
		if (flatZip.length() == 5) {
			return true;
		}
		return false;
	}

	private void showErrorDialog(Context context, int header, int message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(header);
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.error);
		// A negative button with a null listener simply closes the dialog.
		alertDialog.setNegativeButton(android.R.string.ok, null);
		
		try {
			alertDialog.show();
		} catch (Exception ex) {
			// Failures to show the dialog are ignored.
		}
	}

	private void showZipChoiceDialog(Context context, final String zipShort, final String zipLong) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.dialog_zip_code_auto_found);
		
		String message = context.getResources().getString(R.string.dialog_zip_code_auto_found_msg);
		// The long-form located zip fills the message's format placeholder.
		alertDialog.setMessage(String.format(message, zipLong));
		
		alertDialog.setIcon(R.drawable.error);
		alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Accepting fills the field and sends the short zip through the same validation
				// path as manual entry.
				zipCodeField.setText(zipShort);
				zipEnteredAction(zipShort);
			}
		});
		alertDialog.setNegativeButton(android.R.string.no, null);
		
		try {
			alertDialog.show();
		} catch (Exception ex) {
			// Failures to show the dialog are ignored.
		}
	}

}
