/*
 * Binds each ChannelListing of a channel's schedule to a recycled row, showing time, title,
 * description, qualifiers, live and new icons and movie details, and shading the program on air
 * now. Rows keep a ViewCache in their tag, so every view is set in both directions on each bind.
 * Near the end of the list it asks the activity to parse another batch.
 */
package se.calronor.tvapp.core.listadapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.domain.ChannelListing;

import usa.jersey.tvlistings.R;

public class ChannelScheduleListAdapter extends ArrayAdapterWithSections {

	/////////////////////////////////////////////
	//  Public
	/////////////////////////////////////////////

	public ChannelScheduleListAdapter(AbstractListingsActivity activity) {
		// Passes -1 as the layout because getView inflates channel_datarow itself and never uses
		// the superclass resource.
		super(activity, -1);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		//This is parsing the next batch of programs - it happens in the middle of the rows when you reach the bottom of the current list 
		if(!activity.hasParserReachedEnd()) {
			// Example: with 40 items, binding position 35 triggers the next batch; a list with
			// fewer than 5 items never matches, since getCount() - 5 is negative.
			if(position ==  getCount() - 5) activity.parseOneSet();
		}

		View row = convertView;
		ViewCache viewCache;
		
		// A recycled row already carries its ViewCache in the tag, so the lookups by id are done
		// once for each inflated row.
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.channel_datarow, null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
		} else {
			viewCache = (ViewCache)row.getTag();
		}
				
		ChannelListing programListing = (ChannelListing)getItem(position);
		
		// Build the display
		TextView schedule_time = (TextView) viewCache.getById(R.id.schedule_time);
		schedule_time.setText(programListing.time);

		TextView schedule_title = (TextView) viewCache.getById(R.id.schedule_title);
		schedule_title.setText(programListing.title);

		TextView schedule_description = (TextView) viewCache.getById(R.id.schedule_description);
		schedule_description.setText(programListing.shortDescription);
		// An empty description collapses the field; a recycled row must be made visible again,
		// hence both branches.
		if ("".equals(programListing.shortDescription)) {
			schedule_description.setVisibility(View.GONE);
		} else {
			schedule_description.setVisibility(View.VISIBLE);				
		}

		TextView schedule_qual = (TextView) viewCache.getById(R.id.schedule_quals);
		schedule_qual.setText(programListing.quals);
		if ("".equals(programListing.quals)){
			schedule_qual.setVisibility(View.GONE);
		} else {
			schedule_qual.setVisibility(View.VISIBLE);
		}
		
		View img_live = viewCache.getById(R.id.schedule_icon_live);
		// Substring match that is case-sensitive and null-safe: quals "New Live" shows both icons.
		if(isLive(programListing.quals)) {
			img_live.setVisibility(View.VISIBLE);
		} else {
			img_live.setVisibility(View.GONE);
		}
		
		View img_new = viewCache.getById(R.id.schedule_icon_new);
		if(isNew(programListing.quals)) {
			img_new.setVisibility(View.VISIBLE);
		} else {
			img_new.setVisibility(View.GONE);
		}

		//** Movie specific stuff **
		TextView schedule_movie_episode_info = (TextView) viewCache.getById(R.id.schedule_episode_info);
		ImageView schedule_movie_rating = (ImageView)viewCache.getById(R.id.schedule_movie_rating);
		
		// Movie rows show the episode info and the movie views; other rows blank the text and hide
		// them, undoing what a recycled movie row left behind.
		if (programListing.type == 1){ // movie
			schedule_movie_episode_info.setText(programListing.episodeInfo + " ");
			View movieIcon = viewCache.getById(R.id.schedule_movie_icon);
			movieIcon.setVisibility(View.VISIBLE);
			View movieSpecific = viewCache.getById(R.id.schedule_movie_specific);
			movieSpecific.setVisibility(View.VISIBLE);

			if(programListing.qualityRating != null && !programListing.qualityRating.equals("")) {

				schedule_movie_rating.setImageResource(MoviesListAdapter.getRatingResource(programListing.qualityRating));
				schedule_movie_rating.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the rating's space in the layout, unlike GONE.
				schedule_movie_rating.setVisibility(View.INVISIBLE);
			}

		} else {
			schedule_movie_episode_info.setText("");
			View movieIcon = viewCache.getById(R.id.schedule_movie_icon);
			movieIcon.setVisibility(View.GONE);
			View movieSpecific = viewCache.getById(R.id.schedule_movie_specific);
			movieSpecific.setVisibility(View.GONE);
			schedule_movie_rating.setVisibility(View.INVISIBLE);
		}
		
		//Highlight the current program
		if(programListing.startTime != null && programListing.endTime != null){
			Date now = TimeUtil.getDateWithServerOffset(false);
			if(now.after(programListing.startTime) && now.before(programListing.endTime) ){
				row.setBackgroundColor(Color.LTGRAY);
			} else {
				row.setBackgroundColor(Color.WHITE);
			}
		} else {
			row.setBackgroundColor(Color.WHITE);
		}
		
		return row;
		
	}
	
	
	/////////////////////////////////////////////
	//  Private
	/////////////////////////////////////////////

	private boolean isLive(String quals) {
		return quals != null && quals.contains("Live");
	}
	
	private boolean isNew(String quals) {
		return quals != null && quals.contains("New");
	}
	
}
