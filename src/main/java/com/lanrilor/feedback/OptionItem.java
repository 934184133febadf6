/*
 * Immutable label and checked flag for one option row; only the label can be read back.
 */
package com.lanrilor.feedback;

public final class OptionItem 
{
    private final boolean checked;
    private final String label;

    public OptionItem(String label, boolean checked)
    {
        this.checked = checked;
        this.label = label;
    }

    public final String getLabel()
    {
        return label;
    }
}
