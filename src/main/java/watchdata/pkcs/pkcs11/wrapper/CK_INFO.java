/*
 * Library data from C_GetInfo, copied field by field from IAIK's.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_INFO {
	public CK_VERSION cryptokiVersion;
	public char[] manufacturerID;
	public long flags;
	public char[] libraryDescription;
	public CK_VERSION libraryVersion;
}
