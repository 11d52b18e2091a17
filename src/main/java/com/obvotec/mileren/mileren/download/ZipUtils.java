/*
 * Extracts a zip file into a directory, entry by entry, creating parent directories as needed.
 * Before anything is written, each entry's resolved path is checked to lie inside the target
 * directory.
 */
package com.obvotec.mileren.mileren.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
    public static final ZipUtils INSTANCE = new ZipUtils();

    private ZipUtils() {
    }

    /**
     * Extracts every entry under targetDirectory; any failure, including an entry outside it, is
     * thrown as an IOException.
     */
    public static void unzip(String zipFile, String targetDirectory) throws IOException {
        ZipInputStream zis = null;
        byte[] buffer = new byte[8192];  // TODO: Eliminate the hard-coded number
        try {
            zis = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(zipFile)));
            // The canonical form resolves ".." and symbolic links, so it can be compared with each
            // entry's canonical path.
            String targetPath = new File(targetDirectory).getCanonicalPath();
            ZipEntry ze;
            int count;
            ze = zis.getNextEntry();
            while (ze != null) {

                String filename = ze.getName();
                File file = new File(targetDirectory, filename);
                // Reject entries that would be written outside the target directory.
                String filePath = file.getCanonicalPath();
                // The added separator stops a sibling such as "/data/out2" from passing as inside
                // "/data/out"; an entry named "../x" resolves outside and is rejected.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new SecurityException("Zip entry outside target directory: " + filename);
                // A directory entry needs itself created, and a file entry needs its parent.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                // Directory entries carry no data, so the loop moves on to the next entry.
                if (ze.isDirectory()) {
                    ze = zis.getNextEntry();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    // Each output file is closed even if a read or write fails partway.
                    fout.close();
                }
                ze = zis.getNextEntry();
            }
        } catch (Exception e) {
            // The SecurityException, FileNotFoundException and any other failure all leave as an
            // IOException carrying the original as its cause.
            throw new IOException(e);
        } finally {
            // Errors while closing are dropped, so they do not hide an exception already being
            // thrown.
            if (zis != null)
                try {
                    zis.close();
                } catch (Exception ignored) {
                }
        }
    }

}
