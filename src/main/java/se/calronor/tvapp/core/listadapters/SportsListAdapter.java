/*
 * Fills one row per sports event from a FilterProgram: channel icon with a default fallback,
 * callsign and number, a start time formatted for the user's clock setting, the title, live/new
 * badges, a short description and a progress bar set from the duration. Rows are recycled, so
 * every view is set on each bind, including both badges' visibility. When the row five from the
 * end is bound and the parser has not finished, the activity parses one more set.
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

public class SportsListAdapter extends ArrayAdapterWithSections {
	
	public SportsListAdapter(AbstractListingsActivity activity) {
		super(activity, R.layout.sports_datarow);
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
            row = inflater.inflate(R.layout.sports_datarow, null);
            cache = new ViewCache(row);
            row.setTag(cache);
        }
        else
        {
            cache = (ViewCache)row.getTag();
        }
		
        FilterProgram sports = (FilterProgram) getItem(position);

        // Channel's icon
		ImageView channelIcon = (ImageView) cache.getById(R.id.channel_icon);
		// A null bitmap falls back to the bundled default icon, which also overwrites any icon
		// left from a recycled row.
		Bitmap icon = ImageCache.getIcon(sports.channelIcon, assetManager); 
		if (null != icon) {
			channelIcon.setImageBitmap(icon);
		} else {
			channelIcon.setImageResource(R.drawable.defaultchannelicon);
		}
		
		// Channel name (callsign)
		TextView chanTitle = (TextView) cache.getById(R.id.channel_callsign);
		chanTitle.setText(sports.channelCallsign);
		
		// Channel no.
		TextView chanNo = (TextView) cache.getById(R.id.channel_no);
		chanNo.setText(sports.channelNumber);

		// Start time (local)
		TextView time = (TextView) cache.getById(R.id.sports_time);
		String startTime = TimeUtil.getTimeAsLocal(sports.startTime, true, 
				ApplicationSettings.use24hourClock(activity));
		time.setText(startTime);
		
		// Event title
		TextView title = (TextView) cache.getById(R.id.sports_title);
		title.setText(sports.title);
		
		// Live and new icons
		View liveView = cache.getById(R.id.item_icon_live);
		View newView = cache.getById(R.id.item_icon_new);
		// Calling equalsIgnoreCase on the literal keeps a null quals value from failing; it falls
		// to the last branch and hides both badges.
		if ("live".equalsIgnoreCase(sports.quals)) {
			liveView.setVisibility(View.VISIBLE);
			newView.setVisibility(View.GONE);
		} else if ("new".equalsIgnoreCase(sports.quals)) {
			newView.setVisibility(View.VISIBLE);
			liveView.setVisibility(View.GONE);
		} else {
			liveView.setVisibility(View.GONE);
			newView.setVisibility(View.GONE);
		}
		
		// Event info (short description)
		TextView eventInfo = (TextView) cache.getById(R.id.sports_short_description);
		// Null or empty info shows a dash; otherwise a trailing space is added, so "Final" becomes
		// "Final ".
		eventInfo.setText(((sports.episodeInfo != null) &&
		                   (!sports.episodeInfo.equals(""))) ? sports.episodeInfo + " " : "-");
				
		// Duration
		ProgressBar progress = (ProgressBar) cache.getById(R.id.sports_progress);
		// Duration is passed unscaled, so how much of the bar fills depends on the bar's maximum.
		progress.setProgress(sports.duration);
		
		return row;
	}

}
