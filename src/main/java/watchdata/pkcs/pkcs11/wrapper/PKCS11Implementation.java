/*
 * Each call fetches the live IAIK PKCS11 object through live(), runs inside a try that turns
 * IAIK's exception into this package's PKCS11Exception through convert, and copies any result into
 * this package's value classes. Templates go out through toIaik, and C_GetAttributeValue copies
 * the read values back into the caller's template. C_Finalize clears m_pkcs11 first, so from then
 * on every call, including a second C_Finalize, stops before the native library; calls then throw
 * CKR_CRYPTOKI_NOT_INITIALIZED and C_Finalize simply returns.
 */
package watchdata.pkcs.pkcs11.wrapper;

import java.io.IOException;

import iaik.pkcs.pkcs11.wrapper.PKCS11;

/**
 * The PKCS#11 calls of one loaded module, handed on to the IAIK wrapper. IAIK's exceptions become
 * this package's PKCS11Exception with the same code and IAIK's value objects are copied into this
 * package's ones.
 */
public class PKCS11Implementation {
	// CKR_CRYPTOKI_NOT_INITIALIZED
	private static final long CKR_CRYPTOKI_NOT_INITIALIZED = 0x190L;

	/**
	 * The path given to the constructor, returned unchanged by getPKCS11ModulePath.
	 */
	protected String m_path;
	// Set to null once finalized: from then on no call reaches the native library, which a newer
	// instance may have loaded and initialized again.
	protected PKCS11 m_pkcs11;

	/**
	 * Loads the module (and the JNI library) from path; a module that cannot be loaded throws
	 * IOException.
	 */
	public PKCS11Implementation(String path) throws IOException {
		// If loading throws IOException, the constructor ends here and no instance is returned.
		m_pkcs11 = org.xipki.pkcs11.wrapper.PKCS11Module.getInstance(path).getPKCS11Module();
		m_path = path;
	}

	public String getPKCS11ModulePath() {
		return m_path;
	}

	/**
	 * P11Slot.finalize uses this to close a token's session only once the module is finalized.
	 */
	public boolean isFinalized() {
		return m_pkcs11 == null;
	}

	/**
	 * The field is read once into a local, so the null test and the returned value are the same
	 * object even if C_Finalize clears the field in between.
	 */
	private PKCS11 live() throws PKCS11Exception {
		PKCS11 p = m_pkcs11;
		if (p == null)
			throw new PKCS11Exception(CKR_CRYPTOKI_NOT_INITIALIZED);
		return p;
	}

	/**
	 * Only the error code is kept; the new exception's message is made from it, e.g. code 0x190
	 * gives "CKR 0x190".
	 */
	private static PKCS11Exception convert(iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
		return new PKCS11Exception(e.getErrorCode());
	}

