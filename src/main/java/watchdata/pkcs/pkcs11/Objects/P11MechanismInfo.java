package watchdata.pkcs.pkcs11.Objects;

import watchdata.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO;

/**
 * What the token tells of one mechanism (key sizes and flags).
 */
public class P11MechanismInfo {
	protected CK_MECHANISM_INFO m_info;

	public P11MechanismInfo(CK_MECHANISM_INFO info) {
		m_info = info;
	}
}
