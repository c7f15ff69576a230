/*
 * Holds one certificate entry for the tree as an ObjectNode of type X509_CERT. The entry is either
 * a JCA X509Certificate read from binary data, or a PKCS#11 certificate object that may come with
 * its private key, public key, UUID or PFX flag. Each constructor fills a different subset of
 * fields and leaves the rest null or at their defaults, so callers must check IsBinDataCert to
 * know which getter returns the certificate.
 */
package watchdata.watchsafe;

import java.security.cert.X509Certificate;
import java.util.UUID;

import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.P11PublicKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;

public class X509Node extends ObjectNode 
{
	protected X509PublicKeyCertificate m_x509cert = null; 
	/**
	 * Set only by the X509Certificate constructor; null for every PKCS#11 entry.
	 */
	private X509Certificate m_x509certex = null;// using x509 byte data 
	protected P11PrivateKey m_privkey = null;
	protected P11PublicKey m_pubkey = null;
	/**
	 * Set only by the constructor that takes a UUID; every other constructor leaves it null.
	 */
	private UUID m_uuid = null;//cert and key pair uuid 
	/**
	 * Set only by the binary-data constructor, which takes the UUID already as a string.
	 */
	private String m_strUUID;//cert uuid as string 
	/**
	 * True only for nodes built from a JCA X509Certificate, where getX509Certificate holds the
	 * data and getX509PublicKeyCertificate returns null.
	 */
	private boolean m_bIsImportCertBinData = false;
	/**
	 * Defaults to true; only the constructor with a bispfx argument can change it.
	 */
	private boolean m_bIsPfx = true;
	
	public boolean IsBinDataCert()
	{
		return m_bIsImportCertBinData;
	}
	
	public boolean IsPfx()
	{
		return m_bIsPfx;
	}
	
	/**
	 * The private key argument is not stored, so getPrivateKey returns null for these nodes.
	 */
	public X509Node(X509Certificate x509cert,P11PrivateKey privKey,String strUUID,String strCN)
	{
		super(strCN,ObjectName.X509_CERT);		
		m_privkey = null;
		m_pubkey = null;
		m_x509certex = x509cert;
		m_uuid = null;
		m_strUUID = strUUID;
		m_bIsImportCertBinData = true;
	}
	
	public X509Node(X509PublicKeyCertificate x509cert,P11PrivateKey privKey,UUID uuid,String strCN_OtherName)
	{
		// The display name is "unknow" when the token object has no label; otherwise it is
		// strCN_OtherName, even if that is null.
		super(x509cert.getLabel()==null?"unknow":strCN_OtherName, ObjectName.X509_CERT);		
		m_privkey = privKey;
		m_pubkey = null;
		m_x509cert = x509cert;
		m_uuid = uuid;
	}
	
	public X509Node(X509PublicKeyCertificate x509cert,P11PrivateKey privKey,boolean bispfx,String strCN_OtherName)
	{
		super(x509cert.getLabel()==null?"unknow":strCN_OtherName,ObjectName.X509_CERT);
		// With a null key the field keeps its initial null, which gives the same result as
		// assigning it.
		if (privKey!=null)
		{
			m_privkey = privKey;
		}
		m_bIsPfx = bispfx;
		m_pubkey = null;
		m_x509cert = x509cert;

	}
	
	public X509Node(X509PublicKeyCertificate x509cert,P11PrivateKey privKey,P11PublicKey pubkey,String strCN_OtherName)
	{
		super(x509cert.getLabel()==null?"unknow":strCN_OtherName,ObjectName.X509_CERT);		
		m_privkey = privKey;
		m_pubkey = pubkey;
		m_x509cert = x509cert;
	}
	
	public X509PublicKeyCertificate getX509PublicKeyCertificate() 
	{
		return m_x509cert;
	}
	
	public X509Certificate getX509Certificate() 
	{
		return m_x509certex;
	}

	public P11PrivateKey getPrivateKey() 
	{
		return m_privkey;
	}

	public P11PublicKey getPublicKey() 
	{
		return m_pubkey;
	}
	
	public UUID getCertUUID()
	{
		return  m_uuid;
	}
	
	public String getCertUUIDToString()
	{
		return  m_strUUID;
	}
}
