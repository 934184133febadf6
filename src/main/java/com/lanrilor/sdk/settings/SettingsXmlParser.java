package com.lanrilor.sdk.settings;

import android.util.Xml;

import com.lanrilor.util.LanriLorLog;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the SDK settings XML. Every &lt;parm&gt; element is stored under the
 * key "characteristicType.parmName" with its value attribute.
 */
public final class SettingsXmlParser extends DefaultHandler {
	private HashMap settingsMap = new HashMap();
	private String xmlData;
	/**
	 * Starts empty, so any parm that comes before a typed characteristic is skipped.
	 */
	private String currentCharacteristic = "";

	public SettingsXmlParser(String xmlData) {
		this.xmlData = xmlData;
	}

	public final void parse() {
		try {
			// A null input only logs, leaving the map empty.
			if (this.xmlData == null) {
				LanriLorLog.error("F5SettingsDataParser: xml data response not received.");
			} else {
				// Only SAXException is caught here; runtime exceptions propagate to the caller.
				Xml.parse(this.xmlData, this);
			}
		} catch (SAXException e) {
			LanriLorLog.errorWithThrowable("F5SettingsDataParser: SAX exception:", e);
		}
	}

	public final HashMap getSettings() {
		// Returns the live map, not a copy.
		return settingsMap;
	}

	/**
	 * Tracks the current characteristic type and records its parameters.
	 * 
	 * @param namespaceName
	 * @param localName
	 * @param qualifiedName
	 * @param attrs
	 */
	@Override
	public final void startElement(String namespaceName, String localName, String qualifiedName, Attributes attrs) throws SAXException {
		super.startElement(namespaceName, localName, qualifiedName, attrs);

		// Names are compared case-insensitively. A characteristic with no type attribute sets
		// null, so its parms are skipped. The type stays set after the closing tag until the next
		// characteristic.
		if (localName.equalsIgnoreCase("characteristic")) {
			this.currentCharacteristic = attrs.getValue("type");
		} else if (localName.equalsIgnoreCase("parm")) {
			/*
			 * parameters outside of a typed characteristic are ignored
			 */
			if (this.currentCharacteristic != null && this.currentCharacteristic.length() > 0) {
				String parmName = attrs.getValue("name");
				String parmValue = attrs.getValue("value");
				String completedParameterName = this.currentCharacteristic + "." + parmName;
				// A duplicate key keeps the last value. A missing name yields the key "type.null",
				// and a missing value stores null.
				this.settingsMap.put(completedParameterName, parmValue);
			}
		}
	}
}
