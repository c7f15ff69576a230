/*
 * Drives the certificate jobs of the main window's token and certificate popups on a SoftHSM
 * token, calling the same handler methods the mouse adapters call and answering each dialog
 * through the Dialogs helpers. makeFiles builds once for the class a CER, a P7B and a
 * password-protected PFX, each with a self-signed certificate on its own key pair. Before each
 * test a token row is clicked and the user logs in. Tests import, view, export, delete and
 * register certificates, then check the token through raw PKCS#11 calls and check the certificate
 * tree and tables in the window. Dialogs.run returns the messages shown, so each job's outcome is
 * compared by its resource string.
 */
package watchdata.watchsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import watchdata.pkcs.pkcs11.SoftHsmToken;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.Function;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;

/** The certificate jobs of the token and certificate popups, run as their adapters run them. */
public class CertificateJobsTest extends WindowTestCase {
    /**
     * Attribute types used by find and read for the raw template entries.
     */
    private static final long CKA_CLASS = 0x0L, CKA_VALUE = 0x11L, CKA_ID = 0x102L;
    /**
     * Object class values put under CKA_CLASS in a search template.
     */
    private static final long CKO_CERTIFICATE = 1L, CKO_PUBLIC_KEY = 2L, CKO_PRIVATE_KEY = 3L;
    /**
     * The PFX is stored under this password, and a successful import types it into the password
     * dialog; any other password gives err.pfxpwd.
     */
    private static final String PFX_PWD = "pfx-pass";
    /** An afternoon start of validity, so that a 12-hour clock would show. */
    private static final GregorianCalendar VALID_FROM = new GregorianCalendar(2026, 0, 1, 15, 30, 45);

