// Stand-in for the maker's clip library (com.common.cliplib): whether a file exists at a path.
package com.common.cliplib.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
