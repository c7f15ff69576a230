package watchdata.pkcs.pkcs11.Objects;

import java.util.Arrays;

/**
 * A byte array attribute of an object (its ID or value); two compare equal when their bytes do.
 */
public class ByteArrayAttribute {
	protected byte[] m_value;

	public ByteArrayAttribute(byte[] value) {
		m_value = value;
	}

	public byte[] getByteArrayValue() {
		return m_value;
	}

	public boolean equals(Object obj) {
		return (obj instanceof ByteArrayAttribute)
				&& Arrays.equals(m_value, ((ByteArrayAttribute) obj).m_value);
	}

	public int hashCode() {
		return Arrays.hashCode(m_value);
	}
}
