package watchdata.pkcs.pkcs11;

import watchdata.pkcs.pkcs11.wrapper.CK_SLOT_INFO;
import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;

public class P11Slot {
	// CKF_TOKEN_PRESENT of CK_SLOT_INFO.flags
	private static final long CKF_TOKEN_PRESENT = 0x1L;
	// CKF_TOKEN_INITIALIZED of CK_TOKEN_INFO.flags
	private static final long CKF_TOKEN_INITIALIZED = 0x400L;

	protected P11Module m_p11module = null;
	protected long m_slodid;
	protected P11Token m_p11token = null;

	public P11Slot(P11Module p11module, long slotID)
	{
		m_p11module = p11module;
		m_slodid = slotID;
	}

	public long getSlotID()
	{
		return m_slodid;
	}

	public P11Module getP11Module()
	{
		return m_p11module;
	}

	/**
	 * Read anew on every call; null when the module cannot tell.
	 */
	public CK_SLOT_INFO getSlotInfo()
	{
		try {
			return m_p11module.getP11Instance().C_GetSlotInfo(m_slodid);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isPresent()
	{
		CK_SLOT_INFO info = getSlotInfo();
		return (info != null) && ((info.flags & CKF_TOKEN_PRESENT) != 0);
	}

	/**
	 * The slot's one P11Token, made on the first call that finds an initialized token in the slot;
	 * null while the slot holds no token or an uninitialized one.
	 */
	public P11Token getP11Token()
	{
		if (m_p11token == null && isPresent())
		{
			try {
				CK_TOKEN_INFO info = m_p11module.getP11Instance().C_GetTokenInfo(m_slodid);
				if ((info.flags & CKF_TOKEN_INITIALIZED) != 0)
					m_p11token = new P11Token(this);
			} catch (PKCS11Exception e) {
				e.printStackTrace();
			}
		}
		return m_p11token;
	}

	/**
	 * Releases the token's session once the module is finalized; a second call finds it closed and
	 * does nothing. While the module lives the session stays open: the JVM also calls this through
	 * a slotNode that a tree rebuilt on the same module dropped, and closing the last session
	 * would log the token out.
	 */
	public void finalize()
	{
		PKCS11Implementation p11 = m_p11module.getP11Instance();
		if (m_p11token != null && m_p11token.getP11Session() != null
				&& (p11 == null || p11.isFinalized()))
			m_p11token.getP11Session().CloseSession();
	}
}
