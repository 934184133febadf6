/*
 * Builds a SearchQuery, but build() returns the same instance each time, so a later setText also
 * changes queries already built.
 */
package com.lanrilor.search;

public final class SearchQueryBuilder
{

    public SearchQueryBuilder()
    {
        query = new SearchQuery();
    }

    public final SearchQuery build()
    {
        return query;
    }

    public final SearchQueryBuilder setText(String text)
    {
        query.text = text;
        return this;
    }

    private final SearchQuery query;
}
