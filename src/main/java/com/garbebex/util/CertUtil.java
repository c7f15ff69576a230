/*
 * Loads X.509 certificates and keys from a PKCS#12 (PFX) keystore, a single-certificate CER file
 * or a P7B bundle. The FileType given to the constructor chooses the reader. A PFX keystore is
 * opened in the constructor, while CER and P7B files are read only when getX509Certificate runs.
 * For PFX and P7B the certificates are re-parsed as X.509 and ordered from end entity to
 * self-signed root, and the first is kept in x509Cert, which getPublicKey reuses. Keystore-load
 * and private-key failures clear bok, which IsOK reports.
 */
package com.garbebex.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public class CertUtil {
	private static final String X509_CERT_TYPE = "X.509";

	private KeyStore keyStore = null;
	
	private PrivateKey privateKey = null;
	
	private PublicKey publicKey = null;
	
	private X509Certificate x509Cert = null;
	
	private X509Certificate[] x509CertChain = null;
	
	private String file = null;
	
	private String password = null;
	
	private FileType fileType = null;
	
	/**
	 * Starts true and is only ever set to false, by a keystore-load or private-key failure;
	 * nothing sets it back.
	 */
	private boolean bok = true;
	
	public boolean IsOK()
	{
	  return bok;	
	}
	
	public CertUtil() // 空构造函数
	{
		
	}
	
	/**
	 * Also stores the parsed certificate in x509Cert, so a later getPublicKey returns its key
	 * without reading any file.
	 */
	public X509Certificate getCertFromByte(byte[] bcertdata) throws CertificateException 
	{
		InputStream ns = new ByteArrayInputStream(bcertdata);	
		CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);
		x509Cert = (X509Certificate) cf.generateCertificate(ns);
		return x509Cert;

	}
	
	public CertUtil(String file, FileType fileType, String password) throws Exception {
		this.file = file;
		this.password = password;
		this.fileType = fileType;
		// Only PFX touches the file here; CER and P7B files are read on demand by
		// getX509Certificate.
		if (fileType == FileType.PFX) {
			keyStore = getKeyStore(file, password);
		}
	}

	public PrivateKey getPrivateKey() throws Exception {
		if (fileType != FileType.PFX) {
			throw new Exception("Not PFX file");
		}

		try {
			if (keyStore != null) {
				// Takes the first alias the keystore lists and opens that entry with the keystore
				// password; if that entry holds no private key, the cast fails and the catch below
				// handles it.
				KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyStore.aliases().nextElement(),
						new KeyStore.PasswordProtection(password.toCharArray()));
				privateKey = privateKeyEntry.getPrivateKey();
			} else {
				privateKey = null;
			}
			return privateKey;
		} catch (Exception e) {
			privateKey = null;
			bok = false;
			
			throw e;
		}
	}

	/**
	 * Filled only by the P7B path of getX509Certificate; otherwise null.
	 */
	public X509Certificate[] getX509CertificateChain() {
		return x509CertChain;
	}

	public X509Certificate getX509Certificate() throws Exception {
		X509Certificate x509Certs[] = null;

		if (fileType == FileType.PFX) {
			if(keyStore==null)
			{
				// getKeyStore assigns the keyStore field itself, so its return value is not needed
				// here.
				getKeyStore(file, password);				
			}
			
			try {
				Certificate certs[] = keyStore.getCertificateChain(keyStore.aliases().nextElement());
				x509Certs = convertCertificates(certs);

				if (x509Certs == null || x509Certs.length < 1)
					return null;

				// After ordering, index 0 is the end-entity certificate, as in leaf, intermediate,
				// root.
				x509Certs = orderX509CertChain(x509Certs);
				x509Cert = x509Certs[0];
			} catch (Exception e) {
				x509Cert = null;
				throw e;
			}
		} else if (fileType == FileType.CER) {
			return getX509CertificateFromCer();
		} else if (fileType == FileType.P7B) {
			return getX509CertificateFromP7B();
		} else {
			x509Cert = null;
		}
		return x509Cert;
	}

	public PublicKey getPublicKey() {
		// Any exception, including the null pointer from a null certificate, leaves publicKey null
		// instead of propagating.
		if (x509Cert == null) {
			try {
				x509Cert = getX509Certificate();
				publicKey = x509Cert.getPublicKey();
			} catch (Exception e) {
				publicKey = null;
			}
		} else {
			publicKey = x509Cert.getPublicKey();
		}

		return publicKey;
	}

	private KeyStore getKeyStore(String pfxFile, String password) throws Exception {
		try {
			File fPkcs12 = null;
			if (pfxFile == null || pfxFile.trim().equals("")) {
				fPkcs12 = null;
			} else {
				fPkcs12 = new File(pfxFile);
			}

			FileInputStream fis = new FileInputStream(fPkcs12);

			// get keyStore Instance by Type
			keyStore = KeyStore.getInstance("PKCS12");

			// load keyStore
			try {
				// A load failure such as a wrong password is printed and recorded in bok rather
				// than thrown, so the caller still receives the store, unloaded.
				keyStore.load(fis, password.toCharArray());
			} catch (Exception e) {
				bok = false;
				e.printStackTrace();
			}
			fis.close();

			return keyStore;

		} catch (Exception e) {
			bok = false;
			
			throw e;

		}
	}

	private X509Certificate getX509CertificateFromCer() throws IOException, CertificateException {
		// closed after the read, and on a parse error too
		try (FileInputStream inputStream = new FileInputStream(file)) {
			// get X509 Certificate
			CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);
			x509Cert = (X509Certificate) cf.generateCertificate(inputStream);

			return x509Cert;
		}
	}

	private X509Certificate getX509CertificateFromP7B() throws Exception {
		Certificate[] certs = null;

		try {
			certs = getCertsFromP7B(file);
			if (certs == null) {
				x509Cert = null;
				return null;
			}

			// The raw chain keeps the file's order; only the returned certificate comes from the
			// re-parsed, ordered copy.
			x509CertChain = new X509Certificate[certs.length];

			for (int i = 0; i < certs.length; i++)
				x509CertChain[i] = (X509Certificate) certs[i];

			X509Certificate[] x509Certs = convertCertificates(certs);

			if (x509Certs == null || x509Certs.length < 1)
				return null;

			x509Certs = orderX509CertChain(x509Certs);
			x509Cert = x509Certs[0];

			return x509Cert;
		} catch (Exception e) {
			x509Cert = null;
			throw e;
		}
	}

	private Certificate[] getCertsFromP7B(String fileName) throws Exception {
		FileInputStream fis = null;
		Collection<? extends Certificate> c = null;
		Certificate[] certs = null;

		try {
			fis = new FileInputStream(fileName);
			CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);

			c = cf.generateCertificates(fis);

			// An empty bundle yields null, which getX509CertificateFromP7B turns into a null
			// certificate.
			if (c.size() < 1)
				return null;

			Iterator<? extends Certificate> i = c.iterator();
			certs = new Certificate[c.size()];

			int index = 0;
			while (i.hasNext()) {
				Certificate cert = i.next();

				certs[index] = cert;

				index++;
			}

			return certs;

		} catch (Exception e) {
			throw e;
		} finally {
			if (fis != null)
				fis.close();
		}
	}

	/**
	 * Each self-signed certificate (issuer DN equal to subject DN) is appended first. The walk
	 * starts from the last one found, and each round appends the first certificate whose issuer DN
	 * is the current subject DN. For input [leaf A issued by B, B issued by R, self-signed R] the
	 * walk gives [R, B, A], reversed to [A, B, R]. Without a self-signed certificate the input
	 * comes back as is, and certificates the walk never reaches are left out.
	 */
	private X509Certificate[] orderX509CertChain(X509Certificate[] certs) {
		int iOrdered = 0;
		X509Certificate[] tmpCerts = certs.clone();
		X509Certificate[] orderedCerts = new X509Certificate[certs.length];
		X509Certificate issuerCert = null;
		boolean bFoundNext = false;

		for (X509Certificate aCert : tmpCerts) {
			if (aCert.getIssuerDN().equals(aCert.getSubjectDN())) {
				issuerCert = aCert;
				orderedCerts[iOrdered] = issuerCert;
				iOrdered++;
			}
		}

		if (issuerCert == null)
			return certs;

		do {
			bFoundNext = false;

			for (X509Certificate aCert : tmpCerts) {
				// The identity check keeps a self-signed certificate from matching itself.
				if (aCert.getIssuerDN().equals(issuerCert.getSubjectDN()) && aCert != issuerCert) {
					issuerCert = aCert;
					orderedCerts[iOrdered] = issuerCert;
					iOrdered++;
					bFoundNext = true;
					break;
				}
			}
		} while (bFoundNext);

		// Trims to the iOrdered entries actually filled; the loop below then reverses them.
		tmpCerts = new X509Certificate[iOrdered];

		System.arraycopy(orderedCerts, 0, tmpCerts, 0, iOrdered);

		orderedCerts = new X509Certificate[iOrdered];

		for (int iCnt = 0; iCnt < iOrdered; iCnt++) {
			orderedCerts[iCnt] = tmpCerts[tmpCerts.length - 1 - iCnt];
		}

		return orderedCerts;
	}

	private X509Certificate[] convertCertificates(Certificate[] certsIn) throws CertificateException {
		X509Certificate[] certsOut = new X509Certificate[certsIn.length];

		for (int iCnt = 0; iCnt < certsIn.length; iCnt++) {
			certsOut[iCnt] = convertCertificate(certsIn[iCnt]);
		}

		return certsOut;
	}

	private X509Certificate convertCertificate(Certificate certIn) throws CertificateException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);

			// Re-encoding and re-parsing gives an X509Certificate from the X.509 factory,
			// whichever provider produced the input.
			ByteArrayInputStream bais = new ByteArrayInputStream(certIn.getEncoded());

			return (X509Certificate) cf.generateCertificate(bais);
		} catch (CertificateException ex) {
			throw ex;
		}
	}

	
}
