package watchdata.watchsafe;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;

/**
 * Reads display details of one certificate for the certificate tree.
 */
public class CertificateInfo
{
	private X509Certificate m_x509cert = null;

	public CertificateInfo(X509Certificate x509cert)
	{
		m_x509cert = x509cert;
	}

	/**
	 * The subject alternative names to stand right after the CN, e.g. " (a@b.org, www.b.org)".
	 * An otherName shows its text value; names without a text form are left out. It is "" when
	 * the certificate has no such name or the extension cannot be read.
	 */
	public String getSubjectAltName()
	{
		String strNames = "";
		Collection names = null;
		try
		{
			names = m_x509cert.getSubjectAlternativeNames();
		}
		catch (CertificateParsingException e)
		{
			e.printStackTrace();
		}
		if (names == null)
			return strNames;

		for (Iterator it = names.iterator(); it.hasNext();)
		{
			Object value = ((List)it.next()).get(1);
			if (value instanceof byte[])
				value = getOtherName((byte[])value);
			if (value == null)
				continue;
			if (strNames.length() > 0)
				strNames += ", ";
			strNames += value.toString();
		}
		if (strNames.length() > 0)
			strNames = " (" + strNames + ")";
		return strNames;
	}

	/**
	 * The text value of a DER encoded otherName (SEQUENCE { type-id, [0] value }), or null. The
	 * JDK hands the value over inside one more [0] tag, so every tag around it is taken off.
	 */
	private String getOtherName(byte[] encoded)
	{
		try
		{
			ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Object.fromByteArray(encoded));
			DERObject value = seq.getObjectAt(1).getDERObject();
			while (value instanceof ASN1TaggedObject)
				value = ((ASN1TaggedObject)value).getObject();
			if (value instanceof ASN1String)
				return ((ASN1String)value).getString();
		}
		catch (Exception e)
		{
			// not an otherName with a text value
		}
		return null;
	}
}
