/*
 * Shows the certificates on a PKCS#11 token as a Swing tree and offers a popup menu to delete,
 * export or register the selected one. initTree walks the token session with one find-objects
 * search at a time and builds the model: when a user is logged in, each certificate is paired by
 * id with a private key and, if there is one, a public key, then filed under one of two folder
 * nodes; otherwise certificates sit directly under a hidden root. reload clears the folders, root
 * and certificate list before calling initTree again. Mouse presses select a node, fill
 * WatchSAFE's info pane under the shared mutex, and on a right click set each menu item's enabled
 * state and listener from the session's login flags.
 */
package watchdata.watchsafe;

import certstore.CertStore;
import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;

import watchdata.pkcs.pkcs11.Objects.P11Certificate;
import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.Objects.P11PrivateKey;
import watchdata.pkcs.pkcs11.Objects.P11PublicKey;
import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

/**
 * The root node is never shown, so the visible top level is either the folder nodes (logged in) or
 * the certificate nodes themselves (not logged in).
 */
public class CertificateTree extends JTree implements LanguageChangeListener
{

	/**
	 * The token whose session is read again on every rebuild, click and menu action.
	 */
	protected P11Token m_p11token = null;
    protected DefaultTreeModel rootTreeModel;
    protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    protected WatchSAFE m_WatchSAFE = null;
    /**
     * Held while the detail table for a clicked certificate is built and handed to WatchSAFE.
     */
    private Mutex m_mutex = null;
    
    /**
     * Must be called before any certificate node is clicked, because this_mousePressed acquires
     * the mutex without a null check.
     */
    public void SetMutex(Mutex mutex)
    {
    	m_mutex = mutex;
    }
 
    /**
     * A single popup is shared by all certificate nodes; each right click resets its items'
     * enabled state and listeners for the node under the mouse.
     */
    JPopupMenu x509PopupMenu = new JPopupMenu();
    JMenuItem delX509MenuItem = new JMenuItem();
    JMenuItem exportMenuItem = new JMenuItem();
    JMenuItem registerMenuItem = new JMenuItem();
    /**
     * Folder nodes are created lazily on first use, so null means the folder is not yet in the
     * tree; reload sets both back to null so the next build creates them again.
     */
    private subCertificateNode youNode = null;
    private subCertificateNode otherNode = null;
    /**
     * Set when the certificate search returns at least one X509PublicKeyCertificate.
     */
    private boolean m_bHasCert = false;
    /**
     * Number of token certificates found by the first search of the last initTree, before any
     * other entries are appended to m_x509s.
     */
    private int m_nX509PublicCertCount = 0;
    private int m_nX509CertCount = 0;

    public int GetX509PublicCertCount()
    {
    	return m_nX509PublicCertCount;
    }
    public int GetX509CertCount()
    {
    	return m_nX509CertCount;
    }
    public boolean HasCert()
    {
    	return m_bHasCert;
    }

    /**
     * Shared resource manager used for all labels and dialog texts, so they follow the current
     * language.
     */
    private ResourceManager rm = ResourceManager.getInstance();
    //=============================================
    // declared MouseAdapter
    //=============================================
    private CertificateTree_exportMenuItem_mouseAdapter exportMenuItem_mouseAdapter = null;
    private CertificateTree_delX509MenuItem_mouseAdapter delX509MenuItem_mouseAdapter = null;
    private CertificateTree_registerMenuItem_mouseAdapter registerMenuItem_mouseAdapter = null;
    
    /**
     * Returns the field itself, so a caller sees later additions; after reload the held vector is
     * emptied and a new one replaces the field.
     */
    public Vector GetVX509()
    {
    	return m_x509s;
    }

    /**
     * Certificates in search order, recreated by every initTree; the key vectors are recreated too
     * and are filled only when a user is logged in.
     */
    private Vector m_x509s = null;
    private Vector m_priKeys = null;
    private Vector m_pubKeys = null;
    
