/*
 * Builds Channel objects from a channel list document through the start-tag, text and end-tag
 * hooks of AbstractXmlParser. A channel start tag opens a new item, and any other start tag
 * selects one content flag. Text is written into the field that flag names, and the channel end
 * tag appends the item to the result list.
 */
package se.calronor.tvapp.core.xml.usa;

import java.util.ArrayList;

import se.calronor.tvapp.core.domain.Channel;
import se.calronor.tvapp.core.xml.AbstractXmlParser;

public class ChannelListParser extends AbstractXmlParser {

	/**
	 * The channel being filled. It is set on a channel start tag and handed to the result list on
	 * its end tag, so child text is written only while a channel element is open.
	 */
	private Channel activeItem = null;
	
	private boolean inId;
	private boolean inName;
	private boolean inCallsign;
	private boolean inNumber;
	private boolean inIcon;
	
	@Override
	protected void handleStartTag() {
		String tag = this.xpp.getName();
		if (tag.equals("channel")) {
			this.activeItem = new Channel();
		} else {
			this.setActiveTag(tag);
		}
	}

	@Override
	protected void handleTagContents() {
		if (this.inId) {
			this.activeItem.id = this.xpp.getText();
		} else if (this.inName) {
			this.activeItem.name = this.xpp.getText();
		} else if (this.inCallsign) {
			this.activeItem.callsign = this.xpp.getText();
		} else if (this.inNumber) {
			this.activeItem.number = this.xpp.getText();
		} else if (this.inIcon) {
			this.activeItem.icon = this.xpp.getText();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void handleEndTag(ArrayList result) {
		// An end tag clears every flag, so the text between elements fills no field.
		this.setActiveTag("");
		String tag = this.xpp.getName();
		if (tag.equals("channel")) {
			result.add(this.activeItem);
			this.activeItem = null;
		}
	}
	
	private void setActiveTag(String str) {
		this.inId = false;
		this.inName = false;
		this.inCallsign = false;
		this.inNumber = false;
		this.inIcon = false;
				
		if (str.equals("id")) {
			this.inId = true;
		} else if (str.equals("name")) {
			this.inName = true;
		} else if (str.equals("no")) {
			this.inNumber = true;
		} else if (str.equals("callSign")) {
			this.inCallsign = true;
		} else if (str.equals("icon")) {
			this.inIcon = true;
		}
	}
}
