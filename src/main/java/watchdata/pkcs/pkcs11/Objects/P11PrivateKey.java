/*
 * Holds one private key's handle and CKA_ID; P11Session.readObject builds it, and the empty form
 * is a search template.
 */
package watchdata.pkcs.pkcs11.Objects;

/**
 * A private key object (CKO_PRIVATE_KEY).
 */
public class P11PrivateKey extends P11Object {
	protected ByteArrayAttribute m_id;

	public P11PrivateKey() {
	}

	public P11PrivateKey(long handle, byte[] id) {
		super(handle);
		m_id = new ByteArrayAttribute(id);
	}

	public ByteArrayAttribute getId() {
		return m_id;
	}
}
