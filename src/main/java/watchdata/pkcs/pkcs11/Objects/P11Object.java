package watchdata.pkcs.pkcs11.Objects;

/**
 * An object on the token. Made without a handle it serves as a search template of its class.
 */
public class P11Object {
	protected long m_handle = 0;

	public P11Object() {
	}

	public P11Object(long handle) {
		m_handle = handle;
	}

	public long getObjectHandle() {
		return m_handle;
	}
}
