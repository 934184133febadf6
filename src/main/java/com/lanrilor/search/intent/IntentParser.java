/*
 * Turns the intentString column of a search result into an Intent. The string is split into
 * "key~value" entries collected in a map, then package, action, categories, data, class name, type
 * and typed extras are applied in that order. Any exception is caught, so malformed input yields
 * whatever intent was built so far.
 */
package com.lanrilor.search.intent;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class IntentParser {
    // Column names of the search result cursors.
    public static String[] columnNames = new String[] { "_id", "title", "subtitle", "date", "id_path", "extra", "sized", "package_name", "app_name", "mime_type", "intentString" };

    // Builds an intent from "key~value" entries separated by ';'.
    // Extras are given as "name=value=type" entries separated by ','.
    public static Intent parseIntent(String intentString) {
        Intent intent = new Intent();
        try {
            String packageName = "";
            // Null input throws here and returns the empty intent; an empty string gives one entry
            // with no '~', which also ends parsing with an empty intent.
            String[] entries = intentString.split(";");
            if (entries.length > 0) {
                Map<String, String> fields = new HashMap<String, String>();
                for (String entry : entries) {
                    String[] keyValue = entry.split("~");
                    // Whitespace around keys and values is trimmed, and a repeated key keeps its
                    // last value.
                    fields.put(keyValue[0].trim(), keyValue[1].trim());
                }
                // Package is read first because classname below pairs with it. Without a package
                // entry the class name gets the empty package in packageName.
                if (fields.containsKey("package")) {
                    packageName = fields.get("package");
                    intent.setPackage(packageName);
                }
                if (fields.containsKey("action"))
                    intent.setAction(fields.get("action"));
                if (fields.containsKey("category")) {
                    // Every ','-separated category is added.
                    String[] categories = fields.get("category").split(",");
                    for (int i = 0; i < categories.length; i++)
                        intent.addCategory(categories[i]);
                }
                if (fields.containsKey("data"))
                    intent.setData(Uri.parse(fields.get("data")));
                if (fields.containsKey("classname"))
                    intent.setClassName(packageName, fields.get("classname"));
                if (fields.containsKey("type"))
                    intent.setType(fields.get("type"));
                if (fields.containsKey("extra")) {
                    String[] extras = fields.get("extra").split(",");
                    for (int i = 0; i < extras.length; i++) {
                        // Each extra is name=value=type; for example "count=5=java.lang.Integer"
                        // puts the int 5 under "count", and a type not listed below adds nothing.
                        String[] parts = extras[i].split("=");
                        String name = parts[0];
                        String value = parts[1];
                        String type = parts[2];
                        // Integer matches by substring, the other types by case-insensitive
                        // equality.
                        if (type.contains("java.lang.Integer")) {
                            intent.putExtra(name, Integer.parseInt(value));
                        } else if (type.equalsIgnoreCase("java.lang.Long")) {
                            intent.putExtra(name, Long.parseLong(value));
                        } else if (type.equalsIgnoreCase("java.lang.Boolean")) {
                            intent.putExtra(name, Boolean.parseBoolean(value));
                        } else if (type.equalsIgnoreCase("java.lang.String")) {
                            intent.putExtra(name, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A bad number in an extra ends the loop here; fields set before the extras stay on
            // the returned intent.
            e.printStackTrace();
        }
        return intent;
    }
}
