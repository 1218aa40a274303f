/*
 * Collects FilterProgram entries from a program listing. It drops programs whose channel or genre
 * is in the user filters and, when a search string is set, keeps only programs whose text contains
 * it. Each program start tag creates an item and resets the skip state, and child start tags pick
 * one content flag. Text fills fields and updates the skip and match flags. The program end tag
 * adds the item only when it is neither skipped nor unmatched.
 */
package se.calronor.tvapp.core.xml.usa;

import java.util.ArrayList;

import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.data.filters.GenreFilter;
import se.calronor.tvapp.core.domain.FilterProgram;
import se.calronor.tvapp.core.xml.AbstractXmlParser;

// Naive parser - searches string for each program
public class FilterParser extends AbstractXmlParser {

	/**
	 * Set once a channel or genre filter hits. From then on, text for the current program is
	 * ignored and its end tag adds nothing.
	 */
	private boolean skipThisRow = false;
	/**
	 * True from the start when no search string is given. Otherwise it turns on at the first
	 * case-insensitive substring hit in the channel number, title, episode info or callsign.
	 */
	private boolean matchesSearch;
		
	private FilterProgram activeItem = null;
	
	private boolean inTitle; 	// program
	private boolean inStart; 	// program
	private boolean inEnd; 		// program
	private boolean inDuration; // program
	private boolean inGenre; 	// program
	private boolean inEpisodeInfo; 	// program
	private boolean inQualityRating; // program
	private boolean inQuals; 	// program
	private boolean inProgramId; 	// program	
	private boolean inChannelId;	// channel	
	private boolean inChannelNo; 	// channel
	private boolean inChannelCallsign; 	// channel
	private boolean inChannelIcon; 	// channel

	@Override
	protected void handleStartTag() {
		String tag = this.xpp.getName();
		if (tag.equals("program")) {	
			// A null or empty search string accepts every program, so each text check below is
			// passed over for it.
			this.matchesSearch = (this.searchString == null || this.searchString.equals(""));
			this.activeItem = new FilterProgram();
			this.skipThisRow = false;
		} else {
			this.setActiveTag(tag);
		}
	}

	@Override
	protected void handleTagContents() {
		if (this.skipThisRow) {
			return;
		}
		
		if (this.inChannelId) {
			this.activeItem.channelId = this.xpp.getText();
		} else if (this.inChannelNo) {
			String text = this.xpp.getText();
			this.activeItem.channelNumber = text;
			ChannelFilter cf = ChannelFilter.getInstance();
			// The filter key joins channel id and number with no separator, so id 12 with number 5
			// gives 125. It relies on the channelId text having been read earlier in the same
			// program.
			this.skipThisRow = cf.isInFilter(this.activeItem.channelId + this.activeItem.channelNumber);
			
			// Check for string match, only if not yet set
			if (!this.skipThisRow && this.searchString != null && !this.matchesSearch) {
				if (text.toLowerCase().contains(this.searchString.toLowerCase())) {
					this.matchesSearch = true;
				}
			}
		} else if (this.inTitle) {
			String text = this.xpp.getText();
			this.activeItem.title = text;
			if (this.searchString != null && !this.matchesSearch) {
				// Matching is a case-insensitive substring test: a search of news matches the
				// title Evening News.
				if (text.toLowerCase().contains(this.searchString.toLowerCase())) {
					this.matchesSearch = true;
				}
			}
		} else if (this.inProgramId) {
			this.activeItem.programId = this.xpp.getText();
		} else if (this.inStart) {
			this.activeItem.startTime = this.xpp.getText();
		} else if (this.inEnd) {
			this.activeItem.endTime = this.xpp.getText();
		} else if (this.inDuration) {
			// A duration that is not a whole number makes Integer.parseInt throw, and the
			// exception leaves this handler.
			this.activeItem.duration = Integer.parseInt(this.xpp.getText());
		} else if (this.inEpisodeInfo) {
			String text = this.xpp.getText();
			this.activeItem.episodeInfo = text;
			if (this.searchString != null && !this.matchesSearch) {
				if (text.toLowerCase().contains(this.searchString.toLowerCase())) {
					this.matchesSearch = true;
				}
			}
		} else if (this.inQualityRating) {
			this.activeItem.qualityRating = this.xpp.getText();
		}else if (this.inChannelCallsign) {
			// Note: we assume that callsign comes after channel no
			String text = this.xpp.getText();
			this.activeItem.channelCallsign = text;
			if (this.searchString != null && !this.matchesSearch) {
				if (text.toLowerCase().contains(this.searchString.toLowerCase())) {
					this.matchesSearch = true;
				}
			}
		} else if (this.inChannelIcon) {
			this.activeItem.channelIcon = this.xpp.getText();
		} else if (this.inGenre) {
			// Genre text is only checked against the genre filter and is never stored on the item.
			// A hit skips the whole program.
			GenreFilter gf = GenreFilter.getInstance();
			if (gf.isInFilter(this.xpp.getText())) {
				this.skipThisRow = true;
			}
		} else if (this.inQuals) {
			this.activeItem.quals = this.xpp.getText();
		}
		
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handleEndTag(ArrayList result) {
		// An end tag clears every flag, so the text between elements fills no field.
		this.setActiveTag("");
		// A skipped program's end tag adds nothing, and activeItem is replaced at the next program
		// start tag.
		if (!this.skipThisRow) {
			String tag = this.xpp.getName();
			if (tag.equals("program")) {
				if (this.matchesSearch) {
					result.add(this.activeItem);
				}
				this.activeItem = null;
			}		
		}
	}
	
	/**
	 * Clears every content flag and then sets at most one, by exact case-sensitive tag name. The
	 * empty string or an unknown tag leaves all flags false, so the text that follows is ignored.
	 */
	private void setActiveTag(String str) {
		this.inTitle = false;
		this.inStart = false;
		this.inEnd = false;
		this.inDuration = false;
		this.inGenre = false;
		this.inEpisodeInfo = false;
		this.inQualityRating = false;
		this.inQuals = false;
		this.inProgramId = false;
		this.inChannelId = false;
		this.inChannelNo = false;
		this.inChannelCallsign = false;
		this.inChannelIcon = false;

		if (str.equals("title")) {
			this.inTitle = true;
		} else if (str.equals("start")) {
			this.inStart = true;
		} else if (str.equals("end")) {
			this.inEnd = true;
		} else if (str.equals("duration")) {
			this.inDuration = true;
		} else if (str.equals("episodeInfo")) {
			this.inEpisodeInfo = true;
		} else if (str.equals("qualityRating")) {
			this.inQualityRating = true;
		} else if (str.equals("channelId")) {
			this.inChannelId = true;
		} else if (str.equals("chanNo")) {
			this.inChannelNo = true;
		} else if (str.equals("callSign")) {
			this.inChannelCallsign = true;
		} else if (str.equals("icon")) {
			this.inChannelIcon = true;
		} else if (str.equals("genre")) {
			this.inGenre = true;
		} else if (str.equals("quals")) {
			this.inQuals = true;
		} else if (str.equals("programId")) {
			this.inProgramId = true;
		}
	}
}
