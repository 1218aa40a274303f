/*
 * Plain public-field record of a program with its channel; start and end times are strings,
 * channelId defaults to "0" and duration to 0.
 */
package se.calronor.tvapp.core.domain;

public class FilterProgram {

    public String channelId = "0";
    public String channelCallsign = "";
    public String channelNumber = "";
    public String channelIcon = "";
    public int duration;
    public String programId = "";
    public String startTime = "";
    public String endTime = "";
    public String title = "";
    public String qualityRating = "";
    public String episodeInfo = "";
    public String quals = "";
}