    /**
     * A class rule so the folder lives as long as the files made once in makeFiles; it also holds
     * the export output and the register store.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static X509Certificate cer, p7b, pfx;
    private static File cerFile, p7bFile, pfxFile;


    /** Three certificates, each with a key pair of its own: a CER, a P7B and a PFX with its key. */
    @BeforeClass
    public static void makeFiles() throws Exception {
        // Only this pair is kept, because its private key goes into the PKCS#12 store with the
        // certificate.
        KeyPair pfxKeys = keys();
        cer = cert("C=PT, O=Test, CN=Cer Holder", keys());
        p7b = cert("C=PT, O=Test, CN=P7b Holder", keys());
        pfx = cert("C=CN, O=Test, CN=Pfx Holder", pfxKeys);
        cerFile = write("holder.cer", cer.getEncoded());
        // The P7B is a PKCS#7 encoded certificate path of one certificate.
        p7bFile = write("holder.p7b", CertificateFactory.getInstance("X.509")
                .generateCertPath(Arrays.asList(p7b)).getEncoded("PKCS7"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        // One key entry with a chain of one certificate; the key and the store share PFX_PWD.
        ks.setKeyEntry("holder", pfxKeys.getPrivate(), PFX_PWD.toCharArray(), new Certificate[] { pfx });
        pfxFile = tmp.newFile("holder.pfx");
        try (FileOutputStream out = new FileOutputStream(pfxFile)) {
            ks.store(out, PFX_PWD.toCharArray());
        }
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        return kpg.generateKeyPair();
    }

    /**
     * Issuer and subject are the same name, and the pair's private key signs; validity starts at
     * VALID_FROM.
     */
    @SuppressWarnings("deprecation")
    private static X509Certificate cert(String dn, KeyPair kp) throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        gen.setIssuerDN(new X500Principal(dn));
        gen.setSubjectDN(new X500Principal(dn));
        gen.setNotBefore(VALID_FROM.getTime());
        gen.setNotAfter(new GregorianCalendar(2099, 0, 1).getTime());
        gen.setPublicKey(kp.getPublic());
        gen.setSignatureAlgorithm("SHA1WithRSA");
        return gen.generate(kp.getPrivate());
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The window on a fresh token, the token row clicked and the user logged in. */
    @Before
    public void login() throws Exception {
        click(1, MouseEvent.BUTTON1);
        // doLogin(true) is the user login; the PIN is typed into its dialog, and the one message
        // shown must be the success one.
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.doLogin(true), Dialogs.fill(SoftHsmToken.USER_PIN));
        assertEquals(Arrays.asList(rm.getString("msg.usrlogin.ok")), msgs);
    }


    /** Token popup > Import with the file chosen, then the further steps (a PFX's password). */
    @SafeVarargs
    private final List<String> importFile(File f, Consumer<JDialog>... more) throws Exception {
        // The file chooser always comes first, then any further dialogs in the order given.
        List<Consumer<JDialog>> steps = new ArrayList<Consumer<JDialog>>();
        steps.add(Dialogs.choose(f));
        steps.addAll(Arrays.asList(more));
        // Java cannot create a generic array, hence the raw Consumer array and the unchecked
        // suppression.
        @SuppressWarnings("unchecked")
        Consumer<JDialog>[] all = steps.toArray(new Consumer[0]);
        return Dialogs.run(() -> ws.m_mainTree.ImportCertMenuItem_mousePressed(null), all);
    }

    private List<String> importAll(File... files) throws Exception {
        List<String> msgs = new ArrayList<String>();
        // Only the PFX, matched by identity with pfxFile, gets the password step.
        for (File f : files)
            msgs.addAll(f == pfxFile ? importFile(f, Dialogs.fill(PFX_PWD)) : importFile(f));
        return msgs;
    }

    /** Handles of the token's objects of the class, with the ID when id is not null. */
    private long[] find(long cls, byte[] id) throws Exception {
        PKCS11Implementation p11 = ws.m_p11module.getP11Instance();
        long s = token().getP11Session().getSessionHandle();
        p11.C_FindObjectsInit(s, id == null ? new CK_ATTRIBUTE[] { attr(CKA_CLASS, cls) }
                : new CK_ATTRIBUTE[] { attr(CKA_CLASS, cls), attr(CKA_ID, id) });
        long[] found = p11.C_FindObjects(s, 20);
        p11.C_FindObjectsFinal(s);
        return found;
    }

    /**
     * The null value makes the module fill in the attribute; the cast holds for byte-valued types
     * such as CKA_VALUE.
     */
    private byte[] read(long handle, long type) throws Exception {
        CK_ATTRIBUTE[] t = { attr(type, null) };
        ws.m_p11module.getP11Instance().C_GetAttributeValue(token().getP11Session().getSessionHandle(), handle, t);
        return (byte[]) t[0].pValue;
    }

    /** The DER values of the certificates on the token, as hex, sorted. */
    private List<String> certsOnToken() throws Exception {
        List<String> values = new ArrayList<String>();
        for (long h : find(CKO_CERTIFICATE, null))
            values.add(Function.ByteArraryToHEX(read(h, CKA_VALUE)));
        Collections.sort(values);
        return values;
    }

    private static List<String> hex(X509Certificate... certs) throws Exception {
        List<String> values = new ArrayList<String>();
        for (X509Certificate c : certs)
            values.add(Function.ByteArraryToHEX(c.getEncoded()));
        Collections.sort(values);
        return values;
    }

    private static CK_ATTRIBUTE attr(long type, Object value) {
        CK_ATTRIBUTE a = new CK_ATTRIBUTE();
        a.type = type;
        a.pValue = value;
        return a;
    }

    /** The certificate tree's top rows, each with its children, e.g. "Other Certificates[Cer Holder]". */
    private List<String> tree() {
        TreeModel m = ws.m_mainTree.m_certTree.getModel();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < m.getChildCount(m.getRoot()); i++) {
            Object top = m.getChild(m.getRoot(), i);
            List<String> kids = new ArrayList<String>();
            for (int j = 0; j < m.getChildCount(top); j++)
                kids.add(m.getChild(top, j).toString());
            rows.add(top + kids.toString());
        }
        Collections.sort(rows);
        return rows;
    }