	public void C_Initialize(Object pInitArgs) throws PKCS11Exception {
		try {
			live().C_Initialize(pInitArgs, true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	/**
	 * Finalizes the library; on an instance already finalized it does nothing.
	 */
	public void C_Finalize(Object pReserved) throws PKCS11Exception {
		// The same read-once pattern as live(): a null field means this instance was finalized
		// before, and the call returns without touching the library.
		PKCS11 p = m_pkcs11;
		if (p == null)
			return;
		// Cleared before the native call, so the instance counts as finalized even when that call
		// throws; the exception still reaches the caller after conversion.
		m_pkcs11 = null;
		try {
			p.C_Finalize(pReserved);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	/**
	 * Same as C_Finalize(null). The JVM also calls it on garbage, where it does nothing if the
	 * instance was finalized before.
	 */
	public void finalize() throws PKCS11Exception {
		C_Finalize(null);
	}

	public CK_INFO C_GetInfo() throws PKCS11Exception {
		try {
			// A PKCS11Exception thrown by live() is not IAIK's type, so it passes this catch
			// unchanged.
			iaik.pkcs.pkcs11.wrapper.CK_INFO i = live().C_GetInfo();
			CK_INFO info = new CK_INFO();
			info.cryptokiVersion = copy(i.cryptokiVersion);
			// The char arrays are assigned, not copied, so this object shares them with IAIK's
			// result; only the versions are new objects.
			info.manufacturerID = i.manufacturerID;
			info.flags = i.flags;
			info.libraryDescription = i.libraryDescription;
			info.libraryVersion = copy(i.libraryVersion);
			return info;
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
		try {
			return live().C_GetSlotList(tokenPresent);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public CK_SLOT_INFO C_GetSlotInfo(long slotID) throws PKCS11Exception {
		try {
			iaik.pkcs.pkcs11.wrapper.CK_SLOT_INFO i = live().C_GetSlotInfo(slotID);
			CK_SLOT_INFO info = new CK_SLOT_INFO();
			info.slotDescription = i.slotDescription;
			info.manufacturerID = i.manufacturerID;
			info.flags = i.flags;
			info.hardwareVersion = copy(i.hardwareVersion);
			info.firmwareVersion = copy(i.firmwareVersion);
			return info;
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception {
		try {
			iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO i = live().C_GetTokenInfo(slotID);
			CK_TOKEN_INFO info = new CK_TOKEN_INFO();
			info.label = i.label;
			info.manufacturerID = i.manufacturerID;
			info.serialNumber = i.serialNumber;
			info.flags = i.flags;
			info.ulSessionCount = i.ulSessionCount;
			info.ulMaxRwSessionCount = i.ulMaxRwSessionCount;
			info.ulMaxPinLen = i.ulMaxPinLen;
			info.ulMinPinLen = i.ulMinPinLen;
			info.ulTotalPublicMemory = i.ulTotalPublicMemory;
			info.ulFreePublicMemory = i.ulFreePublicMemory;
			info.ulTotalPrivateMemory = i.ulTotalPrivateMemory;
			info.ulFreePrivateMemory = i.ulFreePrivateMemory;
			info.hardwareVersion = copy(i.hardwareVersion);
			info.firmwareVersion = copy(i.firmwareVersion);
			return info;
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public long[] C_GetMechanismList(long slotID) throws PKCS11Exception {
		try {
			return live().C_GetMechanismList(slotID);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public CK_MECHANISM_INFO C_GetMechanismInfo(long slotID, long type) throws PKCS11Exception {
		try {
			iaik.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO i = live().C_GetMechanismInfo(slotID, type);
			CK_MECHANISM_INFO info = new CK_MECHANISM_INFO();
			info.ulMinKeySize = i.ulMinKeySize;
			info.ulMaxKeySize = i.ulMaxKeySize;
			info.flags = i.flags;
			return info;
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_InitToken(long slotID, char[] pin, char[] label) throws PKCS11Exception {
		try {
			live().C_InitToken(slotID, pin, label, true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_InitPIN(long hSession, char[] pin) throws PKCS11Exception {
		try {
			live().C_InitPIN(hSession, pin, true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_SetPIN(long hSession, char[] oldPin, char[] newPin) throws PKCS11Exception {
		try {
			live().C_SetPIN(hSession, oldPin, newPin, true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public long C_OpenSession(long slotID, long flags, Object pApplication) throws PKCS11Exception {
		try {
			// The last argument, the notify callback of C_OpenSession, is null, so the module gets
			// none.
			return live().C_OpenSession(slotID, flags, pApplication, null);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_CloseSession(long hSession) throws PKCS11Exception {
		try {
			live().C_CloseSession(hSession);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public CK_SESSION_INFO C_GetSessionInfo(long hSession) throws PKCS11Exception {
		try {
			CK_SESSION_INFO info = new CK_SESSION_INFO();
			// Only the state is taken; CK_SESSION_INFO has no other field.
			info.state = live().C_GetSessionInfo(hSession).state;
			return info;
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_Login(long hSession, long userType, char[] pin) throws PKCS11Exception {
		try {
			live().C_Login(hSession, userType, pin, true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_Logout(long hSession) throws PKCS11Exception {
		try {
			live().C_Logout(hSession);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public long C_CreateObject(long hSession, CK_ATTRIBUTE[] template) throws PKCS11Exception {
		try {
			return live().C_CreateObject(hSession, toIaik(template), true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_DestroyObject(long hSession, long hObject) throws PKCS11Exception {
		try {
			live().C_DestroyObject(hSession, hObject);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	/**
	 * Reads the values of the template's types into its pValue fields.
	 */
	public void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] template) throws PKCS11Exception {
		// The IAIK template is made outside the try because toIaik throws no IAIK exception.
		iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] a = toIaik(template);
		try {
			live().C_GetAttributeValue(hSession, hObject, a, true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
		// toIaik made new attribute objects, so the read values sit only in a; this loop copies
		// them into the caller's template by index. When the call throws, the loop is not reached
		// and the caller's pValue fields keep what they held.
		for (int i = 0; i < template.length; i++)
			template[i].pValue = a[i].pValue;
	}

	public void C_SetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] template) throws PKCS11Exception {
		try {
			// P11Session.setAttributeValues calls this with object handle 0.
			live().C_SetAttributeValue(hSession, hObject, toIaik(template), true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] template) throws PKCS11Exception {
		try {
			live().C_FindObjectsInit(hSession, toIaik(template), true);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public long[] C_FindObjects(long hSession, long maxCount) throws PKCS11Exception {
		try {
			// Gives at most maxCount handles per call; P11Session.findObjects passes its int max,
			// widened to long.
			return live().C_FindObjects(hSession, maxCount);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
		try {
			live().C_FindObjectsFinal(hSession);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	public void C_GenerateRandom(long hSession, byte[] randomData) throws PKCS11Exception {
		try {
			// The module fills the caller's array in place; its length sets how many random bytes
			// are asked for.
			live().C_GenerateRandom(hSession, randomData);
		} catch (iaik.pkcs.pkcs11.wrapper.PKCS11Exception e) {
			throw convert(e);
		}
	}

	/**
	 * v is read directly, so it must not be null; each call returns a new CK_VERSION.
	 */
	private static CK_VERSION copy(iaik.pkcs.pkcs11.wrapper.CK_VERSION v) {
		CK_VERSION version = new CK_VERSION();
		version.major = v.major;
		version.minor = v.minor;
		return version;
	}

	/**
	 * IAIK's template for ours; an Integer value is passed on as a Long (a CK_ULONG).
	 */
	private static iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] toIaik(CK_ATTRIBUTE[] template) {
		// A new array of new attribute objects, in the same order and of the same length as the
		// template, so results can be matched back by index.
		iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] a = new iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[template.length];
		for (int i = 0; i < template.length; i++) {
			a[i] = new iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE();
			a[i].type = template[i].type;
			// An Integer becomes a Long of the same value, e.g. Integer 5 gives Long 5; Boolean,
			// byte[], char[] and Long values pass on as the same reference.
			a[i].pValue = (template[i].pValue instanceof Integer)
					? Long.valueOf(((Integer) template[i].pValue).longValue()) : template[i].pValue;
		}
		return a;
	}
}
