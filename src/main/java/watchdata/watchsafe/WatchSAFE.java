/*
 * A Swing main window that loads a PKCS#11 library, shows its module info in a table and puts a
 * slot tree (mainTree) in the left pane. The library path comes from an OS-specific resource key
 * or from the OpenModule dialog. openModule and UpdateUI hold the shared Mutex while they swap the
 * module and the info table, and each new tree gets the same mutex. main keeps to one instance
 * through a localhost port: a later start connects and exits, and the running one raises its
 * frame. Language changes go through the ResourceManager singleton, with this frame registered as
 * a listener whose updateResource relabels menus and buttons.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import watchdata.pkcs.pkcs11.P11Module;

public class WatchSAFE
	extends JFrame implements LanguageChangeListener{
	
	/**
	 * Created and started with this frame at the end of the constructor; no other member of this
	 * class touches it.
	 */
	private RefreshThread m_autorefreshth =null;
	
	/**
	 * Mutex shared with the slot tree; UpdateUI and openModule hold it while they rebuild the
	 * module info.
	 */
	//当前的互斥信号量
	private Mutex m_mutex = null;
	
	/**
	 * Stays 0 until the first token-less openModule call, then stays 1. So only that first call
	 * skips the "insert token" dialog.
	 */
	private int m_nShowTimes = 0;
	
	
	
	public Mutex GetMutex()
	{
		return m_mutex;
	}
	
	public void SetMutex(Mutex mutex)
	{
		m_mutex = mutex;
	}
	
	
	




	/**
	 * The loaded PKCS#11 module, or null when none is loaded; openModule, UpdateUI and the close,
	 * update and exit handlers replace or finalize it.
	 */
	P11Module m_p11module = null;

	/**
	 * Slot tree shown in SlotTreeScrollPane; rebuilt on each load and handed the shared mutex, and
	 * its m_certTree is cleared in UpdateUI.
	 */
	mainTree m_mainTree = null;
	JToolBar mainToolBar = new JToolBar();
	JMenuBar mainMenuBar = new JMenuBar();


	JMenu FileMenu = new JMenu();
    JMenu LanguageMenu = new JMenu();
    JMenu HelpMenu = new JMenu();


	JButton SOButton = new JButton();
	JButton UserButton = new JButton();
	JButton LogoutButton = new JButton();
	JButton UnlockButton = new JButton();
	JButton DelCertButton = new JButton();
	JButton InitButton = new JButton();
	JButton setpinButton = new JButton();
	JButton UpdateButton = new JButton();
	JButton ExitButton = new JButton();

	JLabel statusLabel = new JLabel();
	JSplitPane mainSplitPane = new JSplitPane();
	JSplitPane treeSplitPane = new JSplitPane();

    JScrollPane SlotTreeScrollPane = new JScrollPane();
    JScrollPane CertTreeScrollPane = new JScrollPane();

    JSplitPane subSplitPane1 = new JSplitPane();
	JScrollPane subScrollPane1 = new JScrollPane();
	JScrollPane subScrollPane2 = new JScrollPane();


	JMenu ModuleMenu = new JMenu();
	JMenuItem openModuleMenuItem = new JMenuItem();
	JMenuItem closeModuleMenuItem = new JMenuItem();
	JMenuItem exitMenuItem = new JMenuItem();
	JMenuItem updateMenuItem = new JMenuItem();


    JMenuItem englishMenuItem = new JMenuItem();
    JMenuItem portugueseMenuItem = new JMenuItem();
    JMenuItem zhMenuItem = new JMenuItem();

	JMenuItem aboutMenuItem = new JMenuItem();

	
    /**
     * Count of slots with a token present from the last openModule; 0 when no module loaded or the
     * slot query threw.
     */
    long    m_lSoltCount = 0;
    
    /**
     * When true, the next openModule finalizes the loaded library, if any, and loads it anew. It is
     * cleared only after the load succeeds.
     */
    private boolean m_bIsNeedRefresh = false;
    
    /**
     * Process-wide singleton; the constructor registers this frame with it, and the language menu
     * handlers switch its locale.
     */
    private ResourceManager rm = ResourceManager.getInstance();
    
    public ResourceManager GetResource()
    {
    	return rm;
    }
    
    public void SetNeedRefresh(boolean bIsNeedRefresh)
    {
    	this.m_bIsNeedRefresh = bIsNeedRefresh;
    }

    /**
     * Reloads the platform PKCS#11 library and rebuilds the slot tree and info pane. On an OS that
     * is neither Linux, Mac nor Windows it returns once the old library is finalized and its tree
     * removed; when the library does not load again the panes stay empty.
     */
    public void UpdateUI()
	{
		// With a module loaded the library is reloaded here; without one, openModule(null) does
		// the full load under the mutex, and the tree it builds is then torn down and rebuilt
		// below.
		if(m_p11module != null)
	    {
	   try
		 {
	        // The library is finalized before a new P11Module is created for the same platform
	        // path. The old tree leaves the pane first, while its slots can still be read.
	        RemoveMainPane();
	        m_p11module.getP11Instance().C_Finalize(null);
	        m_p11module = null;

	        // The OS name is matched by substring in this order, so "Mac OS X" picks libpathMAC
	        // and "Windows 10" picks libpathWIN32.
	        String strOS = System.getProperty("os.name");
	        if(strOS.contains(new String("Linux")))
	        {
	            m_p11module = new P11Module(rm.getString("libpath"));
	        }
	        else if(strOS.contains(new String("Mac")))
	        {
	            m_p11module = new P11Module(rm.getString("libpathMAC"));
	        }
	        else if(strOS.contains("Windows"))
	        {
	            m_p11module = new P11Module(rm.getString("libpathWIN32"));
	        }
	        else
	        {
	            return;
	        }
		}
		catch(Exception ex)
		{
			// If the P11Module constructor throws, m_p11module is still null from the step above,
			// so the null check further down empties the info pane.
			ex.printStackTrace();
		}             
	    }
	    else
	    {
	        openModule(null);
	    }
	

		// The old tree, its cert tree and the details and cert panes are cleared before a fresh
		// tree is built, so no pane keeps a component tied to the finalized library.
		if(m_mainTree !=null)
		{
		RemoveDetailsPane();
		RemoveCertTreePane();

		if(m_mainTree.m_certTree != null)
		{
		  m_mainTree.m_certTree.removeAll();
		  m_mainTree.m_certTree = null;
		}
		m_mainTree.removeAll();		
		m_mainTree.finalize();
		m_mainTree = null;
	    }

		if (m_p11module == null)
		{
			// The library did not load again: the panes stay empty, as openModule leaves them.
			RemoveInfoPane();
			return;
		}
		// The tree is built before the mutex is taken; only selecting row 0, making the info table
		// and swapping the viewport happen under it.
		m_mainTree = new mainTree(m_p11module, this);
		m_mainTree.SetMutex(m_mutex);

       //互斥
        try 
        {
			// An interrupt is only printed; the method goes on without the lock and still calls
			// release at the end.
			m_mutex.acquire();
		} 
        catch (InterruptedException e1)
		{
			e1.printStackTrace();
		} 
	    m_mainTree.setSelectionPath(m_mainTree.getPathForRow(0));    
		  libInfoTable libIT = new libInfoTable(
	            		m_p11module.getModuleInfo(),
						rm.getString("field.type"),
						rm.getString("field.value"));
       setInfoPane(libIT);
	    
	   SlotTreeScrollPane.getViewport().removeAll();
	   SlotTreeScrollPane.getViewport().add(m_mainTree);

		
        //释放信号量
       m_mutex.release();
	}
    

    
     /**
      * Listener callback for the ResourceManager this frame registered with; sets every menu, item
      * and toolbar text again from the current bundle, the module menu's text coming from
      * SystemLocale instead.
      */
     @Override
     public void updateResource()
        {
		 this.setTitle(rm.getString("title.Main"));
		   FileMenu.setText(rm.getString("menu.file"));
		   exitMenuItem.setText(rm.getString("menu.exit"));
		   updateMenuItem.setText(rm.getString("menu.refresh"));
		   openModuleMenuItem.setText(rm.getString("menu.open"));
		   closeModuleMenuItem.setText(rm.getString("menu.close"));
		   ModuleMenu.setText(SystemLocale.getMenuModule());
		   UpdateButton.setText(rm.getString("menu.refresh"));
		   ExitButton.setText(rm.getString("menu.exit"));
		   LanguageMenu.setText(rm.getString("menu.language"));
		   englishMenuItem.setText(rm.getString("menu.english"));
		   zhMenuItem.setText(rm.getString("menu.zh"));
		   portugueseMenuItem.setText(rm.getString("menu.portuguese"));
		   HelpMenu.setText(rm.getString("menu.help"));
		   aboutMenuItem.setText(rm.getString("menu.about"));
        }
     
	/**
	 * Picks a language, sets the icon and lays out the window, then creates the mutex before the
	 * first openModule, which acquires it, and starts the refresh thread last.
	 */
	public WatchSAFE() {
		
		rm.addListener(this);
 		 
		// Country code to locale: CN gives en_US, BR pt_BR, US en_US, PT pt_PT, any other en_US;
		// zh_CN is reached only through the language menu.
		String strCN = new String(java.util.Locale.getDefault().getCountry());
	     
		try {
			URL url = WatchSAFE.class.getResource("/res/logo.jpg");  
		   
			 /*根据系统国家选择加载语言包*/
			 if(strCN.compareTo("CN") == 0)
					{
					 ResourceManager.getInstance().changeLang(new Locale("en","US"));
					}
			  else if(strCN.compareTo("BR") == 0)
					{
					 ResourceManager.getInstance().changeLang(new Locale("pt","BR"));
					}else if(strCN.compareTo("US") == 0)
					{
					 ResourceManager.getInstance().changeLang(new Locale("en","US"));
					}

			else if(strCN.compareTo("PT") == 0)
				{
				 ResourceManager.getInstance().changeLang(new Locale("pt","PT"));
				}
				else{
					ResourceManager.getInstance().changeLang(new Locale("en","US"));}

			ImageIcon img = new ImageIcon(url);		
			this.setIconImage(img.getImage());  
			
			jbInit();		
			setPlace();
		}
		catch(Exception e) {			
			// An exception here skips the remaining layout steps, but the mutex, module load and
			// refresh thread below still run.
			e.printStackTrace();					
		}
		
		
		//创建互斥信号量
		m_mutex = new Mutex();
		this.setTitle(rm.getString("title.Main"));
        openModule(null);
        m_autorefreshth = new RefreshThread(this);
        m_autorefreshth.start();

	}


	/**
	 * Port used both by main to detect a running instance and by Server to listen; Server raises
	 * it to 50001 when its bind fails.
	 */
	private static int iPort =50000;

	private static JFrame frame =null;
	
	/**
	 * A successful connect to localhost:iPort means another instance is listening, so this one
	 * exits; a refused connect throws, is ignored, and this process goes on to build its window.
	 */
	public static void main(String[] args)
	{
		
		   Socket socket = null;
	        Thread thread = null;

	       try
	       {
	           socket = new Socket("localhost", iPort);
	           socket.close();

	           //找到相同进程退出运行
	           System.exit(0);
	       }
	       catch(Exception e)
	       {
	       }
    		
			 thread = new Thread(new Server());
		      // Daemon, so this listener by itself does not keep the JVM running.
		      thread.setDaemon(true);
		      
		    // The frame is created and shown before the listener starts, so Server never reads a
		    // null frame.
		    frame = new WatchSAFE();
  		   frame.show();
              
  		   thread.start();
		
	}



	/**
	 * Listener that brings this window forward each time another instance connects to the port.
	 */
	static class Server implements Runnable 
	{
		  @Override
		  public final void run()
		    {
		        ServerSocket serversocket = null;

		        //监听
		        if (iPort < 50001)
		        {
		            // One bind is attempted; on failure iPort becomes 50001 and serversocket stays
		            // null, so the accept below throws into the catch and the thread returns.
		            try
		            {
		                serversocket = new ServerSocket(iPort);
		            }

		            catch(Exception ex)
		            {
		                //下一个端口
		                ++iPort;
		            }
		        }

		        try
		        {
		            // Each connection restores an iconified frame to NORMAL, after which the
		            // second check passes and the frame is raised and focused; the loop ends only
		            // when something in it throws.
		            while(true)
		            {
		                // The accepted socket is closed unread; the connection alone is the signal.
		                serversocket.accept().close();
		                
		                //最小化
		                if (frame.getExtendedState() == Frame.ICONIFIED)
		                {
		                    frame.setExtendedState(Frame.NORMAL);
		                }
		                
   
		                //获取焦点
		                if (frame.getExtendedState() != Frame.ICONIFIED)
		                {
		                    frame.toFront();
		                    frame.requestFocus();
		                    frame.repaint();
		                }
		            }
		        }
		        catch(Exception ex)
		        {
		        	return;
		        }
		    }
	}



	/**
	 * Centers using the size jbInit set: 600x450 on a 1920x1080 screen gives location (660, 315).
	 * getSize returns a copy, so the clamp to screen size changes only this calculation, not the
	 * window, and keeps the location from going negative.
	 */
	private void setPlace() {			
		// 获得全屏尺寸
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();  
		// 窗口尺寸
		Dimension frameSize = this.getSize();		
		// 若超出屏幕
		if (frameSize.height > screenSize.height)	
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		// 将窗口放在全屏中央				
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);	
	}

	 /**
	  * Builds the fixed 600x450 layout: toolbar north, status label south, and a main split whose
	  * left side stacks the slot tree over the cert tree and whose right side stacks the info pane
	  * over the details pane.
	  */
	 private void jbInit() throws Exception 
	 {
		 
	        setSize(600, 450);
	        setResizable(false);
	        statusLabel.setText("");

	        subSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
	        subSplitPane1.setPreferredSize(new Dimension(59, 60));
	        subSplitPane1.setOneTouchExpandable(true);

	        ModuleMenu.setText(SystemLocale.getMenuModule());
	        
	        FileMenu.setText(rm.getString("menu.file"));
	        exitMenuItem.setText(rm.getString("menu.exit"));
	        updateMenuItem.setText(rm.getString("menu.refresh"));
	        openModuleMenuItem.setText(rm.getString("menu.open"));
	        // Menu items react to mousePressed through MouseAdapters, not ActionListeners, so
	        // keyboard activation of these items does not reach their handlers.
	        openModuleMenuItem.addMouseListener(new WatchSAFE_openModuleMenuItem_mouseAdapter(this));
	        closeModuleMenuItem.setText(rm.getString("menu.close"));
	        closeModuleMenuItem.addMouseListener(new WatchSAFE_closeModuleMenuItem_mouseAdapter(this));
	        ModuleMenu.add(openModuleMenuItem);
	        ModuleMenu.add(closeModuleMenuItem);
	        UpdateButton.setText(rm.getString("menu.refresh"));
	        UpdateButton.addActionListener(new WatchSAFE_UpdateButton_actionAdapter(this));
	        ExitButton.setText(rm.getString("menu.exit"));
	        ExitButton.addActionListener(new WatchSAFE_ExitButton_actionAdapter(this));
	        mainToolBar.add(UpdateButton);
	        mainToolBar.add(ExitButton);
	        getContentPane().add(mainToolBar, BorderLayout.NORTH);
	        exitMenuItem.addMouseListener(new WatchSAFE_exitMenuItem_mouseAdapter(this));
	        updateMenuItem.addMouseListener(new WatchSAFE_updateMenuItem_mouseAdapter(this));

	        
	        getContentPane().add(statusLabel, BorderLayout.SOUTH);
	        getContentPane().add(mainSplitPane , BorderLayout.CENTER);
	       
	       treeSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT); 
	       treeSplitPane.add(SlotTreeScrollPane,"top");
	       treeSplitPane.add(CertTreeScrollPane,"bottom");
	       
	        mainSplitPane.add(treeSplitPane, "left");

	        subSplitPane1.add(subScrollPane1, "left");
	        subSplitPane1.add(subScrollPane2, "right");
	        mainSplitPane.add(subSplitPane1, "right");
	        
	        
	        englishMenuItem.setText(rm.getString("menu.english"));
	        englishMenuItem.addMouseListener(new WatchSAFE_englishMenuItem_mouseAdapter(this));

	        LanguageMenu.setText(rm.getString("menu.language"));
	        LanguageMenu.add(englishMenuItem);

	        portugueseMenuItem.setText(rm.getString("menu.portuguese"));
	        portugueseMenuItem.addMouseListener(new WatchSAFE_portugueseMenuItem_mouseAdapter(this));
	        LanguageMenu.add(portugueseMenuItem);
	        
	        zhMenuItem.setText(rm.getString("menu.zh"));
	        zhMenuItem.addMouseListener(new WatchSAFE_zhMenuItem_mouseAdapter(this));
	        LanguageMenu.add(zhMenuItem);
        
	        HelpMenu.setText(rm.getString("menu.help"));
	        aboutMenuItem.setText(rm.getString("menu.about"));
	        aboutMenuItem.addMouseListener(new WatchSAFE_aboutMenuItem_mouseAdapter(this));
	        HelpMenu.add(aboutMenuItem);
	        
	        mainMenuBar.add(FileMenu);
	        mainMenuBar.add(ModuleMenu);
	        mainMenuBar.add(LanguageMenu);
	        mainMenuBar.add(HelpMenu); 
	        FileMenu.add(updateMenuItem);       
	        FileMenu.add(exitMenuItem);

	        this.setJMenuBar(mainMenuBar);
	        subSplitPane1.setDividerLocation(300);
	        mainSplitPane.setDividerLocation(120);
	        // 1000 lies past the 450-pixel frame height, so the cert tree pane is hidden until
	        // setCertTreePane moves the divider; RemoveCertTreePane sets 1000 again.
	        treeSplitPane.setDividerLocation(1000);
	    }
	 
	 @Override
	    protected void processWindowEvent(WindowEvent e) 
	 {
	        super.processWindowEvent(e);

	        // On close, finalizes the library (errors only printed), releases the mutex and exits
	        // the JVM.
	        if (e.getID() == WindowEvent.WINDOW_CLOSING) 
	        {
	            try
	            {
	                if(m_p11module != null)
	                {
	                    m_p11module.getP11Instance().C_Finalize(null);
	                }
	            }
	            catch(Exception ex)
	            {
					ex.printStackTrace();
	            }
	            m_mutex.release();
	            System.exit(0);
	        }
	 }

	/**
	 * Loads a module from path, or from the OS default library when path is null, under the mutex.
	 * A loaded module is kept unless m_bIsNeedRefresh is set, so passing a new path alone does not
	 * replace it. Then counts token-present slots, shows the module info and builds the slot tree.
	 */
	void openModule(String path) {

		 //互斥
        try 
        {
			m_mutex.acquire();
		} 

        catch (InterruptedException e1)
		{
			e1.printStackTrace();
		} 
		
		if(null == path)
		{
		  //加载通用的PKCS#11 DLL文件
		  String strOS = System.getProperty("os.name");
        if(strOS.contains(new String("Linux")))
        {
            path   = new String(rm.getString("libpath"));
        }
        else if(strOS.contains(new String("Mac")))
        {
            path   = new String(rm.getString("libpathMAC"));
        }
        else if(strOS.contains("Windows"))
        {
            path = new String(rm.getString("libpathWIN32"));
        }
        else
        {
            // Every return from this method releases the mutex taken at the top, here, on the load
            // failure path and before the tree is built.
            m_mutex.release();
            return;
        }
		}
      //关闭主树	
		if(m_mainTree !=null)
		{
		// The old tree leaves the pane and is finalized before any module change, so it never
		// shows slots of an unloaded library.
		RemoveMainPane();
		m_mainTree.removeAll();		
		m_mainTree.finalize();
		m_mainTree = null;
	    }

	        // A refresh finalizes the loaded module, if any, and loads the library of the path.
	        if(m_bIsNeedRefresh)
	        {
	            	try
	    			{
	    	            if(m_p11module != null)
	    	                m_p11module.getP11Instance().C_Finalize(null);
	    	            m_p11module = null;
	    	            m_p11module = new P11Module(path);
	    	            m_bIsNeedRefresh = false;
	    			}
	    			catch(Exception ex)
	    			{
	    				ex.printStackTrace();
	    			}
	        }
	        else
	        {
	        	try
	        	{
	        		// The catch takes Throwable, so Errors as well as exceptions from the load are
	        		// only printed and m_p11module stays null.
	        		if(m_p11module == null)
	        		 m_p11module = new P11Module(path); 
	        	}
	        	catch(Throwable ex)
	        	{
	        		ex.printStackTrace();
	        	}
	        }
	        
	        //判断是否有Slot
		   long lSlots = 0;
	        if (m_p11module != null)
	        {
	        	try
	        	{
	        		long[] Slots = null;
		            if (m_p11module != null)
		            {
		                // Only slots with a token present are counted, e.g. two readers holding
		                // one card give lSlots 1.
		                Slots = m_p11module.getP11Instance().C_GetSlotList(P11Module.SlotRequirement.TOKEN_PRESENT);
		            }
		            
		            if (Slots != null)
		            {
		            	lSlots = Slots.length;                	
		            }
	        	}
	        	catch(Throwable ex)
	        	{
	        		ex.printStackTrace();
	        	}
	        }

	        m_lSoltCount = lSlots;
	        if (m_p11module == null)
	        {
	        	// No module could be loaded: the old tree is already out of its pane, and the
	        	// library table goes too.
	        	RemoveInfoPane();
	        	m_mutex.release();
	        	return;
	        }
	        closeModuleMenuItem.setEnabled(true);
	         
	        libInfoTable libIT = new libInfoTable(
	            		m_p11module.getModuleInfo(),
	                    rm.getString("field.type"),
	                    rm.getString("field.value"));
	        setInfoPane(libIT);
	        
	        // The mutex is released before the new tree is built and shown, whereas UpdateUI holds
	        // it through the viewport swap.
	        m_mutex.release();
	        
	        m_mainTree = new mainTree(m_p11module, this);
	        m_mainTree.SetMutex(m_mutex);
	        m_mainTree.setSelectionPath(m_mainTree.getPathForRow(0));
	        SlotTreeScrollPane.getViewport().removeAll();
	        SlotTreeScrollPane.getViewport().add(m_mainTree);
	        
	        // No token: the first such call stays silent; every later call shows the insert-token
	        // message.
	        if(lSlots <= 0)
	        {
	        	if(m_nShowTimes != 0)
	        	{
	        		JOptionPane.showMessageDialog(this, rm.getString("msg.inserttoken"), rm.getString("title.Main"), JOptionPane.INFORMATION_MESSAGE);  
	        	}
	        	else
	        	{
	        		m_nShowTimes++;
	        	}
	           
	        }
    }

	/**
	 * Closes the menu popup by hand since the handler runs on mouse press, centers the dialog as
	 * setPlace does, and loads the chosen path unless the dialog returned null or it equals the
	 * loaded module's path.
	 */
	void openModuleMenuItem_mousePressed(MouseEvent e) {
	
	  if (!openModuleMenuItem.isEnabled()) return;
	  	
      ModuleMenu.setPopupMenuVisible(false);
      ModuleMenu.setSelected(false);

      OpenModule om = new OpenModule();
	  
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = om.getSize();		
		if (frameSize.height > screenSize.height)	
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		om.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	  
      String modulePath = om.showOpen();
      if (modulePath == null ||
          (m_p11module != null && m_p11module.getP11Instance() != null &&
           modulePath.equals(m_p11module.getP11Instance().getPKCS11ModulePath())))
      {
          return;
      }

      openModule(modulePath);
    }

	/**
	 * Finalizes the tree and the module, empties all four panes and disables the token buttons;
	 * the open item stays enabled so another module can be loaded.
	 */
	void closeModuleMenuItem_mousePressed(MouseEvent e) {
			
		if (!closeModuleMenuItem.isEnabled()) return;
		RemoveMainPane();
		if(m_mainTree != null)
        {
            m_mainTree.finalize();
            m_mainTree = null;
        }
        if(m_p11module != null)
        {
            m_p11module.finalize();
            m_p11module = null;
        }

       closeModuleMenuItem.setEnabled(false);
       openModuleMenuItem.setEnabled(true);

       RemoveCertTreePane();
       RemoveDetailsPane();
       RemoveInfoPane();
       RemoveMainPane();
       
       SOButton.setEnabled(false);
       UserButton.setEnabled(false);
       InitButton.setEnabled(false);
       LogoutButton.setEnabled(false);
       DelCertButton.setEnabled(false);
       setpinButton.setEnabled(false);
       UnlockButton.setEnabled(false);
    }

    void exitMenuItem_mousePressed(MouseEvent e) 
    {
        try
        {
            if(m_p11module != null)
            {
                // Same shutdown as the window close, but without releasing the mutex.
                m_p11module.getP11Instance().C_Finalize(null);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        System.exit(0);
    }



	void updateMenuItem_mousePressed(MouseEvent e) {
		 // The flag makes openModule finalize the current module and load the OS default library
		 // anew; openModule clears it only after that load succeeds.
		 m_bIsNeedRefresh = true;
	        openModule(null);
		
	}



	

	void englishMenuItem_mousePressed(MouseEvent e)
		{
    	 ResourceManager.getInstance().changeLang(new Locale("en","US"));
		}
	
	
	void zhMenuItem_mousePressed(MouseEvent e)
	{
 	 // The only path to zh_CN; the constructor maps a CN country to en_US.
 	 ResourceManager.getInstance().changeLang(new Locale("zh","CN"));
	}
	
	void portugueseMenuItem_mousePressed(MouseEvent e)
		{
    	 ResourceManager.getInstance().changeLang(new Locale("pt","BR"));
		}
	
	
	void aboutMenuItem_mousePressed(MouseEvent e)
	{
		About about = new About(this);
		about.show();
	}

	/**
	 * Each call installs a new library table and then clears the info, details and cert panes, so
	 * those three are empty afterwards; the slot tree repaints and the frame's own repaint runs
	 * last.
	 */
	@Override
	public void repaint()
	{
		
		  if(m_p11module != null)
	    {
		  libInfoTable libIT = new libInfoTable(
		            		m_p11module.getModuleInfo(),
		                    rm.getString("field.type"),
		                    rm.getString("field.value"));
		        setInfoPane(libIT);
	    }
	
		RemoveInfoPane();
		RemoveDetailsPane();
		RemoveCertTreePane();
		if(m_mainTree != null)
		{
		m_mainTree.repaint();
		}
		super.repaint();
	}
	
	public void setSOButton(){
		SOButton.setEnabled(true);

	}

	public void clearSOButton(){
		SOButton.setEnabled(false);

	}

	public void setUserButton(){
		UserButton.setEnabled(true);

	}

	public void clearUserButton(){
		UserButton.setEnabled(false);

	}

	public void setLogoutButton(){
		LogoutButton.setEnabled(true);

	}

	public void clearLogoutButton(){
		LogoutButton.setEnabled(false);

	}

	public void setInitButton(){
		InitButton.setEnabled(true);
	}

	public void clearInitButton(){
		InitButton.setEnabled(false);

	}

	public void setDelCertButton(){
		DelCertButton.setEnabled(true);

	}

	public void clearDelCertButton(){
		DelCertButton.setEnabled(false);

	}
	public void setUnlockButton(){
		UnlockButton.setEnabled(true);

	}

	public void clearUnlockButton(){
		UnlockButton.setEnabled(false);

	}
	public void setsetpinButton(){
		setpinButton.setEnabled(true);

	}

	public void clearsetpinButton(){
		setpinButton.setEnabled(false);

	}


	/**
	 * Finalizes the module through P11Module.finalize and empties the tree, leaving m_p11module
	 * null so openModule(null) loads a new one without needing the refresh flag.
	 */
	void UpdateButton_actionPerformed(ActionEvent e) {

			
		  if(m_p11module != null)
	        {
	            m_p11module.finalize();
	            m_p11module = null;
	            
	            if(m_mainTree != null)
	              m_mainTree.removeAll();
	        }

	        openModule(null);

	}

	void ExitButton_actionPerformed(ActionEvent e) {

	     if(m_p11module != null)
	     {
	            m_p11module.finalize();
	            m_p11module = null;
	     }

	     // Disposes the frame instead of calling System.exit as the window close and exit menu do.
	     dispose();
	}
	/**
	 * Each set and Remove pane method returns true and replaces the viewport's whole content, so a
	 * pane holds at most one component.
	 */
	public boolean setInfoPane(JTable jt)
	{
	    subScrollPane1.getViewport().removeAll();
	    subScrollPane1.getViewport().add(jt);
	    return true;
	}

	public boolean RemoveInfoPane()
	{
	    subScrollPane1.getViewport().removeAll();
	    subScrollPane1.getViewport().repaint();
	    return true;
	}

	/**
	 * Moves the divider to half the split's current height, undoing the 1000 set by jbInit and
	 * RemoveCertTreePane so the cert tree becomes visible.
	 */
	public boolean setCertTreePane(Component jt)
	{
		CertTreeScrollPane.getViewport().removeAll();
		CertTreeScrollPane.getViewport().add(jt);
		CertTreeScrollPane.getViewport().repaint();
		CertTreeScrollPane.setVisible(true);
		 treeSplitPane.setDividerLocation(treeSplitPane.getSize().height/2);
	    return true;
	}
	public boolean RemoveCertTreePane()
	{
		CertTreeScrollPane.getViewport().removeAll();
		CertTreeScrollPane.getViewport().repaint();
		
		 treeSplitPane.setDividerLocation(1000);
		 treeSplitPane.repaint();
	    return true;
	}
	
	public boolean setDetailsPane(Component jt)
	{
	    subScrollPane2.getViewport().removeAll();
	    subScrollPane2.getViewport().add(jt);
	    subScrollPane2.getViewport().repaint();
	    return true;
	}
	
	public boolean RemoveDetailsPane()
	{
		subScrollPane2.getViewport().removeAll();
		subScrollPane2.getViewport().repaint();

	    return true;
	}
	
	 public boolean RemoveMainPane()
	    {
	    	SlotTreeScrollPane.getViewport().removeAll();
	    	SlotTreeScrollPane.getViewport().repaint();
	    	return true;
	    }
}
