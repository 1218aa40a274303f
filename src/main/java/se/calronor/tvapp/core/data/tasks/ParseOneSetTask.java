/*
 * Parses one set of listings from the first parser off the UI thread. Back on the UI thread it
 * appends the set to the activity's sectioned list adapter, runs the update hook and hides the
 * loading view. startTime times the parse, then is reset to time the adding.
 */
package se.calronor.tvapp.core.data.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.listadapters.ArrayAdapterWithSections;
import se.calronor.tvapp.core.xml.AbstractXmlParser;
import se.calronor.tvapp.core.xml.ParseException;

public class ParseOneSetTask extends AsyncTask<AbstractXmlParser, Void, ArrayList> {

	private AbstractListingsActivity activity;
	private long startTime = 0;
	
	public ParseOneSetTask(AbstractListingsActivity activity) {
		this.activity = activity;
	}
	

	@Override
	protected ArrayList doInBackground(AbstractXmlParser... listingsParser) {
		Logger.d("Parsing one set for parser " + listingsParser[0]);
		
		startTime = System.currentTimeMillis();
		ArrayList list;
		try {
			list = listingsParser[0].parseOneSet();
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.e("ParseOneSetTask " + e.getMessage());
			// On a parse error an empty list is returned, so the UI steps in onPostExecute still
			// run.
			list = new ArrayList();
		}
						
		return list;
	}
    
   

	@Override
	protected void onPostExecute(ArrayList result) {
		
	    long elapsed = System.currentTimeMillis()-startTime;
		Logger.v("Parsing completed in " + elapsed + " ms");
		
		startTime = System.currentTimeMillis();
		
		ArrayAdapterWithSections adapter = (ArrayAdapterWithSections)activity.getListAdapter();
		boolean freshListings = false;
		
		// This happens only when the adapter was empty before adding: it stamps the refresh,
		// clears the refreshing flag and later selects the first row.
		if(adapter.getCount() == 0) {	
			freshListings = true;
			activity.lastRefreshedTimeStamp = System.currentTimeMillis();
			activity.currentlyRefreshing = false;
		}
					
		int leftToDo = result.size();
		for(int i = 0; i < leftToDo; i++) {
			adapter.add(result.get(i));
		}

		elapsed = System.currentTimeMillis()-startTime;
		Logger.v("Adding completed in " + elapsed + " ms");
		if(freshListings)
			activity.getListView().setSelection(0);
		

		activity.postUpdateHook();
		activity.hideLoadingView();
	}
}
