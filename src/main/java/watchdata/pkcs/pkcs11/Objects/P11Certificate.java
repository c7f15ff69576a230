package watchdata.pkcs.pkcs11.Objects;

/**
 * A certificate object (CKO_CERTIFICATE) of any certificate type.
 */
public class P11Certificate extends P11Object {

	public P11Certificate() {
	}

	public P11Certificate(long handle) {
		super(handle);
	}
}
