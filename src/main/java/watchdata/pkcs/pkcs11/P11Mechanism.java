package watchdata.pkcs.pkcs11;

/**
 * A mechanism (CKM_ code) the token supports.
 */
public class P11Mechanism {
	protected long m_code;

	public P11Mechanism(long mechanismCode) {
		m_code = mechanismCode;
	}

	public long getMechanismCode() {
		return m_code;
	}
}
