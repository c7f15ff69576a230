package watchdata.pkcs.pkcs11;

import watchdata.pkcs.pkcs11.Objects.P11Certificate;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.P11PublicKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;

/**
 * A session on a token. Calls that return a code give the PKCS#11 result (0 = CKR_OK); a closed
 * session has the handle -1.
 */
public class P11Session {
	// Session flags of C_OpenSession
	private static final long CKF_RW_SESSION = 0x2L;
	private static final long CKF_SERIAL_SESSION = 0x4L;
	// User types of C_Login
	private static final long CKU_SO = 0L;
	private static final long CKU_USER = 1L;
	// Session states of CK_SESSION_INFO
	private static final long CKS_RO_USER_FUNCTIONS = 1L;
	private static final long CKS_RW_USER_FUNCTIONS = 3L;
	private static final long CKS_RW_SO_FUNCTIONS = 4L;
	// Attribute types, object classes and the certificate type
	private static final long CKA_CLASS = 0x0L;
	private static final long CKA_LABEL = 0x3L;
	private static final long CKA_VALUE = 0x11L;
	private static final long CKA_CERTIFICATE_TYPE = 0x80L;
	private static final long CKA_ID = 0x102L;
	private static final long CKO_CERTIFICATE = 1L;
	private static final long CKO_PUBLIC_KEY = 2L;
	private static final long CKO_PRIVATE_KEY = 3L;
	private static final long CKC_X_509 = 0L;

	// The module instance the session was opened on: after that instance is finalized the session
	// answers CKR_CRYPTOKI_NOT_INITIALIZED instead of calling a newer module.
	protected PKCS11Implementation m_p11;
	protected long m_hSession;

	private P11Session(PKCS11Implementation p11, long hSession)
	{
		m_p11 = p11;
		m_hSession = hSession;
	}

	/**
	 * Opens a session on the token's slot; app is passed to the module as the application pointer.
	 */
	public static P11Session OpenSession(P11Token p11token, boolean rw, boolean serial, Object app) throws PKCS11Exception
	{
		PKCS11Implementation p11 = p11token.getP11Module().getP11Instance();
		long flags = (rw ? CKF_RW_SESSION : 0L) | (serial ? CKF_SERIAL_SESSION : 0L);
		long hSession = p11.C_OpenSession(p11token.getP11Slot().getSlotID(), flags, app);
		return new P11Session(p11, hSession);
	}

	public long getSessionHandle()
	{
		return m_hSession;
	}

	/**
	 * True when the session was closed now; false when it was closed before or the module failed.
	 */
	public boolean CloseSession()
	{
		if (m_hSession == -1L)
			return false;
		long hSession = m_hSession;
		m_hSession = -1L;
		try {
			m_p11.C_CloseSession(hSession);
			return true;
		} catch (PKCS11Exception e) {
			return false;
		}
	}

	/**
	 * user true logs the user in, false the SO. Returns the result code.
	 */
	public long login(boolean user, char[] pin)
	{
		try {
			m_p11.C_Login(m_hSession, user ? CKU_USER : CKU_SO, pin);
			return 0L;
		} catch (PKCS11Exception e) {
			return e.getErrorCode();
		}
	}

