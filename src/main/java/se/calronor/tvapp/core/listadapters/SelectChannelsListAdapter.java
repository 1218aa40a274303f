/*
 * Renders each channel as a row with its icon, "number - callsign", full name and a check box, and
 * keeps that box in step with the shared ChannelFilter. getView sets each channel's selected flag
 * from the filter on every bind. The adapter listens to row clicks and to box changes: a row click
 * flips the box, and the box change writes include or exclude to the filter and flags the What's
 * On, Movies and Sports screens to refresh. Rows are recycled through ViewCache tags, so the box
 * listener is detached while the box is set from data.
 */
package se.calronor.tvapp.core.listadapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractMoviesActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractSportsActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractWhatsOnActivity;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.domain.Channel;

import usa.jersey.tvlistings.R;

public class SelectChannelsListAdapter extends ArrayAdapterWithSections 
implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	public SelectChannelsListAdapter(AbstractListingsActivity activity) {
		super(activity, -1);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// If nearing list end, then fetch next set
		if (!activity.hasParserReachedEnd()) {
			// Fires when the row five from the end is bound, e.g. with 40 items at position 35;
			// with fewer than five items the target is negative and no further set is fetched
			// here.
			if (position == getCount()-5) {
				activity.parseOneSet();
			}
		}
		
		ViewCache cache = null;
		View row = convertView;
        if (row == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.select_channels_datarow, null);
            cache = new ViewCache(row);
            row.setTag(cache);
            
            // Set only on newly inflated rows; recycled rows keep it, and onClick finds the box
            // through the row's ViewCache tag.
            row.setOnClickListener(this);	// Will toggle the check box
        }
        else
        {
            cache = (ViewCache)row.getTag();
        }
        
        Channel channel = (Channel) getItem(position);
		
        // Selected unless excluded by the filter
        channel.selected = ! (ChannelFilter.getInstance().isInFilter(channel.id + channel.number));
        
        // Icon
		ImageView channelIcon = (ImageView) cache.getById(R.id.filter_channel_icon);
		Bitmap icon = ImageCache.getIcon(channel.icon, assetManager); 
		if (null != icon) {
			channelIcon.setImageBitmap(icon);
		} else {
			channelIcon.setImageResource(R.drawable.defaultchannelicon);
		}
		
		// Callsign
		TextView title = (TextView) cache.getById(R.id.filter_channel_name);
		title.setText(channel.number + " - " + channel.callsign);
		
		// Full channel name
		TextView channelNameFull = (TextView) cache.getById(R.id.filter_channel_name_full);
		channelNameFull.setText(channel.name);
		
		// Checkbox
	    CheckBox checkBox = (CheckBox) cache.getById(R.id.filter_checkbox);
	    checkBox.setTag(channel);
	    // Without detaching first, setChecked on a recycled box would fire onCheckedChanged and
	    // write the filter for a channel the user never touched.
	    checkBox.setOnCheckedChangeListener(null);	// Remove any old listener
	    checkBox.setChecked((channel.selected == null) ? true : channel.selected);
	    checkBox.setOnCheckedChangeListener(this);
		
		return row;
	}

	
	@Override
	public void onCheckedChanged(CompoundButton box, boolean selected) {
		Channel channel = (Channel) box.getTag();
		channel.selected = selected;
		if (selected) {
			ChannelFilter.getInstance().include(activity, channel.id + channel.number);
		} else {
			ChannelFilter.getInstance().exclude(activity, channel.id + channel.number);
		}
		
		// Indicate the programs activities' that data must be refreshed
		AbstractWhatsOnActivity.forceRefresh = true;
		AbstractMoviesActivity.forceRefresh  = true;
		AbstractSportsActivity.forceRefresh  = true;
	}


	@Override
	public void onClick(View clickedRow) {
		ViewCache cache = (ViewCache) clickedRow.getTag();
		CheckBox channelSelected = (CheckBox) cache.getById(R.id.filter_checkbox);
		// The listener attached in getView is active here, so flipping the box runs
		// onCheckedChanged and updates the filter.
		channelSelected.setChecked(! channelSelected.isChecked());
	}
}