    /**
     * Called back by the resource manager after a language change, because the constructor
     * registered this tree as a listener; only the three menu item titles are reset.
     */
    @Override
	public void updateResource()
    {
    	delX509MenuItem.setText(rm.getString("menu.delcert"));
        exportMenuItem.setText(rm.getString("menu.exportcert"));
        registerMenuItem.setText(rm.getString("menu.registercert"));
	}
    
	/**
	 * initTree and then reload, which clears the nodes and runs initTree a second time, so the
	 * model ends up built from a fresh scan; any exception is only printed.
	 */
	public void UpdateData(P11Token p11token, WatchSAFE ws)
	{
		m_WatchSAFE = ws;
		m_p11token = p11token;
		
		try
		{
			initTree(p11token);
			reload();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    /**
     * Registers for language changes first, then builds the tree and menu only for a non-null
     * token. With a null token the mouse listener and popup items are never set up, and UpdateData
     * does not call jbInit later.
     */
    public CertificateTree(P11Token p11token, WatchSAFE ws)
    {
        try
        {

        	rm.addListener(this);
            this.m_WatchSAFE = ws;
            this.m_p11token = p11token;
            if(m_p11token != null){
            	initTree(p11token);
            	jbInit();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Installs the tree's mouse listener and creates the three menu item adapters; only the export
     * adapter is attached here, while delete and register are attached or detached per right click
     * in this_mousePressed.
     */
    private void jbInit() throws Exception
    {
        this.addMouseListener(new CertificateTree_this_mouseAdapter(this));
        exportMenuItem_mouseAdapter = new CertificateTree_exportMenuItem_mouseAdapter(this);
        delX509MenuItem_mouseAdapter = new CertificateTree_delX509MenuItem_mouseAdapter(this);
        registerMenuItem_mouseAdapter = new CertificateTree_registerMenuItem_mouseAdapter(this);
//  delX509MenuItem
        delX509MenuItem.setText(rm.getString("menu.delcert"));
        x509PopupMenu.add(delX509MenuItem);
//  exportMenuItem
        exportMenuItem.setText(rm.getString("menu.exportcert"));
        exportMenuItem.addMouseListener(exportMenuItem_mouseAdapter);
        x509PopupMenu.add(exportMenuItem);
        //  registerMenuItem
        registerMenuItem.setText(rm.getString("menu.registercert"));
        x509PopupMenu.add(registerMenuItem);
    }

    /**
     * Returns false only when the attribute read from the private key is present and its bytes,
     * decoded with the platform charset, end in "WD"; a missing value or a PKCS11Exception leaves
     * the result true.
     */
    private boolean IsPfx(P11Session session, P11PrivateKey key){
        boolean bIsPfx = true;

        try{
        	CK_ATTRIBUTE[] pTemplateprikey = new CK_ATTRIBUTE[1];
            pTemplateprikey[0] = new CK_ATTRIBUTE();
            pTemplateprikey[0].type = 2049L;
			session.getAttributeValue(key.getObjectHandle(), pTemplateprikey);
			if(pTemplateprikey[0].pValue != null){
                String strValue = new String(( byte [] )pTemplateprikey[0].pValue);
                if(strValue.endsWith("WD")){ //千级证书以WD结尾
                    bIsPfx = false;
                }

            }

        }
        catch(PKCS11Exception e){
        }

        return bIsPfx;
    }


    /**
     * Needs a session whose handle is not -1; otherwise no search runs and an empty model is set.
     * It does not clear rootNode or the folder fields itself, so a call on its own appends to the
     * existing tree; reload clears them first. If any findObjectsInit fails, the method returns
     * before setModel, so the tree keeps its previous model.
     */
    public void initTree(P11Token p11token)
    {
        boolean rc = false;
        
        // removeAll is the Container method and removes child components, not tree nodes; node
        // clearing is done in reload.
        this.removeAll();
        P11Session session = p11token.getP11Session();
        boolean login = p11token.isUserLogin();
        
        m_x509s = new Vector();
        m_bHasCert = false;
        m_priKeys = new Vector();
        m_pubKeys = new Vector();

        Vector vuuid = new Vector();
        Vector x509s = new Vector();
        
//----------------------------------------------------------------------
        if ((session != null) && (session.getSessionHandle() != -1L)) {
            // Each search must be closed with findObjectsFinal before the next findObjectsInit,
            // since PKCS#11 allows one active search per session.
            rc = session.findObjectsInit(new P11Certificate());
            if (rc == false) {
                return ;
            }

            // Objects are fetched one at a time until an empty array marks the end of the search;
            // only X509PublicKeyCertificate results are kept.
            P11Object[] p11Cert = session.findObjects(1);
            while (p11Cert.length > 0) {
                P11Object p11object = p11Cert[0];
                if (p11object instanceof X509PublicKeyCertificate) {
                    m_x509s.addElement(p11object);
                    m_bHasCert = true;
                }
                p11Cert = session.findObjects(1);
            }
            session.findObjectsFinal();
            m_nX509PublicCertCount = m_x509s.size();

            // 当u盾仅插入读卡器时，不显示公钥证书和私钥
            if (login) {
                // Key objects are searched only under a user login, so without it m_priKeys and
                // m_pubKeys stay empty and the flat, folder-less layout below is used.
                rc = session.findObjectsInit(new P11PublicKey());
                if (rc == false) {
                    return ;
                }
                P11Object[] p11PubKey = session.findObjects(1);
                while (p11PubKey.length > 0) {
                    P11Object p11object = p11PubKey[0];
                    if (p11object instanceof P11PublicKey) {
                        m_pubKeys.addElement(p11object);
                    }
                    p11PubKey = session.findObjects(1);
                }
                session.findObjectsFinal();

                rc = session.findObjectsInit(new P11PrivateKey());
                if (rc == false) {
                    return ;
                }

                P11Object[] p11PrivKey = session.findObjects(1);
                while (p11PrivKey.length > 0) {
                    P11Object p11object = p11PrivKey[0];
                    if (p11object instanceof P11PrivateKey) {
                        m_priKeys.addElement(p11object);
                    }
                    p11PrivKey = session.findObjects(1);
                }
                session.findObjectsFinal();


                // 按照id获取证书相匹配的私钥
                for (int i = 0; i < m_x509s.size(); i++) {
                    // For each certificate, the first private key with an equal id decides its
                    // folder; the public key is attached only if one also has that id.
                    X509PublicKeyCertificate x = (X509PublicKeyCertificate) m_x509s.get(i);
                    CertificateInfo certInfo = new CertificateInfo(x.GetX509Cert());
                    String altName = certInfo.getSubjectAltName();
                    String CN = x.getSubjectCN();
                    // The node label is the subject CN followed directly by the subject
                    // alternative name, with nothing between them.
                    CN += altName;
                    int j;
                    for (j = 0; j < m_priKeys.size(); j++) {
                        P11PrivateKey key = (P11PrivateKey) m_priKeys.get(j);
                        // The attribute is read for every key tried, so with 3 certificates and 4
                        // keys up to 12 reads are made before matches break the inner loop.
                        boolean bIsPfx = IsPfx(session, key);
                        if (key.getId().equals(x.getId())) {

                            boolean bFound = false;
                            P11PublicKey ppkey = null;
                            for (int k = 0; k < m_pubKeys.size(); k++) {
                                ppkey = (P11PublicKey) m_pubKeys.get(k);
                                if (ppkey.getId().equals(x.getId())) {
                                    bFound = true;
                                    break;
                                }
                            }
                            X509Node xn = null;
                            // With a matching public key the node gets both keys; without one it
                            // gets the private key and the IsPfx flag instead.
                            if (bFound == true) {
                                xn = new X509Node(x, key, ppkey, CN);
                            } else {
                                xn = new X509Node(x, key, bIsPfx, CN);
                            }
                            // IsPfx true files the node under the "label.certicate" folder, false
                            // under "label.other"; each folder is appended to the root when first
                            // needed.
                            if(bIsPfx){
                                if (youNode == null) {
                                    youNode = new subCertificateNode(rm.getString("label.certicate"));
                                    rootNode.insert(youNode, rootNode.getChildCount());
                                }
                                youNode.insert(xn, youNode.getChildCount());
                            }
                            else{
                                if (otherNode == null) {
                                    otherNode = new subCertificateNode(rm.getString("label.other"));
                                    rootNode.insert(otherNode, rootNode.getChildCount());
                                }
                                otherNode.insert(xn, otherNode.getChildCount());
                            }
                            // Only the first matching private key is used; leaving here keeps j
                            // below m_priKeys.size(), which the check after the loop relies on.
                            break;
                        }
                    }
                    // 对于没找到匹配私钥的证书，放入其他文件夹
                    if (j >= m_priKeys.size()){
                        // j equals the key count only when no key matched, for example j reaches 4
                        // with 4 keys and no equal id; such a certificate goes to the other folder
                        // with no key and a false flag.
                        if (otherNode == null) {
                            otherNode = new subCertificateNode(rm.getString("label.other"));

                            rootNode.insert(otherNode, rootNode.getChildCount());
                        }

                        X509Node xn = new X509Node(x, null, false, CN);
                        otherNode.insert(xn, otherNode.getChildCount());
                    }
                }

                for (int i = 0; i < x509s.size(); i++) {
                    X509Certificate x = (X509Certificate) x509s.get(i);
                    String strSubjectCN = this.GetSubjectCN(x);
                    CertificateInfo certInfo = new CertificateInfo(x);
                    String altName = certInfo.getSubjectAltName();
                    strSubjectCN = strSubjectCN + altName;
     
                    X509Node xn = new X509Node(x, null, (String) vuuid.get(i), strSubjectCN);
                    if (otherNode != null) {
                        otherNode.insert(xn, otherNode.getChildCount());
                    } else if (otherNode == null) {
                        otherNode = new subCertificateNode(rm.getString("label.other"));
                        rootNode.insert(otherNode, rootNode.getChildCount());
                        otherNode.insert(xn, otherNode.getChildCount());
                    } else if ((youNode != null) && (otherNode != null)) {
                        rootNode.insert(youNode, rootNode.getChildCount());
                    }

                    m_x509s.addElement(x);
                }
            } // if (login)
            else
            {
                // 未登陆，显示证书持有者信息
                for (int i = 0; i < m_x509s.size(); i++) {
                    // Without a user login every certificate is a direct child of the root with no
                    // key and the flag set to true.
                    X509PublicKeyCertificate x = (X509PublicKeyCertificate) m_x509s.get(i);

                    CertificateInfo certInfo = new CertificateInfo(x.GetX509Cert());
                    String altName = certInfo.getSubjectAltName();
                    String CN = x.getSubjectCN();
                    CN += altName;

                    X509Node xn = new X509Node(x, null, true, CN);
                    rootNode.insert(xn, rootNode.getChildCount());
                }

                for (int i = 0; i < x509s.size(); i++) {
                    X509Certificate x = (X509Certificate) x509s.get(i);
                    String strSubjectCN = this.GetSubjectCN(x);
                    CertificateInfo certInfo = new CertificateInfo(x);
                    String altName = certInfo.getSubjectAltName();
                    strSubjectCN = strSubjectCN + altName;
                    
                    X509Node xn = new X509Node(x, null, (String) vuuid.get(i), strSubjectCN);
                    rootNode.insert(xn, rootNode.getChildCount());
                    m_x509s.addElement(x);
                }
            }
        }
        // A fresh model is built around the same rootNode on each run, and the root is hidden.
        rootTreeModel = new DefaultTreeModel(rootNode);
        this.setModel(rootTreeModel);
        this.setRootVisible(false);
    }

    /**
     * Any press on a node selects it and toggles it between expanded and collapsed, then clears
     * WatchSAFE's info and details panes before anything else is shown.
     */
    void this_mousePressed(MouseEvent e)
    {
        TreePath tp = this.getPathForLocation(e.getX(), e.getY());
        if (tp == null) {
            return;
        }
        this.setSelectionPath(tp);

        if (this.isExpanded(tp)) {
            this.collapsePath(tp);
        }
        else {
            this.expandPath(tp);
        }

        Object[] nodes = tp.getPath();
        // The last path element is cast to ObjectNode, so every node in the tree must be one; only
        // nodes named X509_CERT are handled further.
        ObjectNode objNode = (ObjectNode) nodes[nodes.length - 1];
        if(m_WatchSAFE != null)
        {
            m_WatchSAFE.RemoveInfoPane();
            m_WatchSAFE.RemoveDetailsPane();
        }
        if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.X509_CERT) == 0) {
            X509Node x509n = (X509Node) objNode;
            try {
                // On InterruptedException the trace is printed and the table is still built, after
                // which release is called.
                m_mutex.acquire();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            X509Table xt = null;
            // Bin-data nodes carry a plain X509Certificate; token nodes carry the PKCS#11
            // certificate object, so the table is built from whichever the node holds.
            if(x509n.IsBinDataCert()){
                xt = new X509Table(x509n.getX509Certificate(), m_WatchSAFE,
                                   rm.getString("field.type"),rm.getString("field.value"));
            }
            else{
                xt = new X509Table(x509n.getX509PublicKeyCertificate(), m_WatchSAFE,
                                   rm.getString("field.type"),rm.getString("field.value"));
            }

            if (m_WatchSAFE != null) {
                m_WatchSAFE.setInfoPane(xt);
            }
            m_mutex.release();

			// The whole popup is enabled only while a user is logged in, whatever the per-item
			// states set below.
			x509PopupMenu.setEnabled(m_p11token.getP11Session().isUserLogin());

            if (e.getButton() == MouseEvent.BUTTON3)
            {
                //检查登录标志
                if ((m_p11token.getP11Session().isUserLogin()== false)
                        && (m_p11token.getP11Session().isSoLogin()== false)) {
                    // 检查是否pfx证书
                    if(x509n.IsBinDataCert() || !x509n.IsPfx()){
                        registerMenuItem.setEnabled(true);
                        // The register adapter is added only when the item has exactly one mouse
                        // listener; once added the count is above one, so repeated right clicks do
                        // not add it again.
                        if(registerMenuItem.getMouseListeners().length == 1)
                            registerMenuItem.addMouseListener(registerMenuItem_mouseAdapter);
                    }
                    else{
                        registerMenuItem.setEnabled(false);
                        registerMenuItem.removeMouseListener(registerMenuItem_mouseAdapter);
                    }
                    // With neither a user nor an SO login, delete is always disabled and its
                    // adapter removed.
                    delX509MenuItem.setEnabled(false);
                    delX509MenuItem.removeMouseListener(delX509MenuItem_mouseAdapter);

                }
                else {
                    // 检查是否pfx证书
                    if(x509n.IsBinDataCert() || !x509n.IsPfx()){
                        registerMenuItem.setEnabled(true);
                        if(registerMenuItem.getMouseListeners().length == 1)
                            registerMenuItem.addMouseListener(registerMenuItem_mouseAdapter);
                    }
                    else{
                        registerMenuItem.setEnabled(false);
                        registerMenuItem.removeMouseListener(registerMenuItem_mouseAdapter);
                    }
                    // Under an SO login without a user login, delete stays disabled; it is enabled
                    // only when a user is logged in.
                    if(m_p11token.getP11Session().isUserLogin()== true){
                        delX509MenuItem.setEnabled(true);
                        if(delX509MenuItem.getMouseListeners().length == 1)
                            delX509MenuItem.addMouseListener(delX509MenuItem_mouseAdapter);
                    }
                    else{
                        delX509MenuItem.setEnabled(false);
                        delX509MenuItem.removeMouseListener(delX509MenuItem_mouseAdapter);
                    }
                }
                x509PopupMenu.show(this, e.getX(), e.getY());
            }
        }
    }

    /**
     * Parses the certificate's DER encoding with Bouncy Castle and joins every CN value of the
     * subject, each prefixed by a space, so CNs "A" and "B" give " A B". On a parse error the
     * trace is printed and whatever was built so far, possibly an empty string, is returned.
     */
    private String GetSubjectCN(X509Certificate x509)
    {
            String strSubjectCN = new String("");
            X509CertificateStructure x = null;

            try
            {
                ByteArrayInputStream bin = new ByteArrayInputStream(x509.getEncoded());
                ASN1InputStream dIn = new ASN1InputStream(bin);
                ASN1Sequence d = (ASN1Sequence)dIn.readObject();
                x = new X509CertificateStructure(d);
                if (x != null){
	                Vector v = x.getSubject().getValues(X509Name.CN);
	
	                for(int i=0; i<v.size(); i++) {
	                    strSubjectCN += (" " + v.get(i).toString());
	                }
                }
                else
                {
                	strSubjectCN = "NULL_PTR";
                }
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }

            return strSubjectCN;

    }

    /**
     * Drops both folders and all root children and empties the old m_x509s before initTree builds
     * everything again. m_WatchSAFE must be non-null here, as repaint is called on it directly.
     */
    protected void reload() {
        if(youNode != null){
            youNode.removeAllChildren();
            youNode = null;
        }
        if(otherNode != null){
            otherNode.removeAllChildren();
            otherNode = null;
        }
        m_x509s.removeAllElements();
        m_x509s = null;
        rootNode.removeAllChildren();
        
        this.initTree(m_p11token);
        m_WatchSAFE.repaint();
        this.repaint();
    }

    /**
     * Adds the selected certificate to CertStore; a non-zero return shows an error dialog and zero
     * a success dialog.
     */
    void registerMenuItem_mousePressed(MouseEvent e)
    {
        TreePath tp = this.getSelectionPath();
        if (tp == null) {
            return;
        }
        Object[] nodes = tp.getPath();
        X509Node x509n = (X509Node) nodes[nodes.length - 1];
        // A token certificate is held as an X509PublicKeyCertificate; only a certificate that
        // cannot be read returns silently.
        X509Certificate certObj = x509n.IsBinDataCert() ? x509n.getX509Certificate() : x509n.getX509PublicKeyCertificate().GetX509Cert();
        if (certObj == null) {
            return;
        }
        
            // Any non-zero return counts as failure; the value itself is not shown.
            long lrv = CertStore.addCertificate(certObj);
            if(lrv != 0)
            {
                JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("err.registercert"), rm.getString("menu.registercert"), JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("msg.registercert.ok"), rm.getString("menu.registercert"), JOptionPane.INFORMATION_MESSAGE);
            }
        
    }

//=================================================================
//     function exportMenuItem_mousePressed()
//  Description:导出证书
//=================================================================
    void exportMenuItem_mousePressed(MouseEvent e)
    {
        TreePath tp = this.getSelectionPath();
        if (tp == null) {
            return;
        }
        Object[] nodes = tp.getPath();
        X509Node x509n = (X509Node) nodes[nodes.length - 1];
        // Only the PKCS#11 certificate object is exported; a node without one, such as a bin-data
        // node, makes the press return with no dialog.
        X509PublicKeyCertificate certObj = x509n.getX509PublicKeyCertificate();
        if (certObj == null) {
            return;
        }
       
        byte[] derEncodedCertificate = certObj.getValue().getByteArrayValue();
        if (derEncodedCertificate != null) {

            // The popup is hidden before the file dialog opens so it does not stay over the
            // dialog.
            x509PopupMenu.setVisible(false);
            GetFile gf = new GetFile(m_WatchSAFE, new String("Select File"), new String("Save Certificate File"));
            String strPath = gf.getPath();

            // A null path, such as a cancelled dialog, is reported with the export error text.
            if (strPath == null)
            {
            	JOptionPane.showMessageDialog(this, rm.getString("err.exportcert"), rm.getString("menu.exportcert"), JOptionPane.INFORMATION_MESSAGE);        		
            	return;
            }

            // The file receives the raw DER bytes of the certificate value, and is closed on
            // failure too. An IOException is only printed and no dialog is shown.
            try (FileOutputStream fos = new FileOutputStream(strPath)) {
                fos.write(derEncodedCertificate);
                fos.flush();
                fos.close();
                JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("msg.exportcert.ok"), rm.getString("menu.exportcert"), JOptionPane.INFORMATION_MESSAGE);                
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        else
        {
        	JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("err.exportcert"), rm.getString("menu.exportcert"), JOptionPane.INFORMATION_MESSAGE);        	
        }
    }

//=================================================================
//     function delX509MenuItem_mousePressed()
//  Description:删除bin数据或者私钥，公钥证书
//=================================================================
    void delX509MenuItem_mousePressed(MouseEvent e)
    {
        // For a bin-data node the UUID is cleared through attributes; otherwise the private key,
        // public key and certificate objects are destroyed, each only if the node holds it.
        x509PopupMenu.setVisible(false);

        TreePath tp = this.getSelectionPath();
        if (tp == null) {
            return;
        }
        P11Session session = m_p11token.getP11Session();
        Object[] nodes = tp.getPath();
        X509Node x509n = (X509Node) nodes[nodes.length - 1];
        long lrv = 0;
        try{
            //判断资源文件节点
            if(x509n.IsBinDataCert()){
                // 清除UUID
                String strUUID = x509n.getCertUUIDToString();
                // The template holds two attributes: the first with a null value and the second
                // with the node's UUID bytes from the platform charset.
                CK_ATTRIBUTE[] pAttributesTemplates = new CK_ATTRIBUTE[2];
                pAttributesTemplates[0] = new CK_ATTRIBUTE();
                pAttributesTemplates[1] = new CK_ATTRIBUTE();
                pAttributesTemplates[0].type = 2147483690L;
                pAttributesTemplates[1].type = 2147483692L;
                pAttributesTemplates[0].pValue = null;
                pAttributesTemplates[1].pValue = strUUID.getBytes();

                session.setAttributeValues(pAttributesTemplates);
            }
            else{
                //删除私钥、公钥、对象
                if(x509n.getPrivateKey() != null){
                    // Objects are destroyed in the order private key, public key, certificate.
                    lrv = session.destroyObject(x509n.getPrivateKey().getObjectHandle());
                }
                if(x509n.getPublicKey() != null){
                    // Return codes are OR-ed together, so any non-zero code from any destroy
                    // leaves lrv non-zero and the error dialog is shown.
                    lrv |= session.destroyObject(x509n.getPublicKey().getObjectHandle());
                } 
                if(x509n.getX509PublicKeyCertificate() != null){
                    lrv |= session.destroyObject(x509n.getX509PublicKeyCertificate().getObjectHandle());
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception forces a non-zero result, so the error branch below is taken.
            lrv = 4L;
            ex.printStackTrace();
        }

        // The tree is rebuilt from the token only after a successful delete; on failure it is left
        // as it was.
        if(lrv == 0)
        {
            JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("msg.delcert.ok"), rm.getString("menu.delcert"), JOptionPane.INFORMATION_MESSAGE);
            reload();
        }
        else
        {
            JOptionPane.showMessageDialog(m_WatchSAFE, rm.getString("err.delcert"), rm.getString("menu.delcert"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
