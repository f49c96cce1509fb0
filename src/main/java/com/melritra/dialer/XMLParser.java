/*
 * Parses an XML string into a DOM Document and reads the first text content of a named tag.
 */
package com.melritra.dialer;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLParser {

    public Document getDomElement(String xml) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Parser setup errors and SAX errors are both wrapped, so callers handle a single
            // IOException for bad XML and for configuration failures alike.
            throw new IOException(e);
        }
    }

    // the text of the first element named tag under item, or "" when there is none
    public String getValue(Element item, String tag) {
        NodeList n = item.getElementsByTagName(tag);
        return n.getLength() > 0 ? n.item(0).getTextContent() : "";
    }
}
