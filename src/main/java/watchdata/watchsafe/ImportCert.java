package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.ResourceManager;
import com.garbebex.util.CertUtil;
import com.garbebex.util.FileType;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.bouncycastle.asn1.DERInteger;
import org.xipki.pkcs11.wrapper.PKCS11Constants;

import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;

/**
 * Imports a certificate from a PFX/P12, CER/CRT or P7B file onto a token: the X.509 certificate
 * object and, for a PFX, its RSA private and public keys under the same CKA_ID.
 */
public class ImportCert
{
	private WatchSAFE m_WatchSAFE = null;

	/**
	 * The certificates already on the token, as CertificateTree.GetVX509() holds them.
	 */
	private Vector m_certsOnToken = null;

	private ResourceManager rm = ResourceManager.getInstance();

	/**
	 * The two counts are the caller's tally of certsOnToken; the duplicate check reads the vector
	 * itself, so they are not kept.
	 */
	public ImportCert(WatchSAFE ws, int publicCertCount, int certCount, Vector certsOnToken)
	{
		m_WatchSAFE = ws;
		m_certsOnToken = certsOnToken;
	}

	/**
	 * Asks for the file (and a PFX's password), reads it and writes its objects through the token's
	 * session. Returns true only when every object was written; a cancelled choice returns false
	 * without a message.
	 */
	public boolean DownloadCert(P11Token p11token)
	{
		String title = rm.getString("menu.import");

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setFileFilter(new FileNameExtensionFilter(rm.getString("label.certfile"),
				"pfx", "p12", "cer", "crt", "p7b"));
		if (chooser.showOpenDialog(m_WatchSAFE) != JFileChooser.APPROVE_OPTION)
			return false;

		String path = chooser.getSelectedFile().getPath();
		String name = path.toLowerCase();

		// the extension gives the type; anything else is read as a CER
		FileType type = FileType.CER;
		String password = null;
		if (name.endsWith(".pfx") || name.endsWith(".p12"))
		{
			type = FileType.PFX;
			GetPwd gp = new GetPwd(m_WatchSAFE, rm.getString("title.pfxpwd"), rm.getString("label.pfxpwd"));
			password = gp.getPassword();
			if (password == null)
				return false;
		}
		else if (name.endsWith(".p7b"))
		{
			type = FileType.P7B;
		}

		X509Certificate cert = null;
		RSAPrivateCrtKey key = null;
		byte[] value = null;
		try
		{
			CertUtil cu = new CertUtil(path, type, password);
			// A PFX that fails to load (mostly a wrong password) only clears IsOK.
			if (!cu.IsOK())
			{
				JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("err.pfxpwd"), title, JOptionPane.ERROR_MESSAGE);
				return false;
			}
			cert = cu.getX509Certificate();
			if (cert != null)
				value = cert.getEncoded();
			// a key that is not RSA fails here too
			if (type == FileType.PFX)
				key = (RSAPrivateCrtKey) cu.getPrivateKey();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			cert = null;
		}

		if (cert == null)
		{
			JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("err.readcert"), title, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// refuse a certificate whose bytes are already on the token
		if (m_certsOnToken != null)
		{
			for (int i = 0; i < m_certsOnToken.size(); i++)
			{
				if ((m_certsOnToken.get(i) instanceof X509PublicKeyCertificate)
						&& Arrays.equals(((X509PublicKeyCertificate) m_certsOnToken.get(i)).getValue().getByteArrayValue(), value))
				{
					JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("err.certexist"), title, JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		try
		{
			P11Session session = p11token.getP11Session();
			// The ID pairs the keys with the certificate: SHA-1 of the encoded public key.
			byte[] id = MessageDigest.getInstance("SHA-1").digest(cert.getPublicKey().getEncoded());
			char[] label = cert.getSubjectX500Principal().getName().toCharArray();

			// The certificate first: if a key fails after it, the certificate shows and can be deleted.
			session.createObject(new CK_ATTRIBUTE[] {
					attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
					attribute(PKCS11Constants.CKA_CERTIFICATE_TYPE, PKCS11Constants.CKC_X_509),
					attribute(PKCS11Constants.CKA_TOKEN, Boolean.TRUE),
					attribute(PKCS11Constants.CKA_PRIVATE, Boolean.FALSE),
					attribute(PKCS11Constants.CKA_LABEL, label),
					attribute(PKCS11Constants.CKA_ID, id),
					attribute(PKCS11Constants.CKA_SUBJECT, cert.getSubjectX500Principal().getEncoded()),
					attribute(PKCS11Constants.CKA_ISSUER, cert.getIssuerX500Principal().getEncoded()),
					attribute(PKCS11Constants.CKA_SERIAL_NUMBER, new DERInteger(cert.getSerialNumber()).getEncoded()),
					attribute(PKCS11Constants.CKA_VALUE, value)});

			if (key != null)
			{
				session.createObject(new CK_ATTRIBUTE[] {
						attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PRIVATE_KEY),
						attribute(PKCS11Constants.CKA_KEY_TYPE, PKCS11Constants.CKK_RSA),
						attribute(PKCS11Constants.CKA_TOKEN, Boolean.TRUE),
						attribute(PKCS11Constants.CKA_PRIVATE, Boolean.TRUE),
						attribute(PKCS11Constants.CKA_SENSITIVE, Boolean.TRUE),
						attribute(PKCS11Constants.CKA_LABEL, label),
						attribute(PKCS11Constants.CKA_ID, id),
						attribute(PKCS11Constants.CKA_MODULUS, unsigned(key.getModulus())),
						attribute(PKCS11Constants.CKA_PUBLIC_EXPONENT, unsigned(key.getPublicExponent())),
						attribute(PKCS11Constants.CKA_PRIVATE_EXPONENT, unsigned(key.getPrivateExponent())),
						attribute(PKCS11Constants.CKA_PRIME_1, unsigned(key.getPrimeP())),
						attribute(PKCS11Constants.CKA_PRIME_2, unsigned(key.getPrimeQ())),
						attribute(PKCS11Constants.CKA_EXPONENT_1, unsigned(key.getPrimeExponentP())),
						attribute(PKCS11Constants.CKA_EXPONENT_2, unsigned(key.getPrimeExponentQ())),
						attribute(PKCS11Constants.CKA_COEFFICIENT, unsigned(key.getCrtCoefficient()))});

				session.createObject(new CK_ATTRIBUTE[] {
						attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PUBLIC_KEY),
						attribute(PKCS11Constants.CKA_KEY_TYPE, PKCS11Constants.CKK_RSA),
						attribute(PKCS11Constants.CKA_TOKEN, Boolean.TRUE),
						attribute(PKCS11Constants.CKA_PRIVATE, Boolean.FALSE),
						attribute(PKCS11Constants.CKA_LABEL, label),
						attribute(PKCS11Constants.CKA_ID, id),
						attribute(PKCS11Constants.CKA_MODULUS, unsigned(key.getModulus())),
						attribute(PKCS11Constants.CKA_PUBLIC_EXPONENT, unsigned(key.getPublicExponent()))});
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("err.importcert"), title, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("msg.importcert.ok"), title, JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	private static CK_ATTRIBUTE attribute(long type, Object value)
	{
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		attr.type = type;
		attr.pValue = value;
		return attr;
	}

	/**
	 * PKCS#11 big integers are unsigned big-endian: drop the sign byte BigInteger may add.
	 */
	private static byte[] unsigned(BigInteger n)
	{
		byte[] b = n.toByteArray();
		if (b.length > 1 && b[0] == 0)
			return Arrays.copyOfRange(b, 1, b.length);
		return b;
	}
}
