package se.calronor.tvapp.core.xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import se.calronor.tvapp.core.common.Logger;

/**
 * Pull parser that returns results in batches. Call setInput, then call parseOneSet until
 * hasReachedEnd is true. Subclasses add results in handleEndTag.
 */
public abstract class AbstractXmlParser {
	/** Parser instance */
	protected XmlPullParser xpp;

	/** Set when parsing should stop, from any thread */
	private volatile boolean abort = false;

	/** Special extra data for some listeners */
	protected Object extra = null;

	/** True once the end of the document has been reached */
	private boolean reachedEnd;

	public String searchString = null;

	/** Sets the XML string to parse */
    public void setInput(String in) {
        // Clears extra left over from the previous document.
        extra = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            // If this throws, the error is only logged and xpp keeps its previous value.
            xpp.setInput(new StringReader(in));
            reachedEnd = false;
            abort = false;
            Logger.v("Input to XML parser correctly set");
        }
        catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
            Logger.e("Exception when setting input XML " + xppe);
        }
    }

	/** Parses up to 3000 items, or until the end of the document */
	public synchronized ArrayList parseOneSet() throws ParseException {
		Logger.d("In AbstractXmlParser.parseOneSet");
		ArrayList results = new ArrayList();

		try {
			int eventType = xpp.getEventType();
			// Stops once 3000 results are collected. The event reached by the last next() is left
			// unhandled, and the next call starts from it through getEventType.
			while (!abort && (eventType != XmlPullParser.END_DOCUMENT) && (results.size() < 3000)) {
				if (eventType == XmlPullParser.START_TAG) {
					handleStartTag();
				} else if (eventType == XmlPullParser.TEXT) {
					handleTagContents();
				} else if (eventType == XmlPullParser.END_TAG) {
					handleEndTag(results);
				}

				eventType = xpp.next();
			}

			// If we reached EOF
			if (eventType == XmlPullParser.END_DOCUMENT) {
				reachedEnd = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Something went wrong when parsing XML - abort
			Logger.e("AbstractXmlParser " + ex.getMessage());
			throw new ParseException(ex);
		}

		// An abort discards the partial results and leaves reachedEnd unset.
		if (abort) {
			Logger.w("Parsing aborted");
			results = new ArrayList();
		} else {
			Logger.d("Parsed " + results.size());
			// An empty batch also counts as the end, so a loop waiting on hasReachedEnd stops.
			if (results.size() == 0) {
				reachedEnd = true;
			}
		}

		return results;
	}

	/** Implemented in subclass - handles how tags are parsed */
	protected abstract void handleStartTag();

	/** Implemented in subclass - handles text contents in tag */
	protected abstract void handleTagContents();

	/** Implemented in subclass - handles how end tags are parsed */
	protected abstract void handleEndTag(ArrayList results);

	/** Returns true if the parser reached the end of the document */
	public boolean hasReachedEnd() {
		return reachedEnd;
	}

	/** Aborts the execution of the parser */
	public void abort() {
		Logger.d("Sending abort request to parser");
		// Checked before each event, so parsing stops at the next step. The flag stays set until
		// setInput.
		abort = true;
		this.extra = null;
	}

	/** Returns any extra data found - for some listeners */
	public Object getExtra() {
		return extra;
	}

}
