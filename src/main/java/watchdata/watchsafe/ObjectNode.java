package watchdata.watchsafe;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that shows a text and carries the kind of node it is, so the trees can tell the
 * slot list, slots, certificates and certificate folders apart.
 */
public class ObjectNode extends DefaultMutableTreeNode
{
	/**
	 * Node kinds, compared with getObjectNodeName().
	 */
	public interface ObjectName
	{
		String SLOT_LIST = "SLOT_LIST";
		String SLOT_ITEM = "SLOT_ITEM";
		String X509_CERT = "X509_CERT";
		String CERT_FOLDER = "CERT_FOLDER";
	}

	private String m_strName = null;

	/**
	 * text is what the tree shows; name is one of ObjectName.
	 */
	public ObjectNode(String text, String name)
	{
		super(text);
		m_strName = name;
	}

	public String getObjectNodeName()
	{
		return m_strName;
	}
}
