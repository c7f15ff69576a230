/*
 * Resets a token's user PIN through a dialog. The user types the new PIN twice, and typed keys are
 * filtered. On OK the code checks the entries, makes sure the security officer is logged in, then
 * calls initpin on the token's session. unlockpin must run first because it stores the token that
 * OnOK reads, and then it shows the dialog. The dialog registers with ResourceManager when built
 * and unregisters in dispose, so updateResource relabels it only while it is open.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;

public class UnlockPIN extends JDialog implements LanguageChangeListener, KeyListener{
	String m_title = null;
	P11Token m_p11token =null;
	JPanel mainpanel = new JPanel();
	GridLayout gridlayout = new GridLayout(4,2,30,20);
	JLabel jLabel2 = new JLabel(SystemLocale.getDlgUserNewPin(), SwingConstants.LEFT);
	JPasswordField NewPassword = new JPasswordField();
	JLabel jLabel3 = new JLabel(SystemLocale.getDlgUserConfirmPin(), SwingConstants.LEFT);
	JPasswordField rePassword = new JPasswordField();
	JLabel jLabelPinRange = new JLabel(SystemLocale.getDlgPinRange(), SwingConstants.LEFT);
	JLabel jLabeltab1 = new JLabel(SystemLocale.getDlgPinLength(), SwingConstants.LEFT);
	JButton OKButton = new JButton();
	JButton CancelButton = new JButton();
	private ResourceManager rm = ResourceManager.getInstance();
	
	public void updateResource() {
		 this.jLabel2.setText(rm.getString("label.newpin"));
		 this.jLabel3.setText(rm.getString("label.confirmpin"));
		 // Wrapped in html so that the combined length and range text can wrap inside the label's
		 // 270 by 40 bounds.
		 this.jLabeltab1.setText("<html>" + rm.getString("label.pinlength") + " " + rm.getString("label.pinrange") + "</html>");
		 this.OKButton.setText(rm.getString("btn.ok"));
		 this.CancelButton.setText(rm.getString("btn.cancel"));
		 m_title = rm.getString("title.unlock");
		this.setTitle(rm.getString("title.unlock"));
	}
	
	public void keyTyped(KeyEvent event)
	{
		char ch=event.getKeyChar();
		// Enter on the Cancel button closes the dialog. Enter on the OK button or in either PIN
		// field runs OnOK, since all four share this listener.
		if(ch==KeyEvent.VK_ENTER)
		{
			if(CancelButton.isFocusOwner()) {
				dispose();
			}	else {
				OnOK();
			}
			return;
		}
		
		if(ch==KeyEvent.VK_ESCAPE)
		{
			dispose();
			return;
		}
		if(Character.isISOControl(ch))	// Backspace or Delete adds no character
			return;
		
		// The four ranges are ASCII space and punctuation, so letters, digits and non-ASCII
		// characters pass. The check applies only while the focused field holds fewer than 13
		// characters; at 13 the length branch below takes the key.
		if((((ch >= 0x20) && (ch <= 0x2F)) || ((ch >= 0x3A) && (ch <= 0x40)) || ((ch >= 0x5B) && (ch <= 0x60)) || ((ch >= 0x7B) && (ch <= 0x7E))) && ((NewPassword.getPassword().length < 13) && (NewPassword.isFocusOwner())||(rePassword.getPassword().length < 13) && (rePassword.isFocusOwner())))
		{
			// The text component does not insert control characters, so swapping in VK_CLEAR drops the
			// typed key.
			event.setKeyChar((char)KeyEvent.VK_CLEAR);
			JOptionPane.showMessageDialog(UnlockPIN.this, rm.getString("err.pincode"),rm.getString("title.errmsg"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// keyTyped runs before the character is inserted, so a length of 13 means the field is
		// already full. For example, a fourteenth key press is swallowed, the text is kept to its
		// first 13 characters and the length rule is shown.
		if((NewPassword.getPassword().length >= 13) && (NewPassword.isFocusOwner()))
		{
			event.setKeyChar((char)KeyEvent.VK_CLEAR);
			NewPassword.setText(String.valueOf(NewPassword.getPassword()).substring(0, 13));
		    JOptionPane.showMessageDialog(UnlockPIN.this, rm.getString("label.pinlength") + new String(" ") + rm.getString("label.pinrange"), rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
		}
		else if((rePassword.getPassword().length >= 13) && (rePassword.isFocusOwner()))
		{
			event.setKeyChar((char)KeyEvent.VK_CLEAR);
			rePassword.setText(String.valueOf(rePassword.getPassword()).substring(0, 13));
			JOptionPane.showMessageDialog(UnlockPIN.this, rm.getString("label.pinlength") + new String(" ") + rm.getString("label.pinrange"), rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
		}
	}//只允许编辑英文字符
	public void keyPressed(KeyEvent event)
	{
		
	}
	public void keyReleased(KeyEvent event)
	{
		
	}

    /**
     * The title argument is replaced by the localized title.unlock text. An exception while
     * loading the icon or in jbInit is printed and leaves the dialog partly built.
     */
    public UnlockPIN(Frame frame, String title, boolean modal) {
    	super(frame, title, modal);
    	rm.addListener(this);
    	m_title = rm.getString("title.unlock");
		this.setTitle(m_title);
    	
    	try {
			URL url=UnlockPIN.class.getResource("/res/logo.jpg");
			ImageIcon img=new ImageIcon(url);		
			this.setIconImage(img.getImage());
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    public UnlockPIN() {
		this(null, null, true);
	}	
    /**
     * Uses absolute positions in contentPanel: rows at y 25 and 55, the hint at y 80 with height
     * 40, and the buttons at y 80 + 40 + 10 = 130. Cancel sits at x 130 + 70 = 200.
     */
    private void jbInit() throws Exception {
    	this.setResizable(false);
    	mainpanel.setLayout(gridlayout);
		gridlayout.setHgap(5);
		
		CancelButton.addActionListener(new UnlockPIN_CancelButton_actionAdapter(this));
		OKButton.addActionListener(new UnlockPIN_OKButton_actionAdapter(this));
    	getContentPane().add(mainpanel);
    	
		NewPassword.enableInputMethods(true);
		rePassword.enableInputMethods(true);
		NewPassword.setMinimumSize(new Dimension(120, 22));
		NewPassword.setPreferredSize(new Dimension(120, 22));
		rePassword.setMinimumSize(new Dimension(120, 22));
		rePassword.setPreferredSize(new Dimension(120, 22));
		NewPassword.addKeyListener(this);
		rePassword.addKeyListener(this);
		
		this.jLabel2.setText(rm.getString("label.newpin"));
		this.jLabel3.setText(rm.getString("label.confirmpin"));
		jLabeltab1.setText("<html>" + rm.getString("label.pinlength") + " " + rm.getString("label.pinrange") + "</html>");
		this.OKButton.setText(rm.getString("btn.ok"));
		this.CancelButton.setText(rm.getString("btn.cancel"));
		
		this.OKButton.addKeyListener(this);
		this.CancelButton.addKeyListener(this);
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(null);

		int nY = 55;
		jLabel2.setBounds(20, 25, 100, 20);
		contentPanel.add(jLabel2);
		NewPassword.setBounds(130, 25, 170, 20);
		contentPanel.add(NewPassword);
		
		this.setSize(350,200);
		jLabel3.setBounds(20, nY, 100, 20);
		contentPanel.add(jLabel3);
		int inputX = 130;
		rePassword.setBounds(inputX, nY, 170, 20);
		contentPanel.add(rePassword);
		nY += 25;
		int hintWidth = 270;
		jLabeltab1.setBounds(20, nY, hintWidth, 40);
		jLabeltab1.setVerticalAlignment(SwingConstants.TOP);
		contentPanel.add(jLabeltab1);
		nY = nY + 40 + 10;
		OKButton.setBounds(20, nY, 100, 25);
		contentPanel.add(OKButton);
		int CancelButtonX = inputX + 70;
		CancelButton.setBounds(CancelButtonX, nY, 100, 25);
		contentPanel.add(CancelButton);
		getContentPane().add(contentPanel);
		
		this.repaint();
    }
    
    
    /**
     * Overridden so that every call also empties both PIN fields and refocuses the first one. OnOK
     * relies on this after a mismatch or a failed SO login to force fresh entry.
     */
    public void repaint() {
		NewPassword.setText("");
		rePassword.setText("");
		NewPassword.requestFocus();
		super.repaint();
    }
    
    
    public boolean unlockpin(P11Token p11token) {
		P11Session session = p11token.getP11Session();
		session.isSoLogin();
		// Stored before showing because OnOK reads m_p11token. When the dialog is modal, show
		// blocks until it closes. The method returns true in every case, and the outcome appears
		// only in OnOK's message boxes.
		m_p11token = p11token;
		this.show();
    	return true;
    }
        
    public void show() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		// Centers the dialog using a size clamped to the screen. For example, 350 by 200 on a 1920
		// by 1080 screen is placed at (785, 440).
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		super.show();
    }

    void CancelButton_actionPerformed(ActionEvent e) {
		dispose();
    }

    public void dispose() {
		// Unregistering stops ResourceManager from calling updateResource on a closed dialog.
		// Cancel, Escape and the end of OnOK all close through here.
		rm.removeListener(this);
		super.dispose();
    }

    /**
     * Steps run in order: both lengths must be 8 to 13, the two entries must match, SO login
     * happens if needed, then initpin. A failed SO login returns with the fields cleared and the
     * dialog still open after its message.
     */
    private void OnOK() {
		//重置pin码
		char userPin[] = NewPassword.getPassword();
		char rePin[] = rePassword.getPassword();
		// A length outside 8 to 13, such as 7, shows the length rule and returns without clearing
		// the fields, unlike the mismatch case below.
		if ((userPin.length < 8) || (userPin.length > 13) || (rePin.length < 8) || (rePin.length > 13))
		{
			JOptionPane.showMessageDialog(UnlockPIN.this, rm.getString("label.pinlength") + new String(" ") + rm.getString("label.pinrange"), rm.getString("label.pinlength"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Arrays.equals compares the characters themselves, not the two arrays returned by
		// getPassword.
		if (!(Arrays.equals(userPin, rePin))) {
    	    String msg = rm.getString("err.pinnotequa");//"二次输入的新PIN码不一致";
    		JOptionPane.showMessageDialog(UnlockPIN.this, msg, m_title, JOptionPane.ERROR_MESSAGE);
			this.repaint();
    	    return;
		}

		P11Session session = m_p11token.getP11Session();
		if (!session.isSoLogin()) {//如果不是so身份，判断是否登录过
			String strTitle;
			strTitle = rm.getString("title.loginso");
	    	login ln = new login(strTitle, false);
	    	 // A login counts only if Login returns true and the login dialog reports a logged-in
	    	 // state afterwards.
	    	 if ((!ln.Login(m_p11token, false)) || (!ln.IsLogined())) {
	    	        String msg = rm.getString("err.loginso");
	    	        JOptionPane.showMessageDialog(UnlockPIN.this, msg, m_title, JOptionPane.ERROR_MESSAGE);
	    			this.repaint();
	    			return;
	    	 }
		}
			
		if (!session.initpin(userPin)) {
	        String msg = rm.getString("err.unlockpin");
			JOptionPane.showMessageDialog(UnlockPIN.this, msg, m_title, JOptionPane.ERROR_MESSAGE);
		} else {
			String msg = rm.getString("msg.unlock.ok");
			JOptionPane.showMessageDialog(UnlockPIN.this, msg, m_title, JOptionPane.INFORMATION_MESSAGE);
		}
		// The dialog closes whether initpin succeeded or failed, unlike the earlier checks, which
		// keep it open.
		dispose();
		
    }

    /**
     * Called by the OK button's action adapter, while the Enter key reaches OnOK through keyTyped.
     */
    void OKButton_actionPerformed(ActionEvent e) {
    	OnOK();
    }
}
