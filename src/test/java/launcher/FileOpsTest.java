package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FileOpsTest {

    @BeforeEach
    void fresh() throws Exception {
        Harness.freshData();
        Files.createDirectories(Harness.DATA);
    }

    @Test
    void aNameWithoutAKeptValueReadsAsItselfAndResetKeepsTheDeviceKeyUnder999() {
        // When nothing is kept under a name, readValue returns the name itself.
        assertEquals("999", FileOps.readValue("999"));
        StatusPanel state = new StatusPanel();
        state.deviceKey = "9abc";
        // reset() stores the device key under the name 999, where the next login reads it.
        state.reset();
        assertEquals("9abc", FileOps.readValue("999"));
        assertEquals("other", FileOps.readValue("other"));
    }

    @Test
    void unzipMakesTheFilesUnderBinRunnable() throws Exception {
        Path zip = Harness.DATA.resolve("java.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // The archive holds a directory entry, a file under bin and a file elsewhere. Only
            // files under bin should become executable.
            for (String name : new String[] {"bin/", "bin/java", "lib/data.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes());
                }
                out.closeEntry();
            }
        }
        Path dir = Harness.DATA.resolve("java");
        FileOps.unzip(zip, dir);
        assertEquals("bin/java", Files.readString(dir.resolve("bin/java")));
        assertTrue(Files.isExecutable(dir.resolve("bin/java")));
        assertFalse(Files.isExecutable(dir.resolve("lib/data.txt")));
    }

    @Test
    void theLaunchReplysTransportFormIsUndoneBeforeDecrypting() {
        for (String text : new String[] {"a$b", "opt$s", "options here$session"}) {
            // Turns standard Base64 into the form the launch reply uses: '+' becomes '-', '/'
            // becomes '_' and '=' padding is dropped. The short texts need padding, so
            // decodeResponse must add it back.
            String sent = Crypto.encrypt(text, AppConfig.cryptKey).replace('+', '-').replace('/', '_').replace("=", "");
            assertEquals(text, Crypto.decrypt(FileOps.decodeResponse(sent), AppConfig.cryptKey));
        }
    }
}
