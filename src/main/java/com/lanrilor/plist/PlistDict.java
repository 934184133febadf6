package com.lanrilor.plist;

import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import com.lanrilor.core.BinaryData;
import com.lanrilor.core.Preconditions;
import com.lanrilor.util.LanriLorLog;

/**
 * Represents a parsed XML Plist.
 *
 */
public final class PlistDict {

    /**
     * Maps a plist key to a value
     */

    private final Map<String, PlistValue> entries;

    /**
     * Initializes a new instance of the PlistDict class.
     */

    public PlistDict() {
        entries = new HashMap<String, PlistValue>();
    }

    /**
     * Gets the object for a given key.
     *
     * @param key The key for which to retrieve an object.
     * @throws PlistException If the key does not exist in the dictionary or
     *                        the object for the given key could not be cast.
     */

    public final Object get(final String key) throws PlistException {
        Preconditions.requireNonEmpty(key);

        // Stored values are never null, since PlistValue rejects null, so a missing key is the
        // only case that reaches the exception below.
        if (entries.containsKey(key)) {
            try {
                return entries.get(key).value;
            } catch (ClassCastException e) {
                throw new PlistException("Object for key could not be cast.");
            }
        }

        throw new PlistException("Key does not exist");
    }

    /**
     * Serializes the contents of the dictionary to XML.
     *
     * @return An XML string.
     */
    public final String toXmlString() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        // Serializer errors are logged, not thrown; the caller gets whatever text was written
        // before the failure, which may be empty.
        try {
            serializer.setOutput(writer);
            writeXml(serializer);
            serializer.flush();
        } catch (IllegalArgumentException e) {
            LanriLorLog.errorWithThrowable("Error in serializing to XML.", e);
        } catch (IllegalStateException e) {
            LanriLorLog.errorWithThrowable("Error in serializing to XML.", e);
        } catch (IOException e) {
            LanriLorLog.errorWithThrowable("Error in serializing to XML.", e);
        }

        return writer.toString();
    }

    /**
     * Sets the object for a key. Calling this method with an already existing key will
     * exchange the object for the associated key.
     *
     * @param key   The key for which to associate the object .
     * @param value The object to set at the current index.
     */

    public final void put(final String key, final Object value) {
        Preconditions.requireNonEmpty(key);
        // A null value is rejected by the PlistValue constructor before the map is touched, so an
        // existing entry survives a failed put.
        entries.put(key, new PlistValue(value));
    }

    /**
     * Writes the dictionary as a plist "dict" element; entries of unsupported type are skipped.
     *
     * @param writer The serializer to write to.
     */
    public final void writeXml(final XmlSerializer writer) throws IOException {
        Preconditions.requireNonNull(writer);

        writer.startTag("", "dict");

        // HashMap iteration order is unspecified, so entries are not written in insertion order.
        for (Map.Entry<String, PlistValue> entry : entries.entrySet()) {
            ValueType valueType = entry.getValue().getType();
            // Checked before the key element is written so that a skipped entry leaves no key
            // without a value.
            if (valueType == null || valueType == ValueType.UNSUPPORTED) {
                continue;
            }

            String key = entry.getKey();
            writer.startTag("", "key");
            writer.text(key);
            writer.endTag("", "key");

            switch (valueType) {
                case DATA:
                    writer.startTag("", "data");

                    // NO_WRAP keeps the encoded bytes on one line with no line breaks.
                    writer.text(
                            Base64.encodeToString(((BinaryData)
                                    entries.get(key).value).getData(), Base64.NO_WRAP)
                    );

                    writer.endTag("", "data");
                    break;
                case DICT:
                    ((PlistDict) entries.get(key).value).writeXml(writer);
                    break;
                case REAL:
                    writer.startTag("", "real");
                    // Any non-Integer Number lands here, so a Long 5 is written as "5" and a
                    // Double 1.5 as "1.5".
                    writer.text(String.valueOf(entries.get(key).value));
                    writer.endTag("", "real");
                    break;
                case INTEGER:
                    writer.startTag("", "integer");
                    writer.text(String.valueOf(entries.get(key).value));
                    writer.endTag("", "integer");
                    break;
                case STRING:
                    writer.startTag("", "string");
                    writer.text((String) entries.get(key).value);
                    writer.endTag("", "string");
                    break;
                case BOOLEAN:
                    // Plist booleans carry no text; the element name alone holds the value.
                    if (((Boolean) entries.get(key).value)) {
                        writer.startTag("", "true");
                        writer.endTag("", "true");
                    } else {
                        writer.startTag("", "false");
                        writer.endTag("", "false");
                    }
                    break;
                default:
                    break;
            }
        }

        writer.endTag("", "dict");
        writer.flush();
    }

    /**
     * Replaces the contents of the dictionary with the root dictionary parsed from the given XML.
     *
     * @param xml The plist XML.
     */
    public final void parseXml(final String xml) throws SAXException {
        PlistHandler handler = new PlistHandler();
        // Parsing runs before the clear, so a SAXException leaves the current entries untouched.
        Xml.parse(xml, handler);

        // The XML must contain a dict element, since the handler's root stays null without one.
        // Only the top-level map is copied; nested dictionaries are shared with the handler's
        // tree.
        entries.clear();

        // Copy in the parsed root which is held by the handler
        entries.putAll(handler.getRoot().entries);
    }
}
