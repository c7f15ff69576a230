/*
 * Key size limits and flags of one mechanism, from C_GetMechanismInfo.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_MECHANISM_INFO {
	public long ulMinKeySize;
	public long ulMaxKeySize;
	public long flags;
}
