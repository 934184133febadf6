/*
 * Tests IntentParser.parseIntent, which reads ";"-separated "key~value" entries into an Intent:
 * package, action, category, data, type, classname and extra. The cases cover trimmed values, type
 * replacing data, comma-separated categories, typed extras, and how an entry without "~", a null
 * string or an unreadable extra affect the result.
 */
package com.lanrilor.search.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class IntentParserTest {

    @Test
    public void entriesSetPackageActionCategoriesDataAndClass() {
        // Spaces around " p.app " are trimmed, and classname is joined with the package to form
        // the component.
        Intent intent = IntentParser.parseIntent("package~ p.app ;action~p.OPEN;category~p.ONE;data~content://p.app/1;classname~p.app.Main");
        assertEquals("p.app", intent.getPackage());
        assertEquals("p.OPEN", intent.getAction());
        assertEquals(Collections.singleton("p.ONE"), intent.getCategories());
        assertEquals(Uri.parse("content://p.app/1"), intent.getData());
        assertEquals(new ComponentName("p.app", "p.app.Main"), intent.getComponent());

        // Setting the type on an Android Intent clears its data, so type after data leaves only
        // the type; the categories are split on commas.
        Intent typed = IntentParser.parseIntent("data~content://p.app/1;type~text/plain;category~p.ONE,p.TWO");
        assertNull(typed.getData());
        assertEquals("text/plain", typed.getType());
        assertEquals(new HashSet<String>(Arrays.asList("p.ONE", "p.TWO")), typed.getCategories());

        // An entry without "~" means even the earlier action is not kept.
        assertNull(IntentParser.parseIntent("action~p.OPEN;no separator").getAction());
        // Null input gives an empty Intent, not null.
        assertNull(IntentParser.parseIntent(null).getAction());
    }

    @Test
    public void extrasTakeTheirNamedTypes() {
        // Each extra is name=value=class, comma-separated; "TRUE" reads as a Boolean, and
        // java.util.Date is not set while the others are.
        Intent intent = IntentParser.parseIntent("extra~i=5=java.lang.Integer,l=6=java.lang.Long,b=TRUE=java.lang.Boolean,s=hi=java.lang.String,d=1=java.util.Date");
        assertEquals(5, intent.getIntExtra("i", 0));
        assertEquals(6L, intent.getLongExtra("l", 0));
        assertTrue(intent.getBooleanExtra("b", false));
        assertEquals("hi", intent.getStringExtra("s"));
        assertFalse(intent.hasExtra("d"));

        // The unreadable Integer "x" drops that extra and the valid String after it, while "s"
        // before it is kept.
        Intent cut = IntentParser.parseIntent("extra~s=hi=java.lang.String,i=x=java.lang.Integer,t=on=java.lang.String,n=7");
        assertEquals("hi", cut.getStringExtra("s"));
        assertFalse(cut.hasExtra("i") || cut.hasExtra("t"));
    }
}
