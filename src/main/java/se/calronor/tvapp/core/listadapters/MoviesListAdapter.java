/*
 * Binds FilterProgram movie listings to recycled rows with the channel icon, callsign, number,
 * start time, title, episode info, star rating and a progress bar, and asks the activity for the
 * next batch near the end of the list. Its static getRatingResource turns a rating string into a
 * drawable and is shared by the other adapters.
 */
package se.calronor.tvapp.core.listadapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.domain.FilterProgram;

import usa.jersey.tvlistings.R;

public class MoviesListAdapter extends ArrayAdapterWithSections {

	/////////////////////////////////////////////////
	//  Public
	/////////////////////////////////////////////////

	public MoviesListAdapter(AbstractListingsActivity activity) {
		super(activity, R.layout.movies_datarow);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Same look-ahead as the channel schedule: with 40 items, binding position 35 requests
		// another batch unless the parser is done.
		if(position ==  getCount() - 5 && !activity.hasParserReachedEnd()) {
			activity.parseOneSet();
		}

		View row = convertView;
		ViewCache viewCache;
		
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.movies_datarow, null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
		} else {
			viewCache = (ViewCache)row.getTag();
		}
		FilterProgram programListing = (FilterProgram)getItem(position);
		
		ImageView channel_icon = (ImageView) viewCache.getById(R.id.channel_icon);
		// A null icon path, or an icon that failed to load, falls back to the default channel
		// drawable.
		final Bitmap bitmap = ImageCache.getIcon(programListing.channelIcon, assetManager);
		if (bitmap != null) 
			channel_icon.setImageBitmap(bitmap);
		else 
			channel_icon.setImageResource(R.drawable.defaultchannelicon);
		
		TextView title = (TextView) viewCache.getById(R.id.channel_callsign);
		title.setText(programListing.channelCallsign);
		
		TextView subtitle = (TextView) viewCache.getById(R.id.channel_no);
		subtitle.setText(programListing.channelNumber);
		
		TextView time = (TextView) viewCache.getById(R.id.movie_time);
		// Passes the user's 24-hour preference from ApplicationSettings to the start time
		// formatting.
		String showTime =  TimeUtil.getTimeAsLocal(programListing.startTime, true, ApplicationSettings.use24hourClock(activity));
		time.setText(showTime);
		
		subtitle = (TextView) viewCache.getById(R.id.movie_title);
		subtitle.setText(programListing.title);
		
		subtitle = (TextView) viewCache.getById(R.id.movie_short_description);
		// Episode info gets a trailing space; missing info clears the text left by a recycled row.
		if(programListing.episodeInfo != null && !programListing.episodeInfo.equals(""))
			subtitle.setText(programListing.episodeInfo + " "); 
		else 
			subtitle.setText("");
		
		ImageView rating = (ImageView)viewCache.getById(R.id.movie_rating);
		if(programListing.qualityRating != null && !programListing.qualityRating.equals("")) {
			rating.setImageResource(getRatingResource(programListing.qualityRating));
			rating.setVisibility(View.VISIBLE);
		} else {
			// GONE here frees the rating's space, unlike INVISIBLE in the channel schedule.
			rating.setVisibility(View.GONE);
		}

		ProgressBar progress = (ProgressBar)viewCache.getById(R.id.movie_progress);
		// The bar's value is the listing's duration field, set on every bind.
		progress.setProgress(programListing.duration);
		
		return row;
	}
	
	//////////// Lookup ////////////////////////////
	
	public static int getRatingResource(String ratingText) {
		// Only the exact strings "0.5" to "5.0", in steps of 0.5, match; anything else, such as
		// "3" or "3.50", gets the same drawable as "0.5". A null argument throws, so callers check
		// for null and empty first.
		int ratingResource = R.drawable.rating05;
		if (ratingText.equals("5.0"))
			ratingResource = R.drawable.rating5;
		else if (ratingText.equals("4.5"))
			ratingResource = R.drawable.rating45;
		else if (ratingText.equals("4.0"))
			ratingResource = R.drawable.rating4;
		else if (ratingText.equals("3.5"))
			ratingResource = R.drawable.rating35;
		else if (ratingText.equals("3.0"))
			ratingResource = R.drawable.rating3;
		else if (ratingText.equals("2.5"))
			ratingResource = R.drawable.rating25;
		else if (ratingText.equals("2.0"))
			ratingResource = R.drawable.rating2;
		else if (ratingText.equals("1.5"))
			ratingResource = R.drawable.rating15;
		else if (ratingText.equals("1.0"))
			ratingResource = R.drawable.rating1;
		else if (ratingText.equals("0.5"))
			ratingResource = R.drawable.rating05;
		return ratingResource;
	}
	
}
