/*
 * Plain public-field record of a channel with three program slots named first, second and third.
 * Each slot starts as an empty WhatsOnProgram rather than null, so readers need no null check.
 */
package se.calronor.tvapp.core.domain;

public class WhatsOn {

    public static class WhatsOnProgram {
        public String time = "";
        public String timeRaw = "";
        public String title = "";
        public String quals = "";
        public int type = 0;
    }

    public String channelId = "0";
    public String channelCallsign = "";
    public String channelNumber = "";
    public String channelIcon = "";
    public WhatsOnProgram first = new WhatsOnProgram();
    public WhatsOnProgram second = new WhatsOnProgram();
    public WhatsOnProgram third = new WhatsOnProgram();
}
