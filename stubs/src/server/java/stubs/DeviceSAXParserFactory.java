/*
 * Stand-in for the device's platform XML parser: Android's SAX parser reports namespaces (and so
 * local names) by default, the JDK's does not. The tests name this factory in the system property
 * javax.xml.parsers.SAXParserFactory so the app's SAX handlers see what they see on a device.
 */
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class DeviceSAXParserFactory extends SAXParserFactory {

	private final SAXParserFactory platform = SAXParserFactory.newDefaultInstance();

	public DeviceSAXParserFactory() {
		platform.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return platform.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		platform.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return platform.getFeature(name);
	}
}
