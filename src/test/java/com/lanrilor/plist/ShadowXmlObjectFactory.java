package com.lanrilor.plist;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.XMLReader;

/**
 * Test host only: Robolectric has no native expat behind android.util.Xml.parse, so SAX parsing is
 * handed to the JDK's namespace-aware parser. Registered for every test in robolectric.properties.
 */
@Implements(className = "libcore.util.XmlObjectFactory", isInAndroidSdk = false)
public class ShadowXmlObjectFactory {

    @Implementation
    protected static XMLReader newXMLReader() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newSAXParser().getXMLReader();
    }
}
