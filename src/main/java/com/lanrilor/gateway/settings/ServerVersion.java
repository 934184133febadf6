/*
 * Maps server releases to increasing integer levels from 3 to 13, so callers compare versions
 * numerically through getLevel, as ProxyEnforcer and ProxyResolver do against SIX_DOT_FIVE.
 */
package com.lanrilor.gateway.settings;

public enum ServerVersion
{
    SIX_DOT_FOUR(3),
    SIX_DOT_FIVE(4),
    SEVEN_DOT_ZERO(5),
    SEVEN_DOT_ONE(6),
    SEVEN_DOT_ONE_HOTFIX6(7),
    SEVEN_DOT_TWO(8),
    SEVEN_DOT_TWO_HOTFIX2(9),
    SEVEN_DOT_THREE(10),
    SEVEN_DOT_THREE_HOTFIX2(11),
    SEVEN_DOT_THREE_HOTFIX5(12),
    EIGHT_DOT_ZERO(13);
    
    private int level;
    
    private ServerVersion(final int level) {
        this.level = level;
    }
    
    public final int getLevel() {
        return this.level;
    }
}
