package watchdata.pkcs.pkcs11;

import java.io.File;
import java.io.FileWriter;

/**
 * Test fixture: the SoftHSM 2 token that stands in for the hardware token. The config file is
 * the one named by SOFTHSM2_CONF (Surefire sets it); its token directory lies beside it.
 */
public final class SoftHsmToken {
    public static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
    public static final String LABEL = "TestToken";
    public static final String SO_PIN = "87654321";
    public static final String USER_PIN = "12345678";

    private SoftHsmToken() {
    }

    /**
     * Wipes the token directory and initialises one token with LABEL, SO_PIN and USER_PIN. A
     * module loaded before sees the new token only after C_Finalize and a new C_Initialize.
     */
    public static void reset() throws Exception {
        File conf = new File(System.getenv("SOFTHSM2_CONF"));
        File dir = tokens();
        run("rm", "-rf", dir.getPath());
        dir.mkdirs();
        FileWriter w = new FileWriter(conf);
        w.write("directories.tokendir = " + dir.getAbsolutePath() + "\nobjectstore.backend = file\n"
                + "log.level = ERROR\nslots.removable = false\n");
        w.close();
        add(LABEL);
    }

    /** The token directory, beside the config file. */
    public static File tokens() {
        return new File(new File(System.getenv("SOFTHSM2_CONF")).getParentFile(), "tokens");
    }

    /** Initialises one more token with the label, SO_PIN and USER_PIN. */
    public static void add(String label) throws Exception {
        run("softhsm2-util", "--init-token", "--free", "--label", label, "--so-pin", SO_PIN,
                "--pin", USER_PIN);
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
