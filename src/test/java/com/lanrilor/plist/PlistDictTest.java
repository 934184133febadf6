/*
 * Checks that PlistDict.parseXml turns plist elements into Java values read back through get, and
 * that toXmlString writes them so a second parse gives the same values. The second test covers an
 * empty string, an integer too large for an int, a real that is not a number, and a real read
 * under a locale whose decimal separator is a comma. For the two unreadable numbers, parseXml
 * accepts the whole document and the PlistException comes only when that key is read.
 */
package com.lanrilor.plist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lanrilor.core.BinaryData;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlistDictTest {

    @Test
    public void parsesNestedValuesAndWritesThemBack() throws Exception {
        PlistDict plist = new PlistDict();
        // The document nests a dict under "inner" and uses each scalar element once: string, true,
        // integer, real, false and data.
        plist.parseXml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
                + "\t<key>inner</key>\n\t<dict>\n\t\t<key>name</key>\n\t\t<string>box</string>\n"
                + "\t\t<key>on</key>\n\t\t<true/>\n\t</dict>\n"
                + "\t<key>count</key>\n\t<integer>42</integer>\n\t<key>ratio</key>\n\t<real>1.5</real>\n"
                + "\t<key>off</key>\n\t<false/>\n\t<key>blob</key>\n\t<data>AQID</data>\n</dict>\n</plist>\n");

        PlistDict copy = new PlistDict();
        // Parses the writer's own output, so the loop below runs the same assertions on the
        // original and the copy, and any value the writer drops or alters fails only for the copy.
        copy.parseXml(plist.toXmlString());

        for (PlistDict dict : new PlistDict[] {plist, copy}) {
            PlistDict inner = (PlistDict) dict.get("inner");
            assertEquals("box", inner.get("name"));
            assertEquals(Boolean.TRUE, inner.get("on"));
            // The int 42 is boxed to an Integer for assertEquals, so get must give an Integer; a
            // Long 42 would not be equal.
            assertEquals(42, dict.get("count"));
            // Compared through Number.doubleValue, so any Number subclass for a real passes.
            assertEquals(1.5, ((Number) dict.get("ratio")).doubleValue(), 0);
            assertEquals(Boolean.FALSE, dict.get("off"));
            // The base64 text of the data element must come back as a BinaryData holding the bytes
            // 1, 2, 3.
            assertArrayEquals(new byte[] {1, 2, 3}, ((BinaryData) dict.get("blob")).getData());
        }
    }

    @Test
    public void emptyValuesStayEmptyUnreadableNumbersAreLeftOutAndRealsIgnoreTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so a locale-dependent parse of "2.5"
        // would go wrong; the finally block restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            final PlistDict plist = new PlistDict();
            // 3000000000 is above Integer.MAX_VALUE (2147483647), and "x" is no number at all;
            // this document also has no XML declaration.
            plist.parseXml("<plist><dict><key>name</key><string></string><key>big</key><integer>3000000000</integer>"
                    + "<key>odd</key><real>x</real><key>ratio</key><real>2.5</real></dict></plist>");
            // An empty string element reads as "", not null.
            assertEquals("", plist.get("name"));
            assertEquals(2.5, ((Number) plist.get("ratio")).doubleValue(), 0);
            for (final String key : new String[] {"big", "odd"}) {
                // The lambda needs an effectively final key, hence the final loop variable.
                assertThrows(PlistException.class, () -> plist.get(key));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
