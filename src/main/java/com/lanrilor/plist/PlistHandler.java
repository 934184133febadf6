package com.lanrilor.plist;

import android.util.Base64;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.lanrilor.core.BinaryData;
import com.lanrilor.util.LanriLorLog;

/**
 * Handles SAX events for parsing the plist XML.
 *
 */
final class PlistHandler extends DefaultHandler {

    /**
     * The current key being read
     */
    private String currentKey;
    /**
     * The last text parsed
     */
    private String currentText;
    /**
     * The root XML dictionary
     */
    private PlistDict root;
    /**
     * The stack of open XML dictionaries
     */
    private Stack<PlistDict> stack;
    /**
     * The text being processed
     */
    private final StringBuilder textBuffer;

    /**
     * Instantiates a new XML plist handler.
     */
    PlistHandler() {
        stack = new Stack<PlistDict>();
        currentKey = null;
        currentText = null;
        textBuffer = new StringBuilder();
    }

    @Override
    public final void endElement(final String uri, final String localName, final String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The buffer is cleared at each start tag, so an empty element gets an empty text.
        currentText = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());

        if (localName.equalsIgnoreCase("key")) {
            // The key stays set until the next key element, so each value is stored under the most
            // recent key.
            currentKey = currentText;
        } else if (localName.equalsIgnoreCase("string")) {
            root.put(currentKey, currentText);
        } else if (localName.equalsIgnoreCase("data")) {
            byte[] bytes = null;

            try {
                // A decode failure is logged, and the entry is still stored, holding null bytes.
                bytes = Base64.decode(currentText, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                LanriLorLog.errorWithThrowable(
                        String.format(
                                "Error while decoding a 'data' tag for key '%s' in the plist.",
                                currentKey
                        ),
                        e
                );
            }

            root.put(currentKey, new BinaryData(bytes));
        } else if (localName.equalsIgnoreCase("real")) {
            // Plist reals use a dot whatever the device's locale. The result can be a Long, so "2.0"
            // yields Long 2, which PlistValue still types as REAL. Text that does not parse leaves
            // the entry out.
            DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
            Number number = format.parse(currentText, new ParsePosition(0));
            if (number != null) {
                root.put(currentKey, number);
            }
        } else if (localName.equalsIgnoreCase("integer")) {
            Integer value = null;

            try {
                // Values outside the int range, such as 3000000000, throw here and are logged, and
                // the entry is left out.
                value = Integer.parseInt(currentText);
            } catch (NumberFormatException e) {
                LanriLorLog.errorWithThrowable(
                        String.format(
                                "Error while decoding an 'integer' tag for key '%s' in the plist.",
                                currentKey
                        ),
                        e
                );
            }

            if (value != null) {
                root.put(currentKey, value);
            }
        } else if (localName.equalsIgnoreCase("dict")) {
            // The outermost dict is never pushed, so an empty stack means it remains the root.
            if (!stack.empty()) {
                root = stack.pop();
            }
        } else if (!localName.equalsIgnoreCase("plist") && !localName.equalsIgnoreCase("true") && !localName.equalsIgnoreCase("false")) {
            // Any other element except plist and the booleans (stored on start) is stored as a
            // string of its text.
            root.put(currentKey, currentText);
        }
    }

    /**
     * Fetches the root PlistDict.
     *
     * @return The root dictionary parsed from the plist XML.
     */

    public final PlistDict getRoot() {
        return root;
    }

    @Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Text between elements (indentation) belongs to no value.
        textBuffer.setLength(0);

        if (localName.equalsIgnoreCase("dict")) {
            // The first dict becomes the root. Each later one pushes the current dict as its
            // parent and is stored there under the key read before it.
            if (root == null) {
                root = new PlistDict();
            } else {
                stack.push(root);
                root = new PlistDict();
                stack.peek().put(currentKey, root);
            }
        } else if (localName.equalsIgnoreCase("true")) {
            // Booleans are handled on start because their elements carry no text.
            root.put(currentKey, Boolean.valueOf(true));
        } else if (localName.equalsIgnoreCase("false")) {
            root.put(currentKey, Boolean.valueOf(false));
        }
    }

    @Override
    public final void characters(final char[] ch, final int start, final int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one text node across several calls, so text accumulates until the next end
        // tag.
        textBuffer.append(ch, start, length);
    }
}