	public boolean logout()
	{
		try {
			m_p11.C_Logout(m_hSession);
			return true;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Changes the PIN of whoever is logged in (the user PIN when nobody is). Returns the result code.
	 */
	public long setPin(char[] oldPin, char[] newPin)
	{
		try {
			m_p11.C_SetPIN(m_hSession, oldPin, newPin);
			return 0L;
		} catch (PKCS11Exception e) {
			return e.getErrorCode();
		}
	}

	/**
	 * Sets a new user PIN (C_InitPIN); needs an SO login.
	 */
	public boolean initpin(char[] pin)
	{
		try {
			m_p11.C_InitPIN(m_hSession, pin);
			return true;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The session state, or -1 when the module cannot tell.
	 */
	private long getState()
	{
		try {
			return m_p11.C_GetSessionInfo(m_hSession).state;
		} catch (PKCS11Exception e) {
			return -1L;
		}
	}

	public boolean isSoLogin()
	{
		return getState() == CKS_RW_SO_FUNCTIONS;
	}

	public boolean isUserLogin()
	{
		long state = getState();
		return state == CKS_RO_USER_FUNCTIONS || state == CKS_RW_USER_FUNCTIONS;
	}

	/**
	 * 0 when the SO is logged in, 1 the user, -1 nobody.
	 */
	public long whoLogin()
	{
		if (isSoLogin())
			return CKU_SO;
		if (isUserLogin())
			return CKU_USER;
		return -1L;
	}

	/**
	 * Starts a search for the objects of the template's class (certificate, public or private key).
	 */
	public boolean findObjectsInit(P11Object template)
	{
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1];
		attrs[0] = new CK_ATTRIBUTE();
		attrs[0].type = CKA_CLASS;
		if (template instanceof P11Certificate)
			attrs[0].pValue = Long.valueOf(CKO_CERTIFICATE);
		else if (template instanceof P11PublicKey)
			attrs[0].pValue = Long.valueOf(CKO_PUBLIC_KEY);
		else if (template instanceof P11PrivateKey)
			attrs[0].pValue = Long.valueOf(CKO_PRIVATE_KEY);
		try {
			m_p11.C_FindObjectsInit(m_hSession, attrs);
			return true;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Up to max further objects of the search; empty at its end or on failure.
	 */
	public P11Object[] findObjects(int max)
	{
		long[] handles;
		try {
			handles = m_p11.C_FindObjects(m_hSession, max);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			return new P11Object[0];
		}
		P11Object[] objects = new P11Object[handles.length];
		for (int i = 0; i < handles.length; i++)
			objects[i] = readObject(handles[i]);
		return objects;
	}

	/**
	 * The object as the class of its kind: an X.509 certificate, a public or private key, or a
	 * plain object.
	 */
	private P11Object readObject(long handle)
	{
		Long objectClass = (Long) readAttribute(handle, CKA_CLASS);
		if (objectClass == null)
			return new P11Object(handle);
		if (objectClass.longValue() == CKO_CERTIFICATE)
		{
			Long certType = (Long) readAttribute(handle, CKA_CERTIFICATE_TYPE);
			if (certType == null || certType.longValue() != CKC_X_509)
				return new P11Certificate(handle);
			// the module gives the label as char[], and null for an empty one
			char[] label = (char[]) readAttribute(handle, CKA_LABEL);
			return new X509PublicKeyCertificate(handle, (byte[]) readAttribute(handle, CKA_ID),
					(label == null) ? null : new String(label), (byte[]) readAttribute(handle, CKA_VALUE));
		}
		if (objectClass.longValue() == CKO_PUBLIC_KEY)
			return new P11PublicKey(handle, (byte[]) readAttribute(handle, CKA_ID));
		if (objectClass.longValue() == CKO_PRIVATE_KEY)
			return new P11PrivateKey(handle, (byte[]) readAttribute(handle, CKA_ID));
		return new P11Object(handle);
	}

	/**
	 * One attribute's value, or null when the object has none or it cannot be read.
	 */
	private Object readAttribute(long handle, long type)
	{
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1];
		attrs[0] = new CK_ATTRIBUTE();
		attrs[0].type = type;
		try {
			m_p11.C_GetAttributeValue(m_hSession, handle, attrs);
			return attrs[0].pValue;
		} catch (PKCS11Exception e) {
			return null;
		}
	}

	public boolean findObjectsFinal()
	{
		try {
			m_p11.C_FindObjectsFinal(m_hSession);
			return true;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the values of the template's types of the object into its pValue fields.
	 */
	public void getAttributeValue(long hObject, CK_ATTRIBUTE[] template) throws PKCS11Exception
	{
		m_p11.C_GetAttributeValue(m_hSession, hObject, template);
	}

	/**
	 * C_SetAttributeValue with the object handle 0, which a token that knows the template's
	 * vendor types takes as the token itself.
	 */
	public void setAttributeValues(CK_ATTRIBUTE[] template) throws PKCS11Exception
	{
		m_p11.C_SetAttributeValue(m_hSession, 0L, template);
	}

	/**
	 * Creates an object from the template and returns its handle.
	 */
	public long createObject(CK_ATTRIBUTE[] template) throws PKCS11Exception
	{
		return m_p11.C_CreateObject(m_hSession, template);
	}

	/**
	 * Returns the result code.
	 */
	public long destroyObject(long hObject)
	{
		try {
			m_p11.C_DestroyObject(m_hSession, hObject);
			return 0L;
		} catch (PKCS11Exception e) {
			return e.getErrorCode();
		}
	}
}
