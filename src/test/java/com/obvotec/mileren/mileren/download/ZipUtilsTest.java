/*
 * Checks that unzip fails with an IOException on two bad archives: one whose entry name climbs out
 * of the target folder, and one cut off inside its single entry. Each archive is built in a
 * temporary folder that JUnit removes after the test.
 */
package com.obvotec.mileren.mileren.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come as name and text pairs, and each text is stored as UTF-8 under the name
     * before it. Each test may call this only once, because the archive's file name is fixed.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File zip = tmp.newFile("res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void entryOutsideTheTargetIsNotWritten() throws Exception {
        File out = tmp.newFolder("files");
        try {
            ZipUtils.INSTANCE.unzip(zip("../evil.txt", "x").getPath(), out.getPath());
            fail("the entry outside was not reported");
        } catch (IOException expected) {
        }
        // The name ../evil.txt resolves into the parent of files, so a write that escaped the
        // target would show up there.
        assertFalse(new File(out.getParentFile(), "evil.txt").exists());
    }

    @Test(expected = IOException.class)
    public void anArchiveCutShortFails() throws Exception {
        File zip = zip("notes.txt", "Wash hands before and after. ".repeat(100));
        try (RandomAccessFile cut = new RandomAccessFile(zip, "rw")) {
            cut.setLength(40); // the entry's header and the first bytes of its data
        }
        ZipUtils.unzip(zip.getPath(), tmp.newFolder("files").getPath());
    }
}
