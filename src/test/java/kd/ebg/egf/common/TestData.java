/*
 * Test fixtures: the shared password and alias of generated keystores, a helper that stores one
 * row of field values in a platform entity, and a keystore generator that runs the JDK's keytool.
 */
package kd.ebg.egf.common;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * Test data: keystores made with keytool, and rows stored in the platform's data store.
 */
public final class TestData {

    public static final String PASSWORD = "changeit";
    public static final String ALIAS = "gateway";

    private TestData() {
    }

    /**
     * Each map entry becomes one field of a new row, and the row is saved with a single call.
     */
    public static void store(String entity, Map<String, Object> values) {
        DynamicObject row = new DynamicObject(entity);
        values.forEach(row::set);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * A keystore holding one RSA key pair and its self-signed certificate for "localhost".
     */
    public static File keystore(String type) throws Exception {
        // A new temporary directory on each call means keytool never meets an existing file; the
        // type gives the file extension, e.g. keys.pkcs12.
        File file = new File(Files.createTempDirectory("keys").toFile(), "keys." + type.toLowerCase());
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-alias", ALIAS, "-dname", "CN=localhost",
                "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "2", "-storetype", type,
                "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        // keytool's output goes to the test console through inheritIO, and a non-zero exit code
        // fails the call.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return file;
    }
}
