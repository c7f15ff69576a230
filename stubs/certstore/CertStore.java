/*
 * Stand-in for the operating system's certificate store, which these machines lack. It keeps each
 * registered certificate as a DER file named by its SHA-1 thumbprint, in the folder that the system
 * property certstore.dir names (the folder certstore in the user's home when it is unset).
 */
package certstore;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

public class CertStore
{
    /**
     * Writes the certificate's DER encoding to the store. Returns 0 when the file is written, 1 when
     * it cannot be.
     */
    public static long addCertificate(X509Certificate cert)
    {
        File dir = new File(System.getProperty("certstore.dir",
                new File(System.getProperty("user.home"), "certstore").getPath()));
        try
        {
            byte[] der = cert.getEncoded();
            String name = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(der));
            dir.mkdirs();
            Files.write(new File(dir, name + ".cer").toPath(), der);
            return 0;
        }
        catch (Exception ex)
        {
            return 1;
        }
    }
}
