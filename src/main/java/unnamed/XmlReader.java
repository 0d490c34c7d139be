/*
 * Subclasses the kXML2 pull parser with thin aliases that forward directly to next,
 * getAttributeCount, getAttributeName and getAttributeValue, adding no state or checks.
 */
package unnamed;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The feed's pull parser: kXML2 with namespace processing off (names keep their "coogee:"
 * prefix), plus the short names RssParser uses.
 */
public final class XmlReader extends KXmlParser {
    public final void skipEvent() throws XmlPullParserException, IOException {
        next();
    }

    public final int attributeCount() {
        return getAttributeCount();
    }

    public final String attributeName(int i) {
        return getAttributeName(i);
    }

    public final String attributeValue(int i) {
        return getAttributeValue(i);
    }
}
