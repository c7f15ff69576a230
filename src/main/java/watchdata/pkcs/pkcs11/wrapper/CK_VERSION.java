package watchdata.pkcs.pkcs11.wrapper;

public class CK_VERSION {
	public byte major;
	public byte minor;

	/**
	 * "major.minor", both read as unsigned bytes, e.g. "2.40".
	 */
	public String toString() {
		return (major & 0xFF) + "." + (minor & 0xFF);
	}
}
