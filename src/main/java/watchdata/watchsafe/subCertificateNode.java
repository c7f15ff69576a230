package watchdata.watchsafe;

/**
 * Folder node of the certificate tree; it only groups certificate nodes.
 */
public class subCertificateNode extends ObjectNode
{
	public subCertificateNode(String text)
	{
		super(text, ObjectName.CERT_FOLDER);
	}
}
