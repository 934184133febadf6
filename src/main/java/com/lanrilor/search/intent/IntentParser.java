package com.lanrilor.search.intent;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an intentString from the search results into an Intent. Any parse error is printed and the
 * intent built so far is returned. A null or empty string gives an empty intent.
 */
public final class IntentParser {
    // Column names of the search result cursors.
    public static String[] columnNames = new String[] { "_id", "title", "subtitle", "date", "id_path", "extra", "sized", "package_name", "app_name", "mime_type", "intentString" };

    // Builds an intent from "key~value" entries separated by ';'.
    // Extras are given as "name=value=type" entries separated by ','.
    public static Intent parseIntent(String paramString) {
        Intent localIntent = new Intent();
        try {
            String str1 = "";
            // Every ';' entry must contain '~'. One without it throws while the map is filled,
            // before anything is set on the intent.
            String[] arrayOfString1 = paramString.split(";");
            if (arrayOfString1.length > 0) {
                Map localMap = new HashMap();
                for (String str2 : arrayOfString1) {
                    String[] arrayOfString5 = str2.split("~");
                    // A repeated key overwrites the earlier value.
                    localMap.put(arrayOfString5[0].trim(), arrayOfString5[1].trim());
                }
                // Package is read first because classname below pairs with it. Without a package
                // entry the class name gets the empty package in str1.
                if (localMap.containsKey("package")) {
                    str1 = (String) localMap.get("package");
                    localIntent.setPackage(str1);
                }
                if (localMap.containsKey("action"))
                    localIntent.setAction((String) localMap.get("action"));
                if (localMap.containsKey("category")) {
                    // Every ','-separated category is added.
                    String[] arrayOfString4 = ((String) localMap.get("category")).split(",");
                    for (int i6 = 0; i6 < arrayOfString4.length; i6++)
                        localIntent.addCategory(arrayOfString4[i6]);
                }
                if (localMap.containsKey("data"))
                    localIntent.setData(Uri.parse((String) localMap.get("data")));
                if (localMap.containsKey("classname"))
                    localIntent.setClassName(str1, (String) localMap.get("classname"));
                // Intent.setType clears the data set above, so an entry with both data and type
                // keeps only the type.
                if (localMap.containsKey("type"))
                    localIntent.setType((String) localMap.get("type"));
                if (localMap.containsKey("extra")) {
                    String[] arrayOfString3 = ((String) localMap.get("extra")).split(",");
                    for (int i = 0; i < arrayOfString3.length; i++) {
                        // Each extra needs at least three '=' parts. For example
                        // "count=5=java.lang.Integer" adds the int extra count=5. Fewer parts, or
                        // a number that fails to parse, throws and drops the remaining extras. An
                        // unknown type name is skipped.
                        String[] arrayOfString2 = arrayOfString3[i].split("=");
                        String str3 = arrayOfString2[0];
                        String str4 = arrayOfString2[1];
                        String str5 = arrayOfString2[2];
                        // Integer is matched with contains; the other types need a
                        // case-insensitive exact match.
                        if (str5.contains("java.lang.Integer")) {
                            localIntent.putExtra(str3, Integer.parseInt(str4));
                        } else if (str5.equalsIgnoreCase("java.lang.Long")) {
                            localIntent.putExtra(str3, Long.parseLong(str4));
                        } else if (str5.equalsIgnoreCase("java.lang.Boolean")) {
                            // Boolean.parseBoolean gives false for anything but "true" in any
                            // case.
                            localIntent.putExtra(str3, Boolean.parseBoolean(str4));
                        } else if (str5.equalsIgnoreCase("java.lang.String")) {
                            localIntent.putExtra(str3, str4);
                        }
                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return localIntent;
    }
}
