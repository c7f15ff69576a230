/*
 * A Swing tree of a PKCS#11 module's slots, with a slot-list root whose children are slots; clicks
 * on it drive the library, slot, token-info and certificate panes of the WatchSAFE window. A left
 * click on a slot first probes the token with C_GenerateRandom, then rebuilds the token info table
 * and the CertificateTree. A right click opens one popup whose items are enabled or disabled by
 * the token's login state, and whose handlers run login, logout, PIN, format, rename, import and
 * refresh actions. The mutex taken from WatchSAFE is handed to every CertificateTree built here
 * and is acquired around token work. m_certTree, tokenInfoTable and m_bRootClicked carry state
 * from one click to the next.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.event.MouseEvent;
import java.security.cert.X509Certificate;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.Function;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

public class mainTree extends JTree implements LanguageChangeListener
{
	
	/**
	 * Model wrapping m_sln; initSlot replaces both together.
	 */
	protected DefaultTreeModel         m_rootTreeModel = null;

	/**
	 * Root node of the tree; each initSlot discards the old one and builds a new one from the
	 * module.
	 */
	protected slotListNode  m_sln = null;
	
	protected WatchSAFE  m_WatchSAFE = null;
	protected P11Module  m_p11module = null;
	
	 private String m_strPUK  = null;
	
	/**
	 * True after a root click and false after a click on a slot whose token is present; clicks on
	 * other nodes and on empty slots clear the certificate and details panes only while it is
	 * true.
	 */
	private boolean m_bRootClicked = true;
    
    /**
     * Built on the first root click, then refreshed in place with UpdateData on later root clicks.
     */
    private libInfoTable libInfo = null;
	
    /**
     * The same mutex object as WatchSAFE's; the constructor takes it from there and each
     * CertificateTree created here receives it through SetMutex.
     */
    private Mutex m_mutex = null;
    
    public void     SetMutex(Mutex mutex){m_mutex = mutex;}
    public libInfoTable GetLibInfoTable(){return libInfo;}
    
	/**
	 * Rebuilt on every click on a slot whose token is present; the old table loses its column
	 * header before it is replaced.
	 */
	private TokenInfoTable tokenInfoTable = null;


	public TokenInfoTable GetTokeInfoTable() {
		return tokenInfoTable;
	}



	/**
	 * Adapters for the popup items, created once in jbInit; OnRightClick adds or removes most of
	 * them by login state.
	 */
	private mainTree_setPinMenuItem_mouseAdapter
					setPinMenuItem_mouseAdapter = null;
	private mainTree_InitTokenMenuItem_mouseAdapter
					InitTokenMenuItem_mouseAdapter = null;
	private mainTree_UserLoginMenuItem_mouseAdapter
					UserLoginMenuItem_mouseAdapter = null;
    private mainTree_LogoutMenuItem_mouseAdapter
    				LogoutMenuItem_mouseAdapter =null;
    private mainTree_SOLoginMenuItem_mouseAdapter
    				SOLoginMenuItem_mouseAdapter =null;
    private mainTree_UnlockPinMenuItem_mouseAdapter
    				UnlockPinMenuItem_mouseAdapter =null;
    private mainTree_RenameTokenMenuItem_mouseAdapter
					RenameTokenMenuItem_mouseAdapter = null;
    private mainTree_ImportCertMenuItem_mouseAdapter
    				ImportCertMenuItem_mouseAdapter = null;
    /**
     * Popup filled once in jbInit and shown at the pointer by OnRightClick.
     */
    JPopupMenu tokenPopupMenu = new JPopupMenu();
    JMenuItem ImportCertMenuItem = new JMenuItem();
    JMenuItem UserLoginMenuItem = new JMenuItem();
    JMenuItem LogoutMenuItem = new JMenuItem();
    JMenuItem setPinMenuItem = new JMenuItem();
    JMenuItem UnlockPinMenuItem = new JMenuItem();
    JMenuItem InitTokenMenuItem = new JMenuItem();
    JMenuItem SOLoginMenuItem = new JMenuItem();
    JMenuItem UpdateMenuItem = new JMenuItem();
    JMenuItem RenameTokenMenuItem = new JMenuItem();
    /**
     * Source of every localized label; the constructor registers this tree with it so
     * updateResource can relabel the items.
     */
    private ResourceManager rm = ResourceManager.getInstance();

    
    
    
 /**
  * Certificate tree of the token last shown; set to null when the root or an empty slot is
  * clicked, so the next slot click builds a fresh one.
  */
 public CertificateTree m_certTree = null;
 
	
	/**
	 * Handles a click on the slot-list root: it shows module info, clears the slot-specific panes
	 * and drops the certificate tree.
	 */
	private void OnRootClick(ObjectNode objNode)
	{
		
		try 
		{
			m_mutex.acquire();
		} catch (InterruptedException e1) 
		{
			
			e1.printStackTrace();
		}
		
		// The mutex is taken and released at once, so the pane updates below only start after
		// acquire returns and run without holding it.
		m_mutex.release();
		
		m_bRootClicked = true;
		slotListNode sln = (slotListNode)objNode;
		
		//显示动态库信息
		if (libInfo == null)
		{			
			libInfo = new libInfoTable(sln.getP11Module().getModuleInfo(), rm.getString("field.type"), rm.getString("field.value"));
		}
		else
		{
			libInfo.UpdateData(sln.getP11Module().getModuleInfo());
		}
		
		
		if ( m_WatchSAFE != null )
		{
			m_WatchSAFE.setInfoPane(libInfo);
			
			// The root has no token, so the certificate and details panes of any earlier slot are
			// removed.
			m_WatchSAFE.RemoveCertTreePane();
			
			//清除TOKEN信息面板
			m_WatchSAFE.RemoveDetailsPane();
			if ( tokenInfoTable != null )
				tokenInfoTable.RemoveColumnHeader();
			m_WatchSAFE.repaint();
		}
		
		if ( m_certTree != null )
		{
			m_certTree.removeAll();
			m_certTree = null;
		}
	}
	
	
	/**
	 * Tells whether the slot's token answers: it asks for 5 random bytes through the token's
	 * session, and a PKCS11Exception counts as no token. On failure it shows the insert-token
	 * message, refreshes the window and returns false. When the slot or its module is null there
	 * is no probe and the result is true.
	 */
	private boolean CheckIsPresentToken(ObjectNode objNode)
	{
		slotNode sn = (slotNode)objNode;
		boolean bIsPresent = true;
		if ( (sn.getP11Slot()!=null) && (sn.getP11Slot().getP11Module()!=null) )
		{
			try 
			{
				// The bytes only serve as a probe; their values are never read.
				byte[] randomData = new byte[5];
				sn.getP11Slot().getP11Module().getP11Instance().C_GenerateRandom(sn.getP11Slot().getP11Token().getP11Session().getSessionHandle(), randomData);
			}
			catch(PKCS11Exception ex)
			{
				JOptionPane.showMessageDialog(
			               m_WatchSAFE,
				           rm.getString("msg.inserttoken"),
				           rm.getString("title.Main"),
				            JOptionPane.INFORMATION_MESSAGE);						
				m_WatchSAFE.UpdateUI();
				
				
				bIsPresent = false;				
			}
		}
		
		return bIsPresent;
	}
	
	
	/**
	 * Handles a left click on a slot: the slot info pane is shown, and for a present token the
	 * token info table and certificate tree are rebuilt and shown.
	 */
	private void OnSlotClick(ObjectNode objNode)
	{
		slotNode sn = (slotNode)objNode;
		
		// The probe has already shown its message, so nothing more is done for a missing token.
		if ( !CheckIsPresentToken(objNode) )
			return;
		
		if ( m_WatchSAFE != null )
		{
			//显示slot信息面板
			slotInfoTable sIT = new slotInfoTable(sn.getP11Slot().getSlotInfo(), rm.getString("field.type"), rm.getString("field.value"));
			m_WatchSAFE.setInfoPane(sIT);
			
			//清除TOKEN面板
			m_WatchSAFE.RemoveDetailsPane();
			if ( tokenInfoTable != null )
				tokenInfoTable.RemoveColumnHeader();
		 }

		if ( sn.getP11Slot().isPresent() == true )
		{
			m_bRootClicked = false;
			// The mutex stays held until after the certificate pane is placed, covering both the
			// token info table and the certificate tree rebuild.
			try {
				 
				m_mutex.acquire();
			}
			catch (InterruptedException e1)
			{
				 
				e1.printStackTrace();
			}

			if ( tokenInfoTable != null )
			{
					m_WatchSAFE.RemoveDetailsPane();
					 
					tokenInfoTable.removeAll();
					tokenInfoTable.RemoveColumnHeader();
					
					tokenInfoTable = null; 
					
			}
			
			//显示Token信息面板
			tokenInfoTable = new TokenInfoTable(sn.getP11Slot().getP11Token().getTokenInfo(), rm.getString("field.type"), rm.getString("field.value"));
			if ( m_WatchSAFE != null )
			{
				m_WatchSAFE.RemoveDetailsPane();
				m_WatchSAFE.setDetailsPane(tokenInfoTable);
			}

			//显示证书树
						if ( sn.getP11Slot().getP11Token() != null )
						{
							if (sn.getP11Slot().getP11Token().getP11Session()!=null)
							{
								// Any earlier tree is dropped first, so each click builds a new
								// CertificateTree for this slot's token.
								if ( m_certTree != null )
								{
									m_certTree.removeAll();
									m_certTree = null;
								}
							 	if ( m_certTree == null )
								{
								    m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);				
								    m_certTree.SetMutex(m_mutex);
								}
								else
									m_certTree.reload();
							}
						}
			
			this.repaint();
			// The certificate pane appears only when the token holds certificates; row 0 is then
			// expanded.
			if ( m_WatchSAFE != null )
			if ( (m_certTree != null) && (m_certTree.HasCert() ))
			{
				
				m_WatchSAFE.setCertTreePane(m_certTree);
				m_certTree.expandPath(m_certTree.getPathForRow(0));
			}
			m_mutex.release();
		}
		else
		{
			// With no token present, the panes are cleared only if no present slot has been
			// clicked since the last root click.
			if ( m_WatchSAFE != null )				
				if (m_bRootClicked == true)
				{
					m_WatchSAFE.RemoveCertTreePane();
					m_WatchSAFE.RemoveDetailsPane();
					if ( tokenInfoTable != null )
						tokenInfoTable.RemoveColumnHeader();
				}
			
			
			/**清除证书树面板*/
			if ( m_certTree != null )
			{
				m_certTree.removeAll();
				m_certTree = null;
			}
		}
	}
	
	
	/**
	 * Sets up and shows the token popup for a right click on a slot whose token answers the probe.
	 */
	private void OnRightClick(ObjectNode objNode, MouseEvent e)
	{
		slotNode sn = (slotNode)objNode;
		
		if ( !CheckIsPresentToken(objNode) )
			return;

		if ((e.getButton() == MouseEvent.BUTTON3) 
				 && (sn.getP11Slot().isPresent()))
		{	
			// The import handler reads m_certTree.GetVX509(), so the tree of this slot's token must
			// exist before the popup appears.
			if (m_certTree == null || m_certTree.m_p11token != sn.getP11Slot().getP11Token())
			{
				m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
				m_certTree.SetMutex(m_mutex);
		    }
			
			 	//set popUpMenu Enabled(true) or (false)
			 	ImportCertMenuItem.setEnabled(false);
		      	ImportCertMenuItem.removeMouseListener(ImportCertMenuItem_mouseAdapter);
		      	
		      	LogoutMenuItem.setEnabled(true);
				// A listener count of exactly one is taken to mean the adapter is not attached
				// yet, so it is added once; a second copy would run the action twice per press.
				if (LogoutMenuItem.getMouseListeners().length == 1)
				{
					LogoutMenuItem.addMouseListener(LogoutMenuItem_mouseAdapter);
				}
				LogoutMenuItem.setText(rm.getString("menu.logout"));
				
		      	UserLoginMenuItem.setEnabled(false);
		      	UserLoginMenuItem.removeMouseListener(UserLoginMenuItem_mouseAdapter);
				SOLoginMenuItem.setEnabled(false);
				SOLoginMenuItem.removeMouseListener(SOLoginMenuItem_mouseAdapter);
				
				setPinMenuItem.setEnabled(true);
				if (setPinMenuItem.getMouseListeners().length == 1)
				{	
					setPinMenuItem.addMouseListener(setPinMenuItem_mouseAdapter);
				}
				
				
				
				
				// Each item is either disabled with its adapter removed or enabled with its
				// adapter attached, so listener state follows the enabled state.
				if (sn.getP11Slot().getP11Token().isUserLogin())
				{
					
					setPinMenuItem.setText(rm.getString("menu.setuserpin"));
					LogoutMenuItem.setText(rm.getString("menu.logoutusr"));
					
					UnlockPinMenuItem.setEnabled(false);
					UnlockPinMenuItem.removeMouseListener(UnlockPinMenuItem_mouseAdapter);
					InitTokenMenuItem.setEnabled(false);
					InitTokenMenuItem.removeMouseListener(InitTokenMenuItem_mouseAdapter);
					
					ImportCertMenuItem.setEnabled(true);
					if (ImportCertMenuItem.getMouseListeners().length == 1)
					{				
						ImportCertMenuItem.addMouseListener(ImportCertMenuItem_mouseAdapter);
					}
					
				}
				else if (sn.getP11Slot().getP11Token().isSoLogin())
				{
					setPinMenuItem.setText(rm.getString("menu.setsopin"));
					LogoutMenuItem.setText(rm.getString("menu.sologout"));
				}
				else
				{
					InitTokenMenuItem.setEnabled(true);
					if (InitTokenMenuItem.getMouseListeners().length == 1)
					{
						InitTokenMenuItem.addMouseListener(InitTokenMenuItem_mouseAdapter);
					}
					
					UnlockPinMenuItem.setEnabled(true);
					if (UnlockPinMenuItem.getMouseListeners().length == 1)
					{
						UnlockPinMenuItem.addMouseListener(UnlockPinMenuItem_mouseAdapter);
					}
					
					setPinMenuItem.setEnabled(false);
					setPinMenuItem.removeMouseListener(setPinMenuItem_mouseAdapter);
			      	
			      	UserLoginMenuItem.setEnabled(true);
					if (UserLoginMenuItem.getMouseListeners().length == 1)
					{
						UserLoginMenuItem.addMouseListener(UserLoginMenuItem_mouseAdapter);
					}
					
					SOLoginMenuItem.setEnabled(true);
					if (SOLoginMenuItem.getMouseListeners().length == 1)
					{
						SOLoginMenuItem.addMouseListener(SOLoginMenuItem_mouseAdapter);
					}
					
					LogoutMenuItem.setEnabled(false);
					LogoutMenuItem.removeMouseListener(LogoutMenuItem_mouseAdapter);
			      	
				}
			tokenPopupMenu.show(this, e.getX(), e.getY());	
		}
	}
	
	
	/**
	 * Resets each label to its default text; OnRightClick overwrites the logout and set-PIN labels
	 * again when the popup is next shown.
	 */
	public void updateResource()
	{
		ImportCertMenuItem.setText(rm.getString("menu.import"));
		UserLoginMenuItem.setText(rm.getString("menu.usrlogin"));
		LogoutMenuItem.setText(rm.getString("menu.logout"));
		setPinMenuItem.setText(rm.getString("menu.setpin"));
		UnlockPinMenuItem.setText(rm.getString("menu.unlock"));
		InitTokenMenuItem.setText(rm.getString("menu.formattoken"));
		SOLoginMenuItem.setText(rm.getString("menu.sologin"));
		UpdateMenuItem.setText(rm.getString("menu.update"));
		RenameTokenMenuItem.setText(rm.getString("menu.rename"));
	}
 
	/**
	 * Registers for language changes, builds the popup, then fills the tree under the mutex.
	 */
	public mainTree(P11Module p11module , WatchSAFE wS)
	{
		
		rm.addListener(this);
		
		// The mutex must come from WatchSAFE before initSlot, because it is acquired around that
		// call.
		try
		{
			//没有必要创建新的 互斥信号量，使用原来的
    	    m_mutex = wS.GetMutex();
    	    jbInit();
		}
		catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
		try 
		{
			m_mutex.acquire();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		initSlot(p11module);
		m_mutex.release();
		
		// Assigned last, so during initSlot m_WatchSAFE is still null and the null checks on it
		// skip every pane update.
		m_WatchSAFE = wS;		
	}
	
	
	/**
	 * Releases the root node, removes the certificate pane and drops the info tables, setting each
	 * field to null.
	 */
	public void finalize()
	{				
		if (m_sln != null)
		{
			m_sln.finalize();
		}
	
		if ( m_certTree != null )
		{
			if ( m_WatchSAFE != null )
				m_WatchSAFE.RemoveCertTreePane();
			
			m_certTree.removeAll();		
			m_certTree = null;
		}	
		
		if (libInfo != null)
		{
			libInfo.removeAll();
			libInfo = null;
		}
		
		if (tokenInfoTable != null)
		{
			tokenInfoTable.RemoveColumnHeader();			
			tokenInfoTable.removeAll();
			tokenInfoTable = null;
		}
		
	}
	
	/**
	 * Rebuilds the root from the module, then passes the module on to the new root node's
	 * UpdateData.
	 */
	public void UpdateData( P11Module p11module )
	{
		
		initSlot(p11module);
		
		
		m_sln.UpdateData(p11module);
		
	}
	
	/**
	 * Replaces the whole tree: the old root is emptied and a new slotListNode becomes the root of
	 * a new model, with single selection.
	 */
	public void initSlot( P11Module p11module )
	{
		//删除所有节点
		removeAll();
		 
		// The old model is detached before its root node is emptied and replaced.
		setModel(null);
				
		m_p11module = p11module;
				
		if ( m_sln != null )
		{
			m_sln.removeAllChildren();
			m_sln = null;
		}

		m_sln = new slotListNode(p11module);		
		m_rootTreeModel = new DefaultTreeModel(m_sln);				
		setModel(m_rootTreeModel);
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);	 
	}
	
	/**
	 * Of the popup items only Rename and Update get their adapters here. OnRightClick attaches or
	 * removes the other items' adapters by login state.
	 */
	private void jbInit() throws Exception
	{
	    addMouseListener(new mainTree_this_mouseAdapter(this));
	    
	    setPinMenuItem_mouseAdapter = new mainTree_setPinMenuItem_mouseAdapter(this);
	    InitTokenMenuItem_mouseAdapter = new mainTree_InitTokenMenuItem_mouseAdapter(this);
	    UserLoginMenuItem_mouseAdapter = new mainTree_UserLoginMenuItem_mouseAdapter(this);
	    LogoutMenuItem_mouseAdapter = new mainTree_LogoutMenuItem_mouseAdapter(this);
	    SOLoginMenuItem_mouseAdapter = new mainTree_SOLoginMenuItem_mouseAdapter(this);
	    UnlockPinMenuItem_mouseAdapter = new mainTree_UnlockPinMenuItem_mouseAdapter(this);
	    RenameTokenMenuItem_mouseAdapter = new mainTree_RenameTokenMenuItem_mouseAdapter(this);
	    ImportCertMenuItem_mouseAdapter = new mainTree_ImportCertMenuItem_mouseAdapter(this);
	    
	    ImportCertMenuItem.setText(rm.getString("menu.import"));
	    setPinMenuItem.setText(rm.getString("menu.setpin"));
	    UpdateMenuItem.setText(rm.getString("menu.update"));
	    UpdateMenuItem.addMouseListener(new mainTree_UpdateMenuItem_mouseAdapter(this));
	    InitTokenMenuItem.setText(rm.getString("menu.formattoken"));
	    SOLoginMenuItem.setText(rm.getString("menu.sologin"));
	    UnlockPinMenuItem.setText(rm.getString("menu.unlock"));
	    UserLoginMenuItem.setText(rm.getString("menu.usrlogin"));
	    LogoutMenuItem.setText(rm.getString("menu.logout"));
	    
	    // Popup order: user login, SO login, logout, set PIN, unlock, format, rename, import,
	    // update, with separators in between.
	    tokenPopupMenu.add(UserLoginMenuItem);
	    tokenPopupMenu.addSeparator();
	    tokenPopupMenu.add(SOLoginMenuItem);
	    tokenPopupMenu.addSeparator();
	    tokenPopupMenu.add(LogoutMenuItem);
	    tokenPopupMenu.addSeparator();
	    tokenPopupMenu.add(setPinMenuItem);
	    tokenPopupMenu.addSeparator();
	    tokenPopupMenu.add(UnlockPinMenuItem);
	    tokenPopupMenu.addSeparator();
	    tokenPopupMenu.add(InitTokenMenuItem);
	    tokenPopupMenu.addSeparator();

	    RenameTokenMenuItem.setText(rm.getString("menu.rename"));
	    RenameTokenMenuItem.addMouseListener(RenameTokenMenuItem_mouseAdapter);
	    tokenPopupMenu.add(RenameTokenMenuItem);
	    tokenPopupMenu.addSeparator();
	    
	    ImportCertMenuItem.setText(rm.getString("menu.import"));
	    tokenPopupMenu.add(ImportCertMenuItem);
	    tokenPopupMenu.addSeparator();
	    tokenPopupMenu.add(UpdateMenuItem);
	}
	
	
	/**
	 * Returns the last node of the current selection path, or null when nothing is selected.
	 */
	protected ObjectNode getSelectedNode()
	{
		ObjectNode objNode = null;
		Object[] nodes = null;
		
		TreePath tp = getSelectionPath();
		if (tp == null)
		{
			return objNode;		
		}
		setSelectionPath(tp);	
		nodes = tp.getPath();
		objNode = (ObjectNode)nodes[nodes.length - 1];
			
		return objNode;
	}
	
	/**
	 * Each repaint rebuilds the info pane from the selection: library info for the root and slot
	 * info for a slot. It then shows or removes the certificate pane depending on m_certTree.
	 */
	public void repaint()
	{
		libInfoTable lIT = null;
		slotInfoTable sIT = null;
		ObjectNode objNode = getSelectedNode();
		
		
		if (objNode == null)
		{
			 //清除动态库信息面板
			 if ( m_WatchSAFE != null )
			 {
				m_WatchSAFE.RemoveInfoPane();
			 }
			 
			 
			 if ( m_certTree != null )
			 {
				 m_certTree.removeAll();
			 }
		}
		else if ( objNode.getObjectNodeName().compareTo( ObjectNode.ObjectName.SLOT_LIST) == 0 )
		{
			slotListNode sln = (slotListNode)objNode;
			
			//显示动态库信息
			lIT = new libInfoTable(sln.getP11Module().getModuleInfo(), rm.getString("field.type"), rm.getString("field.value"));
			if ( m_WatchSAFE != null )
				m_WatchSAFE.setInfoPane(lIT);
			
			// Dropping the tree here makes the block below remove the certificate pane while the
			// root is selected.
			m_certTree = null;
		}
		else if ( objNode.getObjectNodeName().compareTo( ObjectNode.ObjectName.SLOT_ITEM ) == 0 )
		{
			
				slotNode sn = (slotNode)objNode;							
				//显示slot信息面板				
				sIT = new slotInfoTable(sn.getP11Slot().getSlotInfo(), rm.getString("field.type"), rm.getString("field.value"));				
				if ( m_WatchSAFE != null )
					m_WatchSAFE.setInfoPane(sIT);
		}
		
		
		// The pane is set only when the tree holds certificates, but the tree is repainted either
		// way.
		if ( m_certTree != null )
		{
			if ( m_WatchSAFE != null  )
				if ( m_certTree.HasCert() )
					m_WatchSAFE.setCertTreePane(m_certTree);
			m_certTree.repaint();
	    }
	    else
	    {
	    		if (m_WatchSAFE != null)
				{
	    				m_WatchSAFE.RemoveCertTreePane();
				}
	    }
		
		super.repaint();  
	    
	}
	
	
	/**
	 * Selects the row under the pointer first, so the popup handlers that later call
	 * getSelectedNode act on the slot that was clicked. It then toggles that row's expansion and
	 * dispatches by node type and button.
	 */
	void this_mouseClicked(MouseEvent e)
	{
		
		// A click outside any row gives a null path; the selection is then empty and the method
		// returns below.
		setSelectionPath(getPathForLocation(e.getX(), e.getY()));
		ObjectNode objNode = getSelectedNode();
		if ( objNode == null )
		{
			return ;
		}
		
		TreePath tp = getPathForLocation( e.getX(), e.getY() );
		if(isExpanded(tp))
		{
			collapsePath(tp);
		}
		else
		{
			expandPath(tp);
		}
		
		if (objNode.getObjectNodeName().compareTo( ObjectNode.ObjectName.SLOT_LIST  ) == 0) 
		{
			OnRootClick(objNode);
		} 
		else if (e.getButton() == MouseEvent.BUTTON1 
				 && (objNode.getObjectNodeName().compareTo( ObjectNode.ObjectName.SLOT_ITEM) == 0))
		{
			OnSlotClick(objNode);
		}
		else if ((e.getButton() == MouseEvent.BUTTON3) 
				 && (objNode.getObjectNodeName().compareTo( ObjectNode.ObjectName.SLOT_ITEM) == 0))
		{
			OnRightClick(objNode, e);
		}
		else
		{
			if ( m_WatchSAFE != null )
			if ( m_bRootClicked )
			{
				m_WatchSAFE.RemoveCertTreePane();
				m_WatchSAFE.RemoveDetailsPane();
				if ( m_certTree != null )
				{
					m_certTree.removeAll();
					m_certTree = null;
				}
			}
		}
	}
	
	
	/**
	 * Logs in as user when who is true and as SO when false. It holds the mutex while the modal
	 * login dialog runs and releases it on every branch. After a successful login the certificate
	 * tree is built or reloaded and shown if it has certificates.
	 */
	void doLogin(boolean who)
	{
		ObjectNode objNode = getSelectedNode();
		
		if (objNode == null)
			return ;
		
		if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0)
		{
			slotNode sn = (slotNode)objNode;			
			if (sn.getP11Slot().isPresent())
			{										
				try {
					m_mutex.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
								
				String title = null;
				if(who)
				{
					title = new String(rm.getString("title.loginusr"));
				}
				else if(!who)
				{
					title = new String(rm.getString("title.loginso"));
				}
				else
				{
					title = new String("Login");
				}
				
				login ln = new login(title, who);
				ln.setModal(true);
				if (ln.Login(sn.getP11Slot().getP11Token(),who))
				{
					if (ln.IsLogined())
					{
						m_mutex.release();
						
						if (m_certTree == null)
						{
							m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
							m_certTree.SetMutex(m_mutex);
					    }
						else
							m_certTree.reload();					
						
					
						if ( (m_WatchSAFE != null) &&  (m_certTree.HasCert() ))
						{
							m_WatchSAFE.RemoveCertTreePane();
							m_WatchSAFE.setCertTreePane(m_certTree);
						}
					}
					else
					{
						m_mutex.release();
					}
				}
				else
				{
					m_mutex.release();
				}
									
			}
		}
	}
	
	/**
	 * Counts the token's certificates by kind, passes the counts and the list to the ImportCert
	 * dialog, and reloads the certificate tree once a download succeeds.
	 */
	void ImportCertMenuItem_mousePressed(MouseEvent e)
	{
		tokenPopupMenu.setVisible(false);
		
		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
		{
			return ;
		}
		
		if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0)
		{
			slotNode sn = (slotNode)objNode;
			
			if (sn.getP11Slot().isPresent())
			{																							
				P11Token p11token = sn.getP11Slot().getP11Token();
				
				// count the public-key and X.509 certificates already on the token
				int nSize = 0;
				if (m_certTree.GetVX509() != null)
				{
					nSize = m_certTree.GetVX509().size();
				}
				int nX509PublicCertCount = 0;
				int nX509CertCount = 0;
				// For example, a list holding two X509PublicKeyCertificate objects and one java
				// X509Certificate gives counts of 2 and 1; entries of any other type fall into
				// neither count.
				for (int i=0; i<nSize; i++)
				{
					if (m_certTree.GetVX509().get(i) instanceof X509PublicKeyCertificate)
						++nX509PublicCertCount;
					else if (m_certTree.GetVX509().get(i) instanceof X509Certificate)
						++nX509CertCount;
				}
					
				ImportCert ic = new ImportCert(m_WatchSAFE, nX509PublicCertCount, nX509CertCount, m_certTree.GetVX509());
				// A failed or cancelled download leaves the certificate tree as it was.
				if (!ic.DownloadCert(p11token))
					return;

				//reload Certificate
				if (m_certTree != null)
					m_certTree.reload();

				return;
				
			}
			
		}
	}
	

	/**
	 * After a user login the first row of the certificate tree is expanded, when the tree has
	 * certificates.
	 */
	void UserLoginMenuItem_mousePressed(MouseEvent e)
	{
		tokenPopupMenu.setVisible(false);
		doLogin(true);
		
		if ( (m_certTree != null) && (m_certTree.HasCert() ))
		{
			m_certTree.expandPath(m_certTree.getPathForRow(0));
		}
	}

	
	void SOLoginMenuItem_mousePressed(MouseEvent e)
	{
		tokenPopupMenu.setVisible(false);
		doLogin(false);
	}

	
	/**
	 * Logs out only when a user or SO is logged in, then rebuilds or reloads the certificate tree
	 * so repaint shows what is visible without a login.
	 */
	void LogoutMenuItem_mousePressed(MouseEvent e)
	{
		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
		{
			return ;
		}
		
		if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0)
		{
			slotNode sn = (slotNode)objNode;
			if (sn.getP11Slot().isPresent())
			{
				P11Token p11token = sn.getP11Slot().getP11Token();
				if (p11token.isUserLogin() || p11token.isSoLogin())
				{
					p11token.getP11Session().logout();
					
					if (m_certTree == null)
					{
						m_certTree = new CertificateTree(sn.getP11Slot().getP11Token(), m_WatchSAFE);
						m_certTree.SetMutex(m_mutex);
				    }
					else
						m_certTree.reload();	
					
					this.repaint();
				}
			}
		}
	}
	
	
	
	
	/**
	 * Rebuilds the tree from the stored module and selects row 0, the root, so repaint shows
	 * library info.
	 */
	void UpdateMenuItem_mousePressed(MouseEvent e)
	{
		initSlot(m_p11module);
		setSelectionPath(getPathForRow(0));
		this.repaint();
	}
	
	/**
	 * Opens the modal rename dialog with the mutex held; on every branch the mutex is released. On
	 * success the tree repaints and the window refreshes.
	 */
	void RenameTokenMenuItem_mousePressed(MouseEvent e)
	{
		ObjectNode objNode = getSelectedNode();
		if(objNode == null)
		{
			return ;
		}
		
		if( objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0)
		{
			
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				
				e1.printStackTrace();
			}
			
			slotNode sn = (slotNode)objNode;
			if(sn.getP11Slot().isPresent())
			{
				P11Token p11token = sn.getP11Slot().getP11Token();
				
				Function.CharArraryToString(p11token.getTokenInfo().label);						
				
				tokenPopupMenu.setVisible(false);
				
				Rename rn = new Rename(p11token, m_WatchSAFE);
				rn.setModal(true);
				rn.show();
				
				if (rn.IsSuccessed())
				{
					
					m_mutex.release();
					this.repaint();
					m_WatchSAFE.UpdateUI();
					
				}
				else
				{
					m_mutex.release();
				}
				 
			}
			else
			{
				m_mutex.release();
			}
		}
	}
	
	
 	/**
 	 * Formats the selected token: an SO login comes first, and the SO string it returns goes to
 	 * InitToken. On success the root is selected, the mutex released, and the window marked for
 	 * refresh before openModule(null) runs. Every branch after acquire releases the mutex.
 	 */
 	void initTokenAction()
	{
			tokenPopupMenu.setVisible(false);
			ObjectNode objNode = getSelectedNode();
			if (objNode == null)
			{
				return ;
			}
			
			if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0)
			{
				slotNode sn = (slotNode)objNode;
				if (sn.getP11Slot().isPresent())
				{	
					try {					
						m_mutex.acquire();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
								
					P11Token p11token = sn.getP11Slot().getP11Token();
					char[] label = p11token.getTokenInfo().label;
					
					login ln = new login(rm.getString("title.loginso"),false);
					if (ln.Login(sn.getP11Slot().getP11Token(),false))
					{
						if (ln.IsLogined())
						{
							String strSO = ln.GetSO();
							InitToken it = new InitToken(m_WatchSAFE, p11token, strSO);
							
							if (it.IsSuccessed())
							{
								// The root is selected before repaint so the panes show library
								// info rather than the token just formatted.
								setSelectionPath(getPathForRow(0));
								m_mutex.release();
								this.repaint();
								m_WatchSAFE.SetNeedRefresh(true);
								m_WatchSAFE.openModule(null);			
							}
							else
							{
								m_mutex.release();
							}
						}	
						else
						{
							m_mutex.release();
						}
					}
					else
					{
						m_mutex.release();
					}
 				}
			}
	}
	
	
	
	/**
	 * Only opens a WarningDialog, which receives this tree; the format itself is in
	 * initTokenAction.
	 */
	void InitTokenMenuItem_mousePressed(MouseEvent e)
	{
		tokenPopupMenu.setVisible(false);
		new WarningDialog(this);
	}
	
	
	/**
	 * Changes the PIN of whoever is logged in, holding the mutex; the release comes after the
	 * block, or right away when nobody is logged in.
	 */
	void setPinMenuItem_mousePressed(MouseEvent e)
	{
		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		
		if ( objNode == null)
			return;

		if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0 )
		{
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				
				e1.printStackTrace();
			}

			slotNode sn = (slotNode)objNode;
			if (sn.getP11Slot().isPresent())
			{
				P11Token p11token = sn.getP11Slot().getP11Token();
				// nothing to do unless someone is logged in
				if (p11token.whoLogin() < 0)
				{
					m_mutex.release();
					return;
				}
				
				
				char[] label = p11token.getTokenInfo().label;
				
				
				// The flag is false when the SO is logged in and true otherwise, e.g. a user
				// session gives true.
				SetPin st = new SetPin(p11token, (p11token.isSoLogin())?(false):(true));
				if (st.Successed())
				{
					st.dispose();
					this.repaint();
				}
			}
								
			m_mutex.release();			
		}
	}
	
	
	/**
	 * Runs the PIN unlock for the selected present token while holding the mutex, which is
	 * released afterwards whether or not a token was present.
	 */
	void UnlockPinMenuItem_mousePressed(MouseEvent e)
	{
		tokenPopupMenu.setVisible(false);
		ObjectNode objNode = getSelectedNode();
		if (objNode == null)
		{
			return ;
		}
		
		if (objNode.getObjectNodeName().compareTo(ObjectNode.ObjectName.SLOT_ITEM) == 0)
		{
			
			try {
				m_mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			slotNode sn = (slotNode)objNode;
			if (sn.getP11Slot().isPresent())
			{
				P11Token p11token = sn.getP11Slot().getP11Token();
				UnlockPIN ud = new UnlockPIN();
				
				ud.unlockpin (p11token);
				
			}
			m_mutex.release();
		}
	}


}
