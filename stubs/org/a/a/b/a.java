package org.a.a.b;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the shrunk commons-io FileUtils the app carries; hands on to commons-io.
 */
public final class a {
    /** deleteDirectory */
    public static void a(File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
    }
}
