/*
 * Turns a program listing into ChannelListing objects, one per program element, reading title,
 * times, description, type, ratings and ids from child elements. A start tag either opens a new
 * listing or picks a content flag, text is stored in the flagged field, and the program end tag
 * appends the listing to the result list. The fullName text goes to the inherited extra field
 * rather than to any listing.
 */
package se.calronor.tvapp.core.xml.usa;

import java.text.ParseException;
import java.util.ArrayList;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.domain.ChannelListing;
import se.calronor.tvapp.core.xml.AbstractXmlParser;

public class ListingsParser extends AbstractXmlParser {

	/**
	 * Listing under construction between a program start tag and its end tag.
	 */
	private ChannelListing activeItem = null;
	
	private boolean inTitle;
	private boolean inStartTime;
	private boolean inEndTime;
	private boolean inDescription;
	private boolean inQuals;
	private boolean inType;
	private boolean inFullName; 
	private boolean inEpisodeInfo; 
	private boolean inQualityRating; 
	private boolean inProgramId; 
	
	
	@Override
	protected void handleStartTag() {
		String tag = this.xpp.getName();
		if (tag.equals("program")) {
			this.activeItem = new ChannelListing();
		} else {
			this.setActiveTag(tag);
		}
	}

	@Override
	protected void handleTagContents() {
		if (this.inTitle) {
			this.activeItem.title = this.xpp.getText();
		} else if (this.inQuals) {
			this.activeItem.quals = this.xpp.getText();
		} else if (this.inDescription) {
			this.activeItem.shortDescription = this.xpp.getText();
			// Replace doubled quote characters with a plain quote
			this.activeItem.shortDescription = this.activeItem.shortDescription.replaceAll("``", "\"");
			this.activeItem.shortDescription = this.activeItem.shortDescription.replaceAll("\uFFFD\uFFFD", "\"");
		} else if (this.inType) {
			try {
				// An unparsable type is logged and skipped. The type keeps its default, and the
				// listing is still added at the program end.
				this.activeItem.type = Integer.parseInt(this.xpp.getText());
			} catch (Exception e) {
				Logger.w("Could not parse program type. " + e);
			}
		} else if (this.inStartTime) {
			// The same start text is read twice. It is formatted once for display through TimeUtil
			// using the user's 12- or 24-hour setting, and parsed once into startTime with
			// INPUT_FORMAT.
			this.activeItem.time = TimeUtil.getTimeAsLocal(this.xpp.getText(), false, ApplicationSettings.use24hourClock(null));
			try {
				this.activeItem.startTime = TimeUtil.INPUT_FORMAT.parse(this.xpp.getText());
			} catch (ParseException e) {
				// The log carries this program's id only if the programId tag came before start
				// within the program.
				Logger.e("Failed in parsing start time for id " + this.activeItem.programId);
				e.printStackTrace();
			}
		} else if (this.inEndTime) {
			try {
				this.activeItem.endTime = TimeUtil.INPUT_FORMAT.parse(this.xpp.getText());
			} catch (ParseException e) {
				Logger.e("Failed in parsing end time for id " + this.activeItem.programId);
				e.printStackTrace();
			}
		} else if (this.inFullName) {
			// fullName is the one value kept outside the listing, in the inherited extra field. A
			// later fullName overwrites an earlier one.
			this.extra = this.xpp.getText();
		} else if (this.inEpisodeInfo) {
			this.activeItem.episodeInfo = this.xpp.getText();
		} else if (this.inQualityRating) {
			this.activeItem.qualityRating = this.xpp.getText();
		} else if (this.inProgramId) {
			this.activeItem.programId = this.xpp.getText();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void handleEndTag(ArrayList result) {
		// An end tag clears every flag, so the text between elements fills no field.
		this.setActiveTag("");
		String tag = this.xpp.getName();
		if (tag.equals("program")) {
			result.add(this.activeItem);
			this.activeItem = null;
		}
	}
	
	/**
	 * Resets all ten content flags and then raises the one whose tag name matches. An empty or
	 * unknown name leaves every flag down.
	 */
	private void setActiveTag(String str) {
		this.inTitle = false;
		this.inQuals = false;
		this.inStartTime = false;
		this.inEndTime = false;
		this.inDescription = false;
		this.inType = false;
		this.inFullName = false;
		this.inEpisodeInfo = false;
		this.inQualityRating = false;
		this.inProgramId = false;
		
		if (str.equals("title")) {
			this.inTitle = true;
		} else if (str.equals("start")) {
			this.inStartTime = true;
		} else if (str.equals("end")) {
			this.inEndTime = true;
		} else if (str.equals("description")) {
			this.inDescription = true;
		} else if (str.equals("quals")) {
			this.inQuals = true;
		} else if (str.equals("type")) {
			this.inType = true;
		} else if (str.equals("fullName")) {
			this.inFullName = true;
		} else if (str.equals("episodeInfo")) {
			this.inEpisodeInfo = true;
		} else if (str.equals("qualityRating")) {
			this.inQualityRating = true;
		} else if (str.equals("programId")) {
			this.inProgramId = true;
		}
	}
}
