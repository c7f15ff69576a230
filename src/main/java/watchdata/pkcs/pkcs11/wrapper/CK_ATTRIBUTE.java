package watchdata.pkcs.pkcs11.wrapper;

/**
 * One attribute of a template: its CKA_ type and its value (Boolean, byte[], char[], Long or
 * Integer; an Integer goes to the module as a number).
 */
public class CK_ATTRIBUTE {
	public long type;
	public Object pValue;
}
