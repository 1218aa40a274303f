/*
 * Base adapter that keeps the listings activity and its AssetManager in package-visible fields, so
 * subclass getView methods can inflate rows, request more data and load icons.
 */
package se.calronor.tvapp.core.listadapters;

import android.content.res.AssetManager;
import android.widget.ArrayAdapter;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;

public class ArrayAdapterWithSections extends ArrayAdapter {
	
	AbstractListingsActivity activity;
	AssetManager assetManager;
	
	ArrayAdapterWithSections(AbstractListingsActivity activity, int layout) {
		super(activity, layout);
		this.activity = activity;
		this.assetManager = activity.getAssets();
	}
	
}
