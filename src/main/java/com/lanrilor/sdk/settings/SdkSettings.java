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
		// When "sdkConfiguration" is absent, xml is null. The parser then logs it and the settings
		// stay empty.
		String xml = SdkContextProvider.getInstance().getStorage().getString("sdkConfiguration", null);
		SdkSettings localSdkSettings = new SdkSettings();
		SettingsXmlParser parser = new SettingsXmlParser(xml);
		parser.parse();
		localSdkSettings.settingsMap.putAll(parser.getSettings());
		return localSdkSettings;
	}

	public final String getValue(String type, String charName) {
		// Keys have the form "type.name". Returns null when there is no such key.
		return (String) this.settingsMap.get(type + "." + charName);
	}

	/**
	 * Matches by prefix, so the name "a" also picks up "a.b" or "ab". Values are joined with
	 * commas in HashMap order, which is unordered.
	 */
	public final String getValues(String type, String charName) {
		StringBuilder localStringBuilder = new StringBuilder();
		for (Map.Entry localEntry : (Set<Map.Entry>) settingsMap.entrySet()) {
			if (localEntry.getKey().toString().startsWith(type + "." + charName)) {
				localStringBuilder.append(localEntry.getValue());
				localStringBuilder.append(",");
			}
		}
		// Drops the trailing comma. An empty string is returned when nothing matched.
		if (localStringBuilder.length() > 0) {
			localStringBuilder.deleteCharAt(-1 + localStringBuilder.length());
		}
		return localStringBuilder.toString();
	}

	@Override
	public final String toString() {
		Object localObject;
		if (this.settingsMap != null) {
			StringBuffer localStringBuffer = new StringBuffer();
			Iterator localIterator = this.settingsMap.entrySet().iterator();
			while (true) {
				if (localIterator.hasNext()) {
					// Writes one "key : value" line per entry.
					Map.Entry localEntry = (Map.Entry) localIterator.next();
					localStringBuffer.append(((String) localEntry.getKey()) + " : " + ((String) localEntry.getValue()
							+ "\n"));
					continue;
				}

				localObject = localStringBuffer.toString();
				break;
			}
		} else {
			localObject = "The map is empty.";
		}
		return (String) localObject;
	}
}