    /** Presses the certificate tree's row that shows the text, with the button. */
    private void pressCert(final String text, final int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            CertificateTree t = ws.m_mainTree.m_certTree;
            // getRowCount is read on every pass, so rows uncovered by an expansion are expanded
            // too.
            for (int i = 0; i < t.getRowCount(); i++)
                t.expandRow(i);
            for (int i = 0; i < t.getRowCount(); i++)
                if (t.getPathForRow(i).getLastPathComponent().toString().equals(text)) {
                    Rectangle r = t.getRowBounds(i);
                    // The press lands 5 pixels inside the row; the popup-trigger flag is true only
                    // for button 3, so a right press opens x509PopupMenu, which is then hidden.
                    t.this_mousePressed(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5,
                            1, button == MouseEvent.BUTTON3, button));
                    t.x509PopupMenu.setVisible(false);
                    return;
                }
            throw new AssertionError("no row " + text + " in " + tree());
        });
    }

    @Test
    public void importsCerP7bAndPfxWithItsKeys() throws Exception {
        // One success message for each of the three files.
        assertEquals(Collections.nCopies(3, rm.getString("msg.importcert.ok")), importAll(cerFile, p7bFile, pfxFile));
        assertEquals(hex(cer, p7b, pfx), certsOnToken());
        // After an import the certificate pane shows the certificate tree.
        assertTrue(MainWindowTest.shown(ws.CertTreeScrollPane) == ws.m_mainTree.m_certTree);
        // The PFX's objects carry the SHA-1 of its encoded public key as their ID, so all three
        // are found under it.
        byte[] id = MessageDigest.getInstance("SHA-1").digest(pfx.getPublicKey().getEncoded());
        long[] pfxCert = find(CKO_CERTIFICATE, id);
        assertEquals(1, pfxCert.length);
        assertArrayEquals(pfx.getEncoded(), read(pfxCert[0], CKA_VALUE));
        assertEquals(1, find(CKO_PRIVATE_KEY, id).length);
        assertEquals(1, find(CKO_PUBLIC_KEY, id).length);
        // Only the PFX brings keys, so the token holds exactly one of each.
        assertEquals(1, find(CKO_PRIVATE_KEY, null).length);
        assertEquals(1, find(CKO_PUBLIC_KEY, null).length);
    }

    /** The same certificate again, a wrong PFX password and an unreadable file: a message each, nothing written. */
    @Test
    public void refusesADuplicateAWrongPasswordAndAnUnreadableFile() throws Exception {
        importAll(cerFile);
        assertEquals(Arrays.asList(rm.getString("err.certexist")), importFile(cerFile));
        assertEquals(Arrays.asList(rm.getString("err.pfxpwd")), importFile(pfxFile, Dialogs.fill("wrong")));
        assertEquals(Arrays.asList(rm.getString("err.readcert")), importFile(write("broken.cer", new byte[] { 1, 2, 3 })));
        // After the three refusals only the first CER is on the token, and no key was written.
        assertEquals(hex(cer), certsOnToken());
        assertEquals(0, find(CKO_PRIVATE_KEY, null).length + find(CKO_PUBLIC_KEY, null).length);
    }

    /** A token right-clicked after another was clicked gets its own certificates: the other's do not refuse an import. */
    @Test
    public void importOnATokenRightClickedAfterAnother() throws Exception {
        importAll(cerFile);
        SoftHsmToken.add("Second");
        // The added token shows only after the window's update handler reloads the slot tree.
        SwingUtilities.invokeAndWait(() -> ws.updateMenuItem_mousePressed(null));
        // The two tokens' rows may come in either order, so the row with LABEL is found and 3 -
        // first is the other one.
        int first = SoftHsmToken.LABEL.equals(ws.m_mainTree.getPathForRow(1).getLastPathComponent().toString()) ? 1 : 2;
        click(first, MouseEvent.BUTTON1);
        click(3 - first, MouseEvent.BUTTON3);
        SwingUtilities.invokeAndWait(() -> ws.m_mainTree.tokenPopupMenu.setVisible(false));
        // The login goes to the right-clicked token, not to the one clicked first.
        assertEquals(Arrays.asList(rm.getString("msg.usrlogin.ok")),
                Dialogs.run(() -> ws.m_mainTree.UserLoginMenuItem_mousePressed(null), Dialogs.fill(SoftHsmToken.USER_PIN)));
        assertEquals(Arrays.asList(rm.getString("msg.importcert.ok")), importFile(cerFile));
        // The first token already holds this certificate, yet the import on the second token
        // succeeds and the tree shows only the second token's certificate.
        assertEquals(Arrays.asList(rm.getString("label.other") + "[Cer Holder]"), tree());
    }

    /** Logged in, a certificate with its key stands in the personal folder, one without in the other. */
    @Test
    public void foldersAfterLoginAndAFlatListLoggedOut() throws Exception {
        importAll(cerFile, pfxFile);
        // Logged in, the PFX certificate, which has its key, sits in the personal folder, and the
        // CER in the other folder.
        assertEquals(Arrays.asList(rm.getString("label.other") + "[Cer Holder]",
                rm.getString("label.certicate") + "[Pfx Holder]"), tree());
        token().getP11Session().logout();
        click(1, MouseEvent.BUTTON1);
        // After logout and a new click on the token, the tree lists the certificates flat, with no
        // folders.
        assertEquals(Arrays.asList("Cer Holder[]", "Pfx Holder[]"), tree());
    }

    /** A click on a certificate fills the information pane; a click on a row fills the details pane. */
    @Test
    public void viewShowsTheFieldsAndTheSubjectByAttribute() throws Exception {
        importAll(pfxFile);
        pressCert("Pfx Holder", MouseEvent.BUTTON1);
        X509Table xt = (X509Table) MainWindowTest.shown(ws.subScrollPane1);
        // The table has ten fields; row 0 is the version, row 4 the subject, row 5 the start of
        // validity and row 8 the SHA-1 hex of the DER bytes.
        assertEquals(10, xt.getRowCount());
        assertEquals("v3", xt.getValueAt(0, 1));
        assertEquals(Function.ByteArraryToHEX(MessageDigest.getInstance("SHA-1").digest(pfx.getEncoded())),
                xt.getValueAt(8, 1));
        assertEquals(rm.getString("field.subject"), xt.getValueAt(4, 0));
        // The hour of VALID_FROM is in the afternoon, so this only matches a 24-hour format.
        assertEquals("2026-01-01 15:30:45", xt.getValueAt(5, 1));
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = xt.getCellRect(4, 1, true);
            // A click in the subject's value cell fills the details area with one "name = value"
            // line per part, CN first, names padded to equal width as in "O  = Test".
            xt.this_mouseClicked(new MouseEvent(xt, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
        });
        String details = ((JTextArea) MainWindowTest.shown(ws.subScrollPane2)).getText();
        assertTrue(details, details.startsWith("CN = Pfx Holder\n"));
        assertTrue(details, details.contains("\nO  = Test\n") && details.contains("\nC  = CN\n"));
        // a language switch relabels the columns and keeps the fields under them
        SwingUtilities.invokeAndWait(() -> ws.zhMenuItem_mousePressed(null));
        assertEquals(rm.getString("field.value"), xt.getColumnModel().getColumn(1).getHeaderValue());
        assertEquals("v3", xt.getValueAt(0, 1));
    }

    /** Export from the certificate popup writes the certificate's DER bytes to the path given. */
    @Test
    public void exportWritesTheDerBytes() throws Exception {
        importAll(cerFile);
        // A right press on the certificate opens its popup, which must hold both export and
        // register.
        pressCert("Cer Holder", MouseEvent.BUTTON3);
        CertificateTree t = ws.m_mainTree.m_certTree;
        assertTrue(t.x509PopupMenu.getComponentIndex(t.exportMenuItem) >= 0
                && t.x509PopupMenu.getComponentIndex(t.registerMenuItem) >= 0);
        File out = new File(tmp.getRoot(), "exported.cer");
        // The path is typed into the save dialog; the file then holds exactly the certificate's
        // DER bytes.
        List<String> msgs = Dialogs.run(() -> t.exportMenuItem_mousePressed(null), Dialogs.fill(out.getPath()));
        assertEquals(Arrays.asList(rm.getString("msg.exportcert.ok")), msgs);
        assertArrayEquals(cer.getEncoded(), Files.readAllBytes(out.toPath()));
    }

    /** Delete destroys the certificate and its keys; the tree reloads without it. */
    @Test
    public void deleteDestroysTheCertificateAndItsKeys() throws Exception {
        importAll(cerFile, pfxFile);
        pressCert("Pfx Holder", MouseEvent.BUTTON3);
        CertificateTree t = ws.m_mainTree.m_certTree;
        // Delete asks for no input, so no dialog steps are given.
        List<String> msgs = Dialogs.run(() -> t.delX509MenuItem_mousePressed(null));
        assertEquals(Arrays.asList(rm.getString("msg.delcert.ok")), msgs);
        // The PFX certificate goes together with its keys; the CER stays and the reloaded tree
        // shows only it.
        assertEquals(hex(cer), certsOnToken());
        assertEquals(0, find(CKO_PRIVATE_KEY, null).length + find(CKO_PUBLIC_KEY, null).length);
        assertEquals(Arrays.asList(rm.getString("label.other") + "[Cer Holder]"), tree());
    }

    /** Register writes the certificate into the store's folder; where no folder can be, it shows the error. */
    @Test
    public void registerWritesTheCertificateIntoTheStoreOrShowsTheError() throws Exception {
        importAll(cerFile);
        pressCert("Cer Holder", MouseEvent.BUTTON3);
        CertificateTree t = ws.m_mainTree.m_certTree;
        File store = new File(tmp.getRoot(), "store");
        try {
            // certstore.dir points register at a folder that does not exist yet; it is created and
            // gets one file with the DER bytes.
            System.setProperty("certstore.dir", store.getPath());
            assertEquals(Arrays.asList(rm.getString("msg.registercert.ok")),
                    Dialogs.run(() -> t.registerMenuItem_mousePressed(null)));
            File[] files = store.listFiles();
            assertEquals(1, files.length);
            assertArrayEquals(cer.getEncoded(), Files.readAllBytes(files[0].toPath()));
            // Pointing the property at an existing file leaves no place for a folder, so register
            // shows err.registercert.
            System.setProperty("certstore.dir", cerFile.getPath());
            assertEquals(Arrays.asList(rm.getString("err.registercert")),
                    Dialogs.run(() -> t.registerMenuItem_mousePressed(null)));
        } finally {
            // Cleared in finally, so later tests do not inherit the store path.
            System.clearProperty("certstore.dir");
        }
    }
}
