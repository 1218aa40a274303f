/*
 * Reads Provider objects from a provider list. A provider start tag opens a new item, and id, name
 * and type child tags select which field the following text fills. The provider end tag appends
 * the item to the result list.
 */
package se.calronor.tvapp.core.xml.usa;

import java.util.ArrayList;

import se.calronor.tvapp.core.domain.Provider;
import se.calronor.tvapp.core.xml.AbstractXmlParser;

public class ProviderParser extends AbstractXmlParser {

    private Provider activeItem = null;

    private boolean inId;
    private boolean inName;
    private boolean inType;

    @Override
    protected void handleStartTag() {
        String tag = this.xpp.getName();
        if (tag.equals("provider")) {
            this.activeItem = new Provider();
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
        } else if (this.inType) {
            // Type must be a whole number. Other text makes Integer.parseInt throw out of this
            // handler, unlike the string fields.
            this.activeItem.type = Integer.parseInt(this.xpp.getText());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleEndTag(ArrayList result) {
        // An end tag clears every flag, so the text between elements fills no field.
        this.setActiveTag("");
        String tag = this.xpp.getName();
        if (tag.equals("provider")) {
            result.add(this.activeItem);
            this.activeItem = null;
        }
    }

    /**
     * Clears all three flags before setting one, so only the most recently started tag receives
     * text.
     */
    private void setActiveTag(String str) {
        this.inId = false;
        this.inName = false;
        this.inType = false;

        if (str.equals("id")) {
            this.inId = true;
        } else if (str.equals("name")) {
            this.inName = true;
        } else if (str.equals("type")) {
            this.inType = true;
        }
    }

}
