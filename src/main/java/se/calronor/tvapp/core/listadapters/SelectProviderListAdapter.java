/*
 * Binds each provider to a row showing its name and a localized label for its numeric type,
 * reusing recycled rows through a ViewCache kept in the row tag. When the row five from the end is
 * shown, it asks the activity to parse the next set.
 */
package se.calronor.tvapp.core.listadapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.domain.Provider;

import usa.jersey.tvlistings.R;

public class SelectProviderListAdapter extends ArrayAdapterWithSections {
	private Resources resources;
	
	public SelectProviderListAdapter(AbstractListingsActivity activity) {
		super(activity, -1);
		resources = activity.getResources(); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// If nearing list end, then fetch next set
		if (!activity.hasParserReachedEnd()) {
			// Checked only while the parser has more data; with 20 items, binding position 15
			// triggers parseOneSet.
			if (position == getCount()-5) {
				activity.parseOneSet();
			}
		}
		
		ViewCache cache = null;
		View row = convertView;
        if (row == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.select_provider_datarow, null);
            cache = new ViewCache(row);
            row.setTag(cache);
        }
        else
        {
            cache = (ViewCache)row.getTag();
        }
        
        Provider provider = (Provider) getItem(position);
		
		// Provider's name
		TextView name = (TextView) cache.getById(R.id.provider_name);
		name.setText(provider.name);
		
		// Provider's type
		TextView type = (TextView) cache.getById(R.id.provider_type);
		
		// Types 0 to 3 map to string resources; any other value matches no case and leaves the
		// text the view already held.
		switch (provider.type) {
		case 0:
			type.setText(resources.getText(R.string.provider_0));
			break;
		case 1:
			type.setText(resources.getText(R.string.provider_1));
			break;
		case 2:
			type.setText(resources.getText(R.string.provider_2));
			break;
		case 3:
			type.setText(resources.getText(R.string.provider_3));
			break;
		}
		
		return row;
	}
}
