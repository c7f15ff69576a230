package watchdata.pkcs.pkcs11.wrapper;

public class Function {

	/**
	 * A blank-padded PKCS#11 text field as a String without its trailing blanks.
	 */
	public static String CharArraryToString(char[] chars) {
		int len = chars.length;
		while (len > 0 && (chars[len - 1] == ' ' || chars[len - 1] == '\0'))
			len--;
		return new String(chars, 0, len);
	}

	/**
	 * The bytes as upper-case hex text, two digits each, e.g. {0x0A, 0xFF} gives "0AFF".
	 */
	public static String ByteArraryToHEX(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(bytes[i] & 0x0F, 16)));
		}
		return sb.toString();
	}
}
