/*
 * Builds WhatsOn entries, one per channel element, each holding channel details and up to three
 * program slots, while applying the channel filter and an optional search string. A channel start
 * tag creates the entry, and a program start tag points activeProgram at slot first, second or
 * third. Text then fills the channel field or slot field chosen by the content flags. The channel
 * end tag adds the entry only when the channel is not filtered out and the search matched.
 */
package se.calronor.tvapp.core.xml.usa;

import java.util.ArrayList;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.filters.ChannelFilter;
import se.calronor.tvapp.core.domain.WhatsOn;
import se.calronor.tvapp.core.xml.AbstractXmlParser;

public class WhatsOnParser extends AbstractXmlParser {

	/**
	 * Set from the channel filter when chanNo text arrives. While it is true, later text of the
	 * channel is ignored and its end tag adds nothing.
	 */
	private boolean skipThisChan = false;
	/**
	 * Starts true when there is no search string. Otherwise it becomes true on a case-insensitive
	 * substring hit in the channel number, callsign or a program title.
	 */
	private boolean matchesSearch;
	
	private WhatsOn activeItem = null;
	private WhatsOn.WhatsOnProgram activeProgram = null;
	
	private boolean inChannelNo;
	private boolean inChannelCallsign;
	private boolean inChannelIcon;
	private boolean inChannelAttribs;
	private boolean inProgramTitle;
	private boolean inProgramStart;
	private boolean inProgramType;
	private boolean inProgramQuals;
	
	@Override
	protected void handleStartTag() {
		String tag = this.xpp.getName();
		if (tag.equals("channel")) {
			this.matchesSearch = (this.searchString == null || this.searchString.equals(""));
			this.activeItem = new WhatsOn();
			// The channel id is read from the first attribute of the channel tag, whatever that
			// attribute's name.
			this.activeItem.channelId = this.xpp.getAttributeValue(0);
		} else {
			this.setActiveTag(tag);
		}
	}

	@Override
	protected void handleTagContents() {
		if (this.inChannelNo) {
			String text = this.xpp.getText();
			this.activeItem.channelNumber = text;
			ChannelFilter cf = ChannelFilter.getInstance();
			// Evaluated before the skip gate below, so the filter decision is made first. The key
			// is id plus number: id 7 with number 12 gives 712.
			this.skipThisChan = cf.isInFilter(this.activeItem.channelId + this.activeItem.channelNumber);
			
			// Check for string match, only if not yet set
			if (!this.skipThisChan && this.searchString != null && !this.matchesSearch) {
				if (text.toLowerCase().contains(this.searchString.toLowerCase())) {
					this.matchesSearch = true;
				}
			}
		}
		
		if (!this.skipThisChan) {
			if (this.inChannelCallsign) {
				String text = this.xpp.getText();
				this.activeItem.channelCallsign = text;
				if (this.searchString != null && !this.matchesSearch) {
					if (text.toLowerCase().contains(this.searchString.toLowerCase())) {
						this.matchesSearch = true;
					}
				}
			} else if (this.inChannelIcon) {
				this.activeItem.channelIcon = this.xpp.getText();
			} else if (this.activeProgram == null) {
				// A program outside slots 1 to 3 has no object to fill, so its text is dropped.
			} else if (this.inProgramTitle) {
				String text = this.xpp.getText();
				this.activeProgram.title = text;
				if (this.searchString != null && !this.matchesSearch) {
					if (text.toLowerCase().contains(this.searchString.toLowerCase())) {
						this.matchesSearch = true;
					}
				}
			} else if (this.inProgramQuals) {
				this.activeProgram.quals = this.xpp.getText();
			} else if (this.inProgramStart) {
				String input = this.xpp.getText();
				// Keeps both the display form from TimeUtil, which follows the user's clock
				// setting, and the untouched input in timeRaw.
				this.activeProgram.time = TimeUtil.getTimeAsLocal(input, true, ApplicationSettings.use24hourClock(null));
				this.activeProgram.timeRaw = input;
			} else if (this.inProgramType) {
				// A non-numeric type makes Integer.parseInt throw out of this handler.
				this.activeProgram.type = Integer.parseInt(this.xpp.getText());
			}			
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handleEndTag(ArrayList result) {
		// An end tag clears every flag, so the text between elements fills no field.
		this.setActiveTag("");
		if (!this.skipThisChan) {
			String tag = this.xpp.getName();
			if (tag.equals("channel")) {
				if (this.matchesSearch) {
					result.add(this.activeItem);
				}
				this.activeItem = null;
				// Clearing activeProgram here means program text of the next channel is dropped
				// until that channel's own program tag picks a slot.
				this.activeProgram = null;
			} else if (tag.equals("attribs")) {
				this.inChannelAttribs = false;
			}
		}
	}
	
	private void setActiveTag(String str) {
		// In the whatsOn xml file the tags used for channel information and
		// program information use the same names. All content flags are reset
		// on each new tag; inChannelAttribs stays set until the attribs tag
		// ends, so a type tag inside attribs is not taken as the program type.
		this.inChannelNo = false;
		this.inChannelCallsign = false;
		this.inChannelIcon = false;
		this.inProgramTitle = false;
		this.inProgramStart = false;
		this.inProgramType = false;
		this.inProgramQuals = false;
		
		if (str.equals("chanNo")) {
			this.inChannelNo = true;
		} else if (str.equals("callSign")) {
			this.inChannelCallsign = true;
		} else if (str.equals("icon")) {
			this.inChannelIcon = true;
		} else if (str.equals("attribs")) {
			this.inChannelAttribs = true;
		} else if (str.equals("program")) {
			// The program tag's first attribute is its slot number. A value of 2 selects
			// activeItem.second, which is then filled in place. A value outside 1 to 3 leaves no
			// slot, and non-numeric text makes parseInt throw.
			int index = Integer.parseInt(this.xpp.getAttributeValue(0));
			switch(index) {
				case 1:
					this.activeProgram = this.activeItem.first;
					break;
				case 2:
					this.activeProgram = this.activeItem.second;
					break;
				case 3:
					this.activeProgram = this.activeItem.third;
					break;
				default:
					this.activeProgram = null;
					Logger.e("Got program with crazy index");
					break;
			}
		} else if (str.equals("title")) {
			this.inProgramTitle = true;
		} else if (str.equals("quals")) {
			this.inProgramQuals = true;
		} else if (str.equals("start")) {
			this.inProgramStart = true;
		} else if (str.equals("type") && !this.inChannelAttribs) {
			this.inProgramType = true;
		}
	}

}
