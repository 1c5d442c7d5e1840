package com.selrolix.itouchbase.activities.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A map archive unpacked into its folder (as MapHandler does): an entry pointing outside it is left out. */
@RunWith(RobolectricTestRunner.class)
public class UnzipUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void entryOutsideTheFolderIsNotWritten() throws Exception {
        File zip = temp.newFile("12.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"../MapDescriptor.json", "MapDescriptor.json", "plan.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        String folder = temp.getRoot() + "/maps/12/";
        new UnzipUtil(zip.getPath(), folder).unzip();
        assertEquals("MapDescriptor.json", new String(Files.readAllBytes(new File(folder, "MapDescriptor.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("plan.png", new String(Files.readAllBytes(new File(folder, "plan.png").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(temp.getRoot(), "maps/MapDescriptor.json").exists());
    }
}
