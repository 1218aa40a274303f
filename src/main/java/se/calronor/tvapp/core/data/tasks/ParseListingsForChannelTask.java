/*
 * Parses one set of listings from the first parser off the UI thread and appends it to the
 * activity's sectioned list adapter. It then passes the parser's extra data to the activity, runs
 * its update hook and hides the loading view. The parser is kept in a field between the two
 * phases, and startTime times first the parse and then the adding.
 */
package se.calronor.tvapp.core.data.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.listadapters.ArrayAdapterWithSections;
import se.calronor.tvapp.core.xml.AbstractXmlParser;
import se.calronor.tvapp.core.xml.ParseException;

public class ParseListingsForChannelTask extends AsyncTask<AbstractXmlParser, Void, ArrayList> {

    private AbstractListingsActivity activity;
    private long startTime = 0;
    private AbstractXmlParser listingsParser;

    public ParseListingsForChannelTask(AbstractListingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(AbstractXmlParser... listingsParser) {
        Logger.d("Parsing one set for parser " + listingsParser[0]);

        startTime = System.currentTimeMillis();
        ArrayList list;
        try {
            // The parser is stored before parsing, so getExtra in onPostExecute still has a parser
            // when parseOneSet throws.
            this.listingsParser = listingsParser[0];
            list = listingsParser[0].parseOneSet();
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.e("ParseListingsForChannelTask " + e.getMessage());
            // A parse failure yields an empty list, so onPostExecute still runs the hooks and
            // hides the loading view.
            list = new ArrayList();
        }

        return list;
    }

    @Override
    protected void onPostExecute(ArrayList result) {

        long elapsed = System.currentTimeMillis() - startTime;
        Logger.v("Parsing completed in " + elapsed + " ms");

        startTime = System.currentTimeMillis();

        ArrayAdapterWithSections adapter = (ArrayAdapterWithSections) activity.getListAdapter();
        boolean freshListings = false;

        // An empty adapter means this is the first set of a fresh load, so the refresh is stamped
        // and closed and the list scrolls to the top after adding.
        if (adapter.getCount() == 0) {
            freshListings = true;
            activity.lastRefreshedTimeStamp = System.currentTimeMillis();
            activity.currentlyRefreshing = false;
        }

        int leftToDo = result.size();
        for (int i = 0; i < leftToDo; i++) {
            adapter.add(result.get(i));
        }

        elapsed = System.currentTimeMillis() - startTime;
        Logger.v("Adding completed in " + elapsed + " ms");
        if (freshListings) {
            activity.getListView().setSelection(0);
        }

        activity.handleExtra(listingsParser.getExtra());

        activity.postUpdateHook();
        activity.hideLoadingView();
    }
}
