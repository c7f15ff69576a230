package watchdata.pkcs.pkcs11.wrapper;

/**
 * A PKCS#11 call that returned anything but CKR_OK; the code is the CK_RV of the call.
 */
public class PKCS11Exception extends TokenException {
	protected long m_errorCode;

	public PKCS11Exception(long errorCode) {
		super("CKR 0x" + Long.toHexString(errorCode).toUpperCase());
		m_errorCode = errorCode;
	}

	public long getErrorCode() {
		return m_errorCode;
	}
}
