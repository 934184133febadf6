/*
 * Loads the stored settings XML from SDK storage and parses it into a flat map keyed "type.name".
 * Lookups are answered either by exact key or by key prefix.
 */
package com.lanrilor.sdk.settings;

import com.lanrilor.sdk.context.SdkContextProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class that holds the SDK additional settings.
 */
public final class SdkSettings {
	private HashMap settingsMap = new HashMap();

	public static SdkSettings load() {
		// When nothing is stored, xml is null, so the parser only logs and the settings stay
		// empty.
		String xml = SdkContextProvider.getInstance().getStorage().getString("sdkConfiguration", null);
		SdkSettings settings = new SdkSettings();
		SettingsXmlParser parser = new SettingsXmlParser(xml);
		parser.parse();
		settings.settingsMap.putAll(parser.getSettings());
		return settings;
	}

	public final String getValue(String type, String charName) {
		return (String) this.settingsMap.get(type + "." + charName);
	}

	public final String getValues(String type, String charName) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry entry : (Set<Map.Entry>) settingsMap.entrySet()) {
			// This is a prefix match, so asking for type "a" and name "b" also picks up key
			// "a.bc". Values come in HashMap iteration order, which is unspecified.
			if (entry.getKey().toString().startsWith(type + "." + charName)) {
				builder.append(entry.getValue());
				builder.append(",");
			}
		}
		if (builder.length() > 0) {
			// Drops the trailing comma, so values "x" and "y" give "x,y".
			builder.deleteCharAt(-1 + builder.length());
		}
		return builder.toString();
	}

	@Override
	public final String toString() {
		String text;
		if (this.settingsMap != null) {
			StringBuffer buffer = new StringBuffer();
			Iterator iterator = this.settingsMap.entrySet().iterator();
			while (true) {
				if (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					buffer.append(((String) entry.getKey()) + " : " + ((String) entry.getValue()
							+ "\n"));
					continue;
				}

				text = buffer.toString();
				break;
			}
		} else {
			text = "The map is empty.";
		}
		return text;
	}
}
