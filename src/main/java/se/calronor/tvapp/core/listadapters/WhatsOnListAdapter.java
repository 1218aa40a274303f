/*
 * Shows one row per channel with its icon, callsign, number and up to three programs taken from a
 * WhatsOn item. getView binds the channel part and hands each program slot to addProgInfo with
 * that slot's view ids, so all slots share one binding routine. The third slot is bound only when
 * the inflated row contains it. When the row five from the end is bound, it asks the activity to
 * parse one more set.
 */
package se.calronor.tvapp.core.listadapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.domain.WhatsOn;

import usa.jersey.tvlistings.R;

public class WhatsOnListAdapter extends ArrayAdapterWithSections {
	
	public WhatsOnListAdapter(AbstractListingsActivity activity) {
		super(activity, R.layout.whatson_datarow);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// If nearing list end, then fetch next set
		if (position == (getCount() - 5)) {
			if (!activity.hasParserReachedEnd()) {
				activity.parseOneSet();
			}
		}
		
		ViewCache cache = null;
		View row = convertView;
        if (row == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.whatson_datarow, null);
            cache = new ViewCache(row);
            row.setTag(cache);
        }
        else
        {
            cache = (ViewCache)row.getTag();
        }
		
        WhatsOn whatsOn = (WhatsOn) getItem(position);

        // Icon
		ImageView channelIcon = (ImageView) cache.getById(R.id.channel_icon);
		Bitmap icon = ImageCache.getIcon(whatsOn.channelIcon, assetManager); 
		if (null != icon) {
			channelIcon.setImageBitmap(icon);
		} else {
			channelIcon.setImageResource(R.drawable.defaultchannelicon);
		}
		
		// Channel name (callsign)
		TextView chanTitle = (TextView) cache.getById(R.id.channel_callsign);
		chanTitle.setText(whatsOn.channelCallsign);
		
		// Channel no.
		TextView chanNo = (TextView) cache.getById(R.id.channel_no);
		chanNo.setText(whatsOn.channelNumber);

		// First program
		addProgInfo(whatsOn.first, R.id.first_time, R.id.first_title, R.id.first_movie_icon, 
				R.id.first_icon_live, R.id.first_icon_new, cache);
		
		// Second program
		addProgInfo(whatsOn.second, R.id.second_time, R.id.second_title, R.id.second_movie_icon, 
				R.id.second_icon_live, R.id.second_icon_new, cache);
		
		// Third program
		// Skipped when the layout has no third program row
		if (null != cache.getById(R.id.third_title)) {
			addProgInfo(whatsOn.third, R.id.third_time, R.id.third_title, R.id.third_movie_icon, 
					R.id.third_icon_live, R.id.third_icon_new, cache);
		}
		return row;
	}
	
	
	/**
	 * A null program returns without touching any view, so the slot keeps whatever a recycled row
	 * last showed in it.
	 */
	private void addProgInfo(WhatsOn.WhatsOnProgram prog, int timeId, int titleId, int isMovieId, 
			int iconLiveId, int iconNewId, ViewCache cache) {
		if (null != prog) {

			// Starting time
			TextView startingTime = (TextView) cache.getById(timeId);
			// The time is shown as the string already on the program, with no formatting here.
			startingTime.setText(prog.time);
			
			// Title
			TextView title = (TextView) cache.getById(titleId);
			title.setText(prog.title);
			
			// Live and new icons
			View liveView = cache.getById(iconLiveId);
			View newView = cache.getById(iconNewId);
			// At most one badge ends up visible; a null quals value falls to the last branch.
			if ("live".equalsIgnoreCase(prog.quals)) {
				liveView.setVisibility(View.VISIBLE);
				newView.setVisibility(View.GONE);
			} else if ("new".equalsIgnoreCase(prog.quals)) {
				newView.setVisibility(View.VISIBLE);
				liveView.setVisibility(View.GONE);
			} else {
				liveView.setVisibility(View.GONE);
				newView.setVisibility(View.GONE);
			}
			
			// Movie icon
			ImageView movieIcon = (ImageView) cache.getById(isMovieId);
			// Type 1 is the only value that shows the movie icon; every other type hides it.
			if (prog.type == 1) {
				movieIcon.setVisibility(View.VISIBLE);
			} else {
				movieIcon.setVisibility(View.GONE);
			}
		}
	}
}
