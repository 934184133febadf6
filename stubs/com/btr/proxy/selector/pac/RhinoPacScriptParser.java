package com.btr.proxy.selector.pac;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for proxy-vole's RhinoPacScriptParser: runs the script's FindProxyForURL(url, host) with
 * Rhino, next to the plain PAC helpers isPlainHostName, dnsDomainIs and shExpMatch.
 */
public class RhinoPacScriptParser {
    /**
     * Only these three PAC helpers exist here; a script calling dnsResolve or isInNet fails with
     * ProxyEvaluationException, unlike proxy-vole, which supplies all PAC functions.
     */
    private static final String HELPERS = "function isPlainHostName(h) { return h.indexOf('.') < 0; }\n"
            + "function dnsDomainIs(h, d) { return h.length >= d.length && h.substring(h.length - d.length) == d; }\n"
            + "function shExpMatch(s, p) { return new RegExp('^' + p.replace(/[.+^${}()|\\\\]/g, '\\\\$&')"
            + ".replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$').test(s); }\n";

    private final PacScriptSource source;

    public RhinoPacScriptParser(PacScriptSource source) {
        this.source = source;
    }

    /** FindProxyForURL(url, host) */
    public String evaluate(String url, String host) throws ProxyEvaluationException {
        Context context = Context.enter();
        try {
            context.setOptimizationLevel(-1);
            Scriptable scope = context.initStandardObjects();
            context.evaluateString(scope, HELPERS + source.getScriptContent(), "pac", 1, null);
            Function find = (Function) scope.get("FindProxyForURL", scope);
            return Context.toString(find.call(context, scope, scope, new Object[] {url, host}));
        } catch (RhinoException | ClassCastException ex) {
            throw new ProxyEvaluationException("PAC script could not be evaluated", ex);
        } finally {
            Context.exit();
        }
    }
}
