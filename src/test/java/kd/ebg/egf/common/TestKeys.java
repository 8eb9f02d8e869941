package kd.ebg.egf.common;

import java.io.File;
import java.nio.file.Files;

/**
 * Makes a keystore holding one RSA key pair and its self-signed certificate for "localhost",
 * with keytool.
 */
public final class TestKeys {

    public static final String PASSWORD = "changeit";
    public static final String ALIAS = "gateway";

    private TestKeys() {
    }

    public static File keystore(String type) throws Exception {
        File file = new File(Files.createTempDirectory("keys").toFile(), "keys." + type.toLowerCase());
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-alias", ALIAS, "-dname", "CN=localhost",
                "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "2", "-storetype", type,
                "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return file;
    }
}
