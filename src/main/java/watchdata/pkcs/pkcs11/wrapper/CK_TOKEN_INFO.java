/*
 * Token data from C_GetTokenInfo, copied field by field from IAIK's object; P11Slot.getP11Token
 * tests flags for CKF_TOKEN_INITIALIZED before it builds a P11Token.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_TOKEN_INFO {
	public char[] label;
	public char[] manufacturerID;
	public char[] serialNumber;
	public long flags;
	public long ulSessionCount;
	public long ulMaxRwSessionCount;
	public long ulMaxPinLen;
	public long ulMinPinLen;
	public long ulTotalPublicMemory;
	public long ulFreePublicMemory;
	public long ulTotalPrivateMemory;
	public long ulFreePrivateMemory;
	public CK_VERSION hardwareVersion;
	public CK_VERSION firmwareVersion;
}
