/*
 * Binds saved reminders to recycled rows: channel icon, callsign and number, a day-and-time label,
 * title, episode info, a live or new icon and a movie rating. Unlike the listing adapters, it
 * extends ArrayAdapter directly and loads no further data.
 */
package se.calronor.tvapp.core.listadapters;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.domain.ReminderItem;

import usa.jersey.tvlistings.R;

public class MyRemindersListAdapter extends ArrayAdapter<ReminderItem> {

	/////////////////////////////////////////////////
	//  Public
	/////////////////////////////////////////////////

	private Activity activity;
	private AssetManager assetManager;

	public MyRemindersListAdapter(Activity activity) {
		// -1 as the layout, since getView inflates my_reminders_datarow itself.
		super(activity, -1);
		this.activity = activity;
		this.assetManager = activity.getAssets();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewCache viewCache;

		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.my_reminders_datarow, null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
		} else {
			viewCache = (ViewCache)row.getTag();
		}
		ReminderItem reminderListing = getItem(position);

		ImageView channel_icon = (ImageView) viewCache.getById(R.id.channel_icon);
		final Bitmap bitmap = ImageCache.getIcon(reminderListing.channelIcon, assetManager);
		if (bitmap != null) 
			channel_icon.setImageBitmap(bitmap);
		else 
			channel_icon.setImageResource(R.drawable.defaultchannelicon);

		TextView channelCallsign = (TextView) viewCache.getById(R.id.channel_callsign);
		channelCallsign.setText(reminderListing.channelCallsign);

		TextView channelNum = (TextView) viewCache.getById(R.id.channel_no);
		channelNum.setText(reminderListing.channelNo);

		TextView time = (TextView) viewCache.getById(R.id.notification_time);
		// startTime holds milliseconds since the epoch as text; a non-numeric value makes
		// parseLong throw NumberFormatException.
		if(reminderListing.startTime != null && !reminderListing.startTime.equals("")){
			long startTimeMilliseconds = Long.parseLong(reminderListing.startTime);
			Date reminderDate = new Date(startTimeMilliseconds);

			String showTime;
			// The label is the "today" string from resources or the weekday name, followed by a
			// space and the time in 12- or 24-hour form as the setting chooses.
			if(TimeUtil.isToday(reminderDate))
				showTime = activity.getResources().getString(R.string.dialog_time_today);
			else
				showTime = TimeUtil.WEEKDAY.format(reminderDate);

			boolean use24Hour = ApplicationSettings.use24hourClock(activity); 
			if(use24Hour)
				showTime += " " + TimeUtil.TIME_24H.format(reminderDate);
			else
				showTime += " " + TimeUtil.TIME_12H.format(reminderDate);
			time.setText(showTime);
		}else
			time.setText("");

		TextView title = (TextView) viewCache.getById(R.id.title);
		title.setText(reminderListing.title);

		TextView episodeInfo = (TextView) viewCache.getById(R.id.episode_info);
		// An empty episode text shows "-" so the field is never blank; otherwise a trailing space
		// is added.
		episodeInfo.setText("".equals(reminderListing.episodeInfo) ? "-" : reminderListing.episodeInfo + " ");

		View img_live = viewCache.getById(R.id.item_icon_live);
		View img_new = viewCache.getById(R.id.item_icon_new);

		// Whole-value match ignoring case, unlike the substring test in the channel schedule:
		// "live" or "Live" shows the live icon, but "New Live" shows neither.
		if("live".equalsIgnoreCase(reminderListing.quals)){
			img_live.setVisibility(View.VISIBLE);
			img_new.setVisibility(View.GONE);
		}else if("new".equalsIgnoreCase(reminderListing.quals)){
			img_new.setVisibility(View.VISIBLE);
			img_live.setVisibility(View.GONE);
		}else {
			img_live.setVisibility(View.GONE);
			img_new.setVisibility(View.GONE);
		}

		// Ratings use the movie adapter's mapping; an empty or missing rating hides the view and
		// frees its space.
		ImageView rating = (ImageView)viewCache.getById(R.id.movie_rating);
		if(reminderListing.movieRating != null && !reminderListing.movieRating.equals("")) {
			rating.setImageResource(MoviesListAdapter.getRatingResource(reminderListing.movieRating));
			rating.setVisibility(View.VISIBLE);
		} else {
			rating.setVisibility(View.GONE);
		}

		return row;
	}
}
