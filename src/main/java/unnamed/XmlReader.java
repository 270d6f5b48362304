package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over a reply body, under the names the request classes use. Event numbers are
 * XmlPullParser's: 1 end of document, 2 start tag, 3 end tag, 4 text. Text made only of white
 * space is skipped, and a parse or read error ends the document.
 */
public class XmlReader extends KXmlParser {

    public XmlReader(Reader reader) {
        try {
            setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public int next() {
        try {
            int event = super.next();
            while (event == TEXT && isWhitespace()) {
                event = super.next();
            }
            return event;
        } catch (XmlPullParserException e) {
            return END_DOCUMENT;
        } catch (IOException e) {
            return END_DOCUMENT;
        }
    }

    public int getEventType() {
        try {
            return super.getEventType();
        } catch (XmlPullParserException e) {
            return END_DOCUMENT;
        }
    }

    /** The tag's name at a start or end tag, the text elsewhere. */
    public String readText() {
        int event = getEventType();
        return event == START_TAG || event == END_TAG ? getName() : getText();
    }

    public String getAttribute(String name) {
        return getAttributeValue(null, name);
    }
}
