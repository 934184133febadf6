/*
 * Base content provider holding a config helper, an application context and a package manager in
 * static fields that start null and are shared by all subclasses.
 */
package com.lanrilor.search.core;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanrilor.config.ConfigHelper;

public abstract class AbstractSearchProvider extends ContentProvider {
    private static ConfigHelper configHelper = null;
    private static Context appContext = null;
    private static PackageManager packageManager = null;
}
