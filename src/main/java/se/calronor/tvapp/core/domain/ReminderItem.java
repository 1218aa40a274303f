/*
 * Plain public-field record of a reminder with its channel details; channelId defaults to "0",
 * times are strings and id starts at 0.
 */
package se.calronor.tvapp.core.domain;

public class ReminderItem {

    public String channelId = "0";
    public String channelCallsign = "";
    public String channelIcon = "";
    public String channelNo = "";
    public String startTime = "";
    public String title = "";
    public String quals = "";
    public String episodeInfo = "";
    public String movieRating = "";
    public int id;
}
