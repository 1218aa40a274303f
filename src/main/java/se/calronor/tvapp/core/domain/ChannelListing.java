/*
 * Plain public-field record of one listing entry; the display time is a string, while startTime
 * and endTime stay null until assigned.
 */
package se.calronor.tvapp.core.domain;

import java.util.Date;

public class ChannelListing {
	public String time = "";
	public Date startTime = null;
	public Date endTime = null;
	public String programId = "";
	public String title = "";
	public String episodeInfo = "";
	public String qualityRating = "";
	public String quals = "";
	public String shortDescription = "";
	public int type = 0;
}
