/*
 * SAX handler that gathers each element's text and, at the element's end, stores it in the field
 * named like the element. After a parse, each getter holds the last value seen for its element, or
 * null (false for the flag) if none came. startElement clears the buffer, characters appends to
 * it, and endElement trims it and dispatches on the name.
 */
package prom;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the text of the notification feed's elements: packagename, notification (true/false), link,
 * title, text and text2.
 */
public class Notixml extends DefaultHandler {
	private final StringBuilder chars = new StringBuilder();
	private String packagename, link, title, text, text2;
	private boolean notification;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing at every start keeps only text written after the most recent opening tag.
		chars.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may split one element's text across several calls, so pieces are appended
		// rather than assigned.
		chars.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = chars.toString().trim();
		// Unknown element names are ignored; a repeated name overwrites the earlier value, so the
		// last occurrence wins.
		switch (qName) {
		case "packagename": packagename = value; break;
		// parseBoolean gives true only for "true" in any letter case; anything else, including
		// empty text, gives false.
		case "notification": notification = Boolean.parseBoolean(value); break;
		case "link": link = value; break;
		case "title": title = value; break;
		case "text": text = value; break;
		case "text2": text2 = value; break;
		}
	}

	public String getPackagename() {
		return packagename;
	}

	public boolean getNotification() {
		return notification;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getText2() {
		return text2;
	}
}
