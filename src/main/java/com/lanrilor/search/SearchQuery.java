/*
 * A query identified only by its text.
 */
package com.lanrilor.search;

public final class SearchQuery
{

    public final String getText()
    {
        return text;
    }

    public final boolean equals(Object obj)
    {
        boolean flag;
        if(this == obj)
        {
            flag = true;
        } else
        if(!(obj instanceof SearchQuery))
        {
            flag = false;
        } else
        {
            // Both equals and hashCode dereference text, so they require a non-null text.
            flag = text.equals(((SearchQuery)obj).text);
        }
        return flag;
    }

    public final int hashCode()
    {
        return text.hashCode();
    }

    String text;
}
