/*
 * Slot data from C_GetSlotInfo; P11Slot.isPresent tests flags for CKF_TOKEN_PRESENT.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_SLOT_INFO {
	public char[] slotDescription;
	public char[] manufacturerID;
	public long flags;
	public CK_VERSION hardwareVersion;
	public CK_VERSION firmwareVersion;
}
