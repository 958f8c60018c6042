/*
 * Feeds a two-item RSS string through a namespace-aware SAX parse into ParseHandler and checks the
 * joined description text and the number beside it, with titles left out.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ParseHandlerTest {

	// The text of every description element, and nothing else
	@Test
	public void gathersDescriptionText() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		ParseHandler handler = new ParseHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(
				"<rss><item><title>Storms</title><description>Rain tonight.</description></item>"
				+ "<item><title>Park</title><description> Sun tomorrow.</description></item></rss>")));

		// The second description begins with a space, so joining without a separator gives exactly
		// one space between the sentences.
		assertEquals("Rain tonight. Sun tomorrow.", handler.getParsedData().getExtractedString());
		// 27 is 13 + 14, the lengths of the two description texts.
		assertEquals(27, handler.getParsedData().getExtractedInt());
	}
}
