/*
 * Checks that SettingsXmlParser keys each parm by its characteristic's type and name, as "A.Mode",
 * and that null input gives an empty map.
 */
package com.lanrilor.sdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsXmlParserTest {

    @Test
    public void parmsAreKeyedByTheirTypedCharacteristic() {
        // Neither the parm outside any characteristic nor the one in an untyped characteristic
        // appears; the repeated Mode keeps its later value, 2; upper-case CHARACTERISTIC and Parm
        // tags are still read.
        SettingsXmlParser parser = new SettingsXmlParser("<wap-provisioningdoc><parm name=\"Early\" value=\"x\"/>"
                + "<characteristic type=\"A\"><parm name=\"Mode\" value=\"1\"/><parm name=\"Mode\" value=\"2\"/></characteristic>"
                + "<characteristic><parm name=\"Untyped\" value=\"y\"/></characteristic>"
                + "<CHARACTERISTIC type=\"B\"><Parm name=\"Host\" value=\"h\"/></CHARACTERISTIC></wap-provisioningdoc>");
        parser.parse();
        Map<String, String> expected = new HashMap<>();
        expected.put("A.Mode", "2");
        expected.put("B.Host", "h");
        assertEquals(expected, parser.getSettings());

        // Null input parses without throwing.
        SettingsXmlParser none = new SettingsXmlParser(null);
        none.parse();
        assertTrue(none.getSettings().isEmpty());
    }
}
