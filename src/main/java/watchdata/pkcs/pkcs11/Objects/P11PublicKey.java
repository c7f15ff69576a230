/*
 * Holds one public key's handle and CKA_ID; P11Session.readObject builds it, and the empty form is
 * a search template.
 */
package watchdata.pkcs.pkcs11.Objects;

/**
 * A public key object (CKO_PUBLIC_KEY).
 */
public class P11PublicKey extends P11Object {
	protected ByteArrayAttribute m_id;

	public P11PublicKey() {
	}

	public P11PublicKey(long handle, byte[] id) {
		super(handle);
		m_id = new ByteArrayAttribute(id);
	}

	public ByteArrayAttribute getId() {
		return m_id;
	}
}
