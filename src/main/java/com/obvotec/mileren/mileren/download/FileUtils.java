/*
 * Holds file helpers for removing a directory tree and for reading one line of a text file by
 * index.
 */
package com.obvotec.mileren.mileren.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtils {
    public static final FileUtils INSTANCE = new FileUtils();

    private FileUtils() {
    }

    /**
     * Recursively deletes directories and/or files.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Children are removed first because a directory must be empty before it can be
            // deleted.
            for (File child : fileOrDirectory.listFiles()) deleteRecursively(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Read the nth (0-indexed) line of the file at the specified path.
     */
    public static String readLineAt(int lineNum, String path) throws IOException {
        // The whole file is read into memory before the requested line is picked.
        ArrayList<String> lines = new ArrayList<>();
        File file = new File(path);

        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        }

        // A missing file leaves the list empty, so any index throws IndexOutOfBoundsException; for
        // a three-line file, lineNum 2 returns the last line and 3 throws.
        return lines.get(lineNum);
    }
}
