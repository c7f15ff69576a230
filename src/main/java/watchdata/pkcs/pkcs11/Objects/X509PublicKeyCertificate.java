package watchdata.pkcs.pkcs11.Objects;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;

/**
 * An X.509 public key certificate object (CKO_CERTIFICATE of type CKC_X_509) with its ID, label and
 * DER value as read from the token.
 */
public class X509PublicKeyCertificate extends P11Certificate {
	protected ByteArrayAttribute m_id;
	protected String m_label;
	protected ByteArrayAttribute m_value;

	public X509PublicKeyCertificate(long handle, byte[] id, String label, byte[] value) {
		super(handle);
		m_id = new ByteArrayAttribute(id);
		m_label = label;
		m_value = new ByteArrayAttribute(value);
	}

	public ByteArrayAttribute getId() {
		return m_id;
	}

	/**
	 * The label, or null when the object has none.
	 */
	public String getLabel() {
		return m_label;
	}

	public ByteArrayAttribute getValue() {
		return m_value;
	}

	/**
	 * The certificate parsed from the value, or null when the value is no certificate.
	 */
	public X509Certificate GetX509Cert() {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(m_value.getByteArrayValue()));
		} catch (CertificateException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The first common name of the subject, or "" when the subject has none.
	 */
	public String getSubjectCN() {
		try {
			Vector cn = PrincipalUtil.getSubjectX509Principal(GetX509Cert()).getValues(X509Name.CN);
			return cn.isEmpty() ? "" : (String) cn.get(0);
		} catch (CertificateException e) {
			e.printStackTrace();
			return "";
		}
	}
}
