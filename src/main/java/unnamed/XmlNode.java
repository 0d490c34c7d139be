/*
 * Tree node holding a level, text and a lazily created child list. addChild creates the list on
 * first use and keeps childCount equal to its size.
 */
package unnamed;

import java.util.Vector;

public final class XmlNode {
    public int level;
    public int childCount;
    public Vector children;
    public String text;

    /**
     * Only does work when the input starts with the CDATA opener and ends with its closer.
     */
    public final void stripCdata(String value) {
        if (value != null && !value.equals("")) {
            if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
                value.substring("<![CDATA[".length(), value.length() - "]]>".length());
            }

        }
    }

    public final void addChild(BaseEntry child) {
        if (children == null) {
            children = new Vector();
        }

        children.addElement(child);
        childCount = children.size();
    }

    /**
     * Drops the list entirely, so the next addChild starts a new one.
     */
    public final void clearChildren() {
        if (children != null) {
            children.removeAllElements();
            children = null;
        }

    }
}
