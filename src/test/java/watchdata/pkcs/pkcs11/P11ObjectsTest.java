/*
 * Tests creating, finding, reading and destroying token objects through P11Session on SoftHSM,
 * with the user logged in by setUp. The one test builds a self-signed RSA certificate with Bouncy
 * Castle and stores it together with its public and private key, all three with one ID. It then
 * checks that each typed search template finds only its own kind, and that the certificate object
 * decodes back to the same X509Certificate. It also checks that getAttributeValue fills a
 * requested value, and that destroying an object removes only that object. Session calls return a
 * PKCS#11 return code, 0 on success, or throw PKCS11Exception.
 */
package watchdata.pkcs.pkcs11;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import watchdata.pkcs.pkcs11.Objects.P11Certificate;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.P11PublicKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

public class P11ObjectsTest {
    private P11Module module;
    private P11Session session;

    @Before
    public void setUp() throws Exception {
        SoftHsmToken.reset();
        module = new P11Module(SoftHsmToken.LIB);
        session = module.getSlotList().getSlotArrary()[0].getP11Token().getP11Session();
        // login returns the module's return code; 0 means the user is logged in for the whole
        // test.
        assertEquals(0L, session.login(true, SoftHsmToken.USER_PIN.toCharArray()));
    }

    @After
    public void tearDown() {
        // Finalizing the module also closes the session opened in setUp.
        module.finalize();
    }

    /**
     * Builds one template entry; a null value asks the module to fill it in, as getAttributeValue
     * does below.
     */
    private static CK_ATTRIBUTE attr(long type, Object value) {
        CK_ATTRIBUTE a = new CK_ATTRIBUTE();
        a.type = type;
        a.pValue = value;
        return a;
    }

    /**
     * One full search cycle: the template object's type picks the class, up to 10 handles are
     * taken, a second call must find none (so nothing was cut off at 10), and the search is closed
     * before returning.
     */
    private P11Object[] find(P11Object template) {
        assertTrue(session.findObjectsInit(template));
        P11Object[] found = session.findObjects(10);
        assertEquals(0, session.findObjects(10).length);
        assertTrue(session.findObjectsFinal());
        return found;
    }

    @Test
    public void createFindAndDestroyObjects() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        X500Principal dn = new X500Principal("CN=Test Cert,O=Org");
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(dn);
        gen.setSubjectDN(dn);
        gen.setNotBefore(new Date());
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(kp.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        // Self-signed: issuer and subject are the same name and the pair's own private key signs
        // it.
        X509Certificate cert = gen.generate(kp.getPrivate());
        // The certificate and both keys carry these same ID bytes; each key gets its own copy of
        // the array.
        byte[] id = { 1, 2, 3 };
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();

        // CKA_CERTIFICATE_TYPE as an Integer goes to the module as a number
        long hCert = session.createObject(new CK_ATTRIBUTE[] { attr(0x0L, 1L), attr(0x80L, 0),
                attr(0x1L, true), attr(0x102L, id), attr(0x3L, "My Cert".toCharArray()),
                attr(0x101L, dn.getEncoded()), attr(0x11L, cert.getEncoded()) });
        // Class 2 is a public key, holding the modulus and public exponent of the pair.
        session.createObject(new CK_ATTRIBUTE[] { attr(0x0L, 2L), attr(0x100L, 0L), attr(0x1L, true),
                attr(0x102L, id.clone()), attr(0x120L, pub.getModulus().toByteArray()),
                attr(0x122L, pub.getPublicExponent().toByteArray()) });
        // Class 3 is a private key, holding the modulus and private exponent of the same pair.
        session.createObject(new CK_ATTRIBUTE[] { attr(0x0L, 3L), attr(0x100L, 0L), attr(0x1L, true),
                attr(0x102L, id.clone()), attr(0x120L, pub.getModulus().toByteArray()),
                attr(0x123L, ((RSAPrivateKey) kp.getPrivate()).getPrivateExponent().toByteArray()) });

        // An empty P11Certificate template matches only the certificate among the three objects.
        P11Object[] certs = find(new P11Certificate());
        assertEquals(1, certs.length);
        // The found certificate comes back as X509PublicKeyCertificate with the handle
        // createObject returned.
        X509PublicKeyCertificate x = (X509PublicKeyCertificate) certs[0];
        assertEquals(hCert, x.getObjectHandle());
        assertArrayEquals(id, x.getId().getByteArrayValue());
        assertEquals("My Cert", x.getLabel());
        assertArrayEquals(cert.getEncoded(), x.getValue().getByteArrayValue());
        // GetX509Cert decodes the stored DER value into a certificate equal to the one generated,
        // and getSubjectCN takes the CN out of its subject.
        assertEquals(cert, x.GetX509Cert());
        assertEquals("Test Cert", x.getSubjectCN());
        P11Object[] pubs = find(new P11PublicKey());
        P11Object[] privs = find(new P11PrivateKey());
        // The keys belong to the certificate only through an equal ID.
        assertEquals(x.getId(), ((P11PublicKey) pubs[0]).getId());
        assertEquals(x.getId(), ((P11PrivateKey) privs[0]).getId());

        CK_ATTRIBUTE[] label = { attr(0x3L, null) };
        session.getAttributeValue(hCert, label);
        // The label comes back as a char array filled in place of the null value.
        assertEquals("My Cert", new String((char[]) label[0].pValue));
        try {
            // SoftHSM has no token object 0
            session.setAttributeValues(new CK_ATTRIBUTE[] { attr(0x80000000L, null) });
            fail();
        } catch (PKCS11Exception e) {
            // A failed setAttributeValues surfaces as an exception carrying the module's code, not
            // as a return value.
            assertEquals(0x82L, e.getErrorCode()); // CKR_OBJECT_HANDLE_INVALID
        }

        // destroyObject returns the code instead of throwing: 0 the first time,
        // CKR_OBJECT_HANDLE_INVALID for a handle already destroyed.
        assertEquals(0L, session.destroyObject(privs[0].getObjectHandle()));
        assertEquals(0L, session.destroyObject(hCert));
        assertEquals(0x82L, session.destroyObject(hCert));
        // Only the public key, which was never destroyed, is left.
        assertEquals(0, find(new P11Certificate()).length);
        assertEquals(0, find(new P11PrivateKey()).length);
        assertEquals(1, find(new P11PublicKey()).length);
    }
}
