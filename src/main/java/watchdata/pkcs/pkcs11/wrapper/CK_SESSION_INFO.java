/*
 * Holds only the session state, which P11Session compares with CKS_ values.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_SESSION_INFO {
	public long state;
}
