package com.a.a.a.a;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for the PAC engine's script parser: runs the script's FindProxyForURL(url, host) with
 * Rhino, next to the plain PAC helpers isPlainHostName, dnsDomainIs and shExpMatch.
 */
public class e {
    private static final String HELPERS = "function isPlainHostName(h) { return h.indexOf('.') < 0; }\n"
            + "function dnsDomainIs(h, d) { return h.length >= d.length && h.substring(h.length - d.length) == d; }\n"
            + "function shExpMatch(s, p) { return new RegExp('^' + p.replace(/[.+^${}()|\\\\]/g, '\\\\$&')"
            + ".replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$').test(s); }\n";

    private final b source;

    public e(b source) {
        this.source = source;
    }

    /** FindProxyForURL(url, host) */
    public String a(String url, String host) throws c {
        Context context = Context.enter();
        try {
            context.setOptimizationLevel(-1);
            Scriptable scope = context.initStandardObjects();
            context.evaluateString(scope, HELPERS + source.a(), "pac", 1, null);
            Function find = (Function) scope.get("FindProxyForURL", scope);
            return Context.toString(find.call(context, scope, scope, new Object[] {url, host}));
        } catch (RhinoException | ClassCastException ex) {
            throw new c("PAC script could not be evaluated", ex);
        } finally {
            Context.exit();
        }
    }
}
