package watchdata.pkcs.pkcs11.wrapper;

/**
 * Base of the exceptions that a token operation throws.
 */
public class TokenException extends Exception {

	public TokenException(String message) {
		super(message);
	}
}
