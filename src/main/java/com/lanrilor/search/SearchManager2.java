/*
 * A process-wide search entry point. search() stores the latest query in one SearchRunnable and
 * asks a Debouncer to run it. The runnable then picks a lazily created SearchStrategy through
 * getSearchCore. Results come back through deliverResults to the single registered listener. The
 * Handler is created when the class initializes, so it binds to the Looper of the thread that
 * first touches getInstance.
 */
package com.lanrilor.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.lanrilor.search.core.AllPackagesSearch;
import com.lanrilor.search.core.CurrentPackageSearch;
import com.lanrilor.search.core.SearchStrategy;

public final class SearchManager2
{

	private SearchManager2()
	{
		searchCores = new SearchStrategy[2];
		runnable = new SearchRunnable(this);
		debouncer = new Debouncer("Search", runnable, new Handler());
	}

	public static SearchManager2 getInstance()
	{
		return instance;
	}

	/**
	 * Type 0 gives CurrentPackageSearch, and types 1 and 2 share one AllPackagesSearch; each core
	 * is created once and then cached. Any other type makes the array index throw, and that is
	 * turned into IllegalArgumentException.
	 */
	public final SearchStrategy getSearchCore(int type)
	{
		try
		{
			SearchStrategy strategy;
			if(type != 2)
			{
				strategy = searchCores[type];
				if(strategy == null)
				{
					switch(type)
					{
					case 0:
						strategy = new CurrentPackageSearch();
						searchCores[type] = strategy;
						break;
					case 1:
						strategy = new AllPackagesSearch();
						searchCores[type] = strategy;
						break;
					default:
						throw new IllegalArgumentException("Not a valid type");
					}
				}
			} else
			{
				// type 2 reuses the core of type 1
				strategy = getSearchCore(1);
			}
			return strategy;
		}
		catch(IndexOutOfBoundsException e)
		{
			throw new IllegalArgumentException("Not a valid type");
		}
	}

	public final void deliverResults(Cursor cursor)
	{
		// With no listener, the cursor is logged and closed here.
		if(listener != null)
		{
			listener.onResults(cursor);
		} else
		{
			Log.d("Search", "no listener registered");
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Only one listener is kept; passing null makes deliverResults close incoming cursors.
	 */
	public final void setListener(SearchListener listener)
	{
		this.listener = listener;
	}

	public final void search(String text, Context context)
	{
		SearchQuery query = new SearchQueryBuilder().setText(text).build();
		// Each call overwrites the runnable's query and context, so when the debounced run fires
		// it searches only the latest text.
		runnable.set(query, context);
		packageName = context.getPackageName();
		debouncer.schedule();
	}

	public final String getPackageName()
	{
		return packageName;
	}

	private static final SearchManager2 instance = new SearchManager2();
	private final SearchStrategy searchCores[];
	private final SearchRunnable runnable;
	private final Debouncer debouncer;
	private SearchListener listener;
	private String packageName;
}
