/*
 * A modal dialog that initializes a PKCS#11 token using an SO PIN supplied by the caller and a
 * label the user types. The constructor fills the text field with the token's current label,
 * jbInit lays out the components at absolute bounds and wires the OK and Cancel adapters and this
 * key listener, and show centers the dialog. The OK button and the Enter key both lead to OnOK,
 * which validates the PIN and the label, calls initToken and records success in m_bSuccessed
 * before it disposes the dialog. updateResource re-reads the visible strings from the shared
 * ResourceManager when the language changes.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

import watchdata.pkcs.pkcs11.P11Token;

/**
 * The dialog is its own KeyListener, registered on both buttons, the PIN field and the label
 * field, so keyTyped sees keystrokes from all four.
 */
public class InitToken extends JDialog implements LanguageChangeListener,KeyListener
{
  /**
   * Passed as the initial title by the short constructor, but the main constructor replaces it at
   * once with the localized title.inittoken string.
   */
  private static String m_title = SystemLocale.getMenuInitToken();

  /**
   * Copied from initToken's return value at the end of OnOK; IsSuccessed reports m_bSuccessed, not
   * this field.
   */
  private boolean m_initsuccess = false;
  /**
   * Set by keyTyped just before OnOK runs from Enter and cleared when it returns. While it is true,
   * further Enter and Escape keys are ignored.
   */
  private boolean m_bRuning = false;
  private Mutex m_mutex = null;

  public void SetMutex(Mutex mutex)
  {
    m_mutex = mutex;

  }
  private Border titled = null;

  private JLabel uPCounterLabel = new JLabel("",JLabel.LEFT);

  private JLabel pukErrorCounter = new JLabel("",JLabel.LEFT);

  private JLabel labelNotice = new JLabel("",JLabel.LEFT);
  /**
   * Stays null unless the constructor read the token info without an exception; OnOK checks it
   * before calling initToken.
   */
  P11Token m_p11token = null;

  JPanel mainpanel = new JPanel();
  JLabel jLabel0 = new JLabel("So", JLabel.LEFT);
  JLabel jLabel1 = new JLabel("", JLabel.RIGHT);
  JLabel jLabel11 = new JLabel("defautusrpin", JLabel.LEFT);
  JLabel jLabel3 = new JLabel("", JLabel.RIGHT);
  JLabel jLabel33 = new JLabel("", JLabel.LEFT);
  JLabel jLabel5 = new JLabel(SystemLocale.getDlgLabel(), JLabel.LEFT);
  JLabel jLabeltab1 = new JLabel(SystemLocale.getDlgPinLength(), JLabel.LEFT);
  JLabel jLabel6 = new JLabel(SystemLocale.getDlgPinRange(), JLabel.LEFT);
  JPasswordField SOPassword = new JPasswordField();
  JTextField LabelText = new JTextField();
  JButton OKButton = new JButton();
  JButton CancelButton = new JButton();

  /**
   * Copied in the constructor and shown read-only in SOPassword; OnOK reads the PIN back from that
   * field, not from here.
   */
  private String m_strSO = null;

  /**
   * Set only after initToken succeeds; callers check it through IsSuccessed once the modal dialog
   * has returned.
   */
  private boolean m_bSuccessed = false;

  public boolean IsSuccessed()
  {
    return m_bSuccessed;
  }

  private  ResourceManager rm = ResourceManager.getInstance();
  

  /**
   * Called on a language change; re-sets the same texts jbInit sets, plus the title, but not the
   * titled border around mainpanel, which keeps the text it was built with.
   */
  @Override
  public void updateResource()
  {
	  uPCounterLabel.setText(rm.getString("init.userPinCounter"));
      pukErrorCounter.setText(rm.getString("init.pukErrorCounter"));
      labelNotice.setText(rm.getString("init.tokenLabel"));
      this.jLabel0.setText(rm.getString("label.sopin"));
      this.jLabel33.setText(rm.getString("label.defaultsopin"));
      jLabel11.setText(rm.getString("label.defaultusrpin"));
      this.jLabel5.setText(rm.getString("label.inputlabel"));
      this.jLabeltab1.setText(rm.getString("label.puklength")+" "+rm.getString("label.pinrangeso"));
      OKButton.setText(rm.getString("btn.ok"));
      CancelButton.setText(rm.getString("btn.cancel"));

      this.setTitle(rm.getString("title.inittoken"));
  }
  
  /**
   * Enter on the focused Cancel button closes the dialog, Enter anywhere else runs OnOK, and
   * Escape closes it. Other control keys pass through untouched, and printable characters bound
   * for the label are screened before the field inserts them.
   */
  public void keyTyped(KeyEvent arg0)
  {
	  char ch = arg0.getKeyChar();
	  if( ch =='\n' && !m_bRuning)
	  {
		  // Without this check, Enter would submit even after the user tabbed to Cancel.
		  if (CancelButton.isFocusOwner())
		  {
			  InitToken.this.dispose();
			  return;
		  }
		  m_bRuning = true;
		  OnOK();
		  m_bRuning = false;
		  return ;
	  }
	  else if(ch =='\n' && m_bRuning)
	  {
				return;
	  }
	  else if(ch == KeyEvent.VK_ESCAPE && !m_bRuning)
	  {
		  InitToken.this.dispose();
		  return;
	  }
	  else if(Character.isISOControl(ch))	// Backspace or Delete adds no character
		  return;
	  // replace the typed character so it does not reach the label field
	  if( ch ==':' && LabelText.getText().length()<32&& LabelText.isFocusOwner())
	  {
			// The replacement is a control character, which the text field does not insert, so the
			// ':' never lands in the label.
			arg0.setKeyChar((char)KeyEvent.VK_CLEAR);
		    JOptionPane.showMessageDialog(this, rm.getString("err.label"),rm.getString("title.inittoken"),JOptionPane.ERROR_MESSAGE);
	  }
      else if (LabelText.getText().length() >= 32 && LabelText.isFocusOwner())//添加此else if 是为了 init时输入太长的数据进行判断
	  {
			arg0.setKeyChar((char)KeyEvent.VK_CLEAR);
		    String msg = rm.getString("err.labelrange");
		    JOptionPane.showMessageDialog(this,msg,rm.getString("title.inittoken"),JOptionPane.ERROR_MESSAGE);

	  }
  }
  
    public void keyPressed(KeyEvent arg0) {
    }
    public void keyReleased(KeyEvent arg0) {
    }
  
  /**
   * Any exception here is only printed. If getTokenInfo fails, m_p11token stays null and jbInit is
   * skipped, so the dialog has no layout.
   */
  public InitToken(Frame frame,String title, boolean modal, P11Token p11token, String strSO)
  {
    super(frame, title, modal);
    try
    {
      this.setTitle(rm.getString("title.inittoken"));
      // Prefills the field with the token's current label, so pressing OK without typing keeps
      // that label.
      String newlabel = P11Token.LabelToString(p11token.getTokenInfo().label);
      this.LabelText.setText(newlabel);
      m_p11token = p11token;
      m_strSO = new String(strSO);

      jbInit();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Builds the dialog as modal and shows it at once. A modal show blocks, so this returns only
   * after the dialog closes, and IsSuccessed is then final.
   */
  public InitToken(Frame frame, P11Token p11token, String strSO)
  {
    this(frame, m_title, true, p11token, strSO);
    // Without its token the dialog has no layout: the error OnOK gives for it is shown instead.
    if (m_p11token == null)
      JOptionPane.showMessageDialog(frame, rm.getString("err.unknowtoken"), rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
    else
      show();

  }

  /**
   * Builds two null-layout panels placed by pixel bounds. mainpanel holds four label/input rows,
   * each LABEL_HEIGHT plus 10 below the last. pinlengthPanel sits under it with the default-PIN
   * notes and the buttons, so a change to one row's height moves every row beneath it.
   */
  private void jbInit() throws Exception
  {
    setResizable(false);

	uPCounterLabel.setText(rm.getString("init.userPinCounter"));
    pukErrorCounter.setText(rm.getString("init.pukErrorCounter"));
    labelNotice.setText(rm.getString("init.tokenLabel"));
    this.jLabel0.setText(rm.getString("label.sopin")); 
    this.jLabel5.setText(rm.getString("label.inputlabel"));  
    this.jLabel33.setText(rm.getString("label.defaultsopin"));
    jLabel11.setText(rm.getString("label.defaultusrpin"));
    this.jLabeltab1.setText(rm.getString("label.puklength")+" "+rm.getString("label.pinrangeso"));
    OKButton.setText(rm.getString("btn.ok"));
    CancelButton.setText(rm.getString("btn.cancel"));

    CancelButton.addActionListener(new InitToken_CancelButton_actionAdapter(this));
    OKButton.addActionListener(new InitToken_OKButton_actionAdapter(this));

    // Key listeners go on every focusable component so Enter and Escape work wherever focus is.
    OKButton.addKeyListener(this);
    CancelButton.addKeyListener(this);
    // The SO PIN is supplied, not typed: the field is read-only, and OnOK reads the PIN back from
    // it.
    SOPassword.setText(m_strSO);
    SOPassword.setEditable(false);
       SOPassword.setMaximumSize(new Dimension(10,10));
       SOPassword.setMinimumSize(new Dimension(10,5));

    SOPassword.addKeyListener(this);
    LabelText.addKeyListener(this);

    mainpanel.setLayout(null);
  
    final int  PANEL_X = SwingConstants.SWING_INITTOKEN_X;
    int PANEL_Y = SwingConstants.SWING_INITTOKEN_Y;
    final int  LABEL_WIDTH = SwingConstants.SWING_INITTOKEN_LABEL_LENGTH;
    final int LABEL_HEIGHT = SwingConstants.SWING_INITTOKEN_LABEL_HEIGHT;
   
    final int INPUT_WIDTH = SwingConstants.SWING_INITTOKEN_INPUT_LENGTH;
    final int INPUT_HEIGHT = LABEL_HEIGHT;
    
    final int SPACE_BETWEEN_LABELS = 10;
    
    uPCounterLabel.setBounds(PANEL_X,PANEL_Y,LABEL_WIDTH,LABEL_HEIGHT);
    uPCounterLabel.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    mainpanel.add(uPCounterLabel);
    
    // Disabled spinners that only display a counter of 5; nothing reads their values, and
    // initToken receives null for the user PIN arguments.
    SpinnerNumberModel spinnerModel =new SpinnerNumberModel(5, 1, 5, 1);
    JSpinner boundedSpinner = new JSpinner(spinnerModel); 
    boundedSpinner.setEnabled(false);
    boundedSpinner.setVisible(true);
    boundedSpinner.setBorder( BorderFactory.createLineBorder(Color.LIGHT_GRAY,1) );

    (  ( JSpinner.DefaultEditor )boundedSpinner.getEditor() ).getTextField().setDisabledTextColor( SwingConstants.SWING_INITTOKEN_SPINNER_FONT_COLOR);
    // Every input column starts at this x, right after the label column.
    int x = PANEL_X+ LABEL_WIDTH;
    boundedSpinner.setBounds(x, PANEL_Y, INPUT_WIDTH, INPUT_HEIGHT);
    mainpanel.add(boundedSpinner);
    
    // For example, with a label height of 20 the four rows sit at PANEL_Y, PANEL_Y + 30, PANEL_Y +
    // 60 and PANEL_Y + 90.
    PANEL_Y = PANEL_Y+LABEL_HEIGHT+SPACE_BETWEEN_LABELS;
    jLabel0.setBounds(PANEL_X, PANEL_Y, LABEL_WIDTH, LABEL_HEIGHT);
    jLabel0.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    mainpanel.add(jLabel0);
    SOPassword.setBounds(x,PANEL_Y, INPUT_WIDTH, INPUT_HEIGHT);
    SOPassword.setBorder( BorderFactory.  createLineBorder(Color.LIGHT_GRAY,1) );
    SOPassword.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    mainpanel.add(SOPassword);
    
    PANEL_Y = PANEL_Y+LABEL_HEIGHT+SPACE_BETWEEN_LABELS;
    pukErrorCounter.setBounds(PANEL_X,PANEL_Y,LABEL_WIDTH,LABEL_HEIGHT);
    pukErrorCounter.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    mainpanel.add(pukErrorCounter);
    
    spinnerModel =new SpinnerNumberModel(5, 1, 5, 1);
    JSpinner pukCounterSpinner = new JSpinner(spinnerModel);  
    pukCounterSpinner.setEnabled(false);
    pukCounterSpinner.setVisible( true);
    pukCounterSpinner.setBorder( BorderFactory.createLineBorder(Color.LIGHT_GRAY,1) );
    pukCounterSpinner.setBackground(Color.BLACK);
    pukCounterSpinner.setBounds(x, PANEL_Y, INPUT_WIDTH, INPUT_HEIGHT);
    (  ( JSpinner.DefaultEditor )pukCounterSpinner.getEditor() ).getTextField().setDisabledTextColor( SwingConstants.SWING_INITTOKEN_SPINNER_FONT_COLOR );

    mainpanel.add(pukCounterSpinner);
    
    PANEL_Y = PANEL_Y+LABEL_HEIGHT+SPACE_BETWEEN_LABELS;
    jLabel5.setBounds(PANEL_X, PANEL_Y, LABEL_WIDTH, LABEL_HEIGHT);
    jLabel5.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    mainpanel.add(jLabel5);
    LabelText.setBounds(x, PANEL_Y, INPUT_WIDTH, INPUT_HEIGHT);

    mainpanel.add(LabelText);
    
    Border etched           = BorderFactory.createEtchedBorder();
    titled                  = BorderFactory.createTitledBorder(etched, rm.getString("init.title"));
    mainpanel.setBorder(titled);
    
    final int PANNEL_HEIGHT = SwingConstants.SWING_INITTOKEN_BODER_HEIGHT;
    mainpanel.setBounds(0, 0, SwingConstants.SWING_INITTOKEN_BODER_LENGTH, PANNEL_HEIGHT);

    final int  DIALOG_HEIGHT = 320;
 
    final int  DIALOG_WIDTH = SwingConstants.SWING_INITTOKEN_DIALOG_LENGTH;
    this.setSize(DIALOG_WIDTH,DIALOG_HEIGHT);
    // On a JDialog this forwards to the content pane, so both panels added below keep their
    // absolute bounds.
    this.setLayout(null);

    this.getContentPane().add(mainpanel);

    JPanel pinlengthPanel = new JPanel();
    pinlengthPanel.setLayout(null);
    // Starts exactly where mainpanel ends (y = PANNEL_HEIGHT), so the two panels stack without
    // overlap.
    pinlengthPanel.setBounds(0, PANNEL_HEIGHT, 400, 130);
    
    
    int XX =2;
    int YY =0;
    jLabel11.setBounds(XX,YY, SwingConstants.SWING_INITTOKEN_LABEL_LENGTH_LONG, LABEL_HEIGHT);
    jLabel11.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    pinlengthPanel.add(jLabel11);
    YY+=LABEL_HEIGHT;
    jLabel33.setBounds(XX, YY, SwingConstants.SWING_INITTOKEN_LABEL_LENGTH_LONG, LABEL_HEIGHT);
    jLabel33.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    pinlengthPanel.add(jLabel33);
    YY+=LABEL_HEIGHT;
    // Taller than the other rows and top-aligned, so a longer notice starts at the top of its 40
    // px box.
    labelNotice.setBounds(XX, YY, 390, 40);
    labelNotice.setFont(new Font("Times New Roman", Font.PLAIN, 12));
    labelNotice.setVerticalAlignment(JLabel.TOP);
    pinlengthPanel.add(labelNotice);
    // The extra 25 px clear the taller notice box before the button row.
    YY = YY+LABEL_HEIGHT+25;
    final int BUTTON_WIDTH = SwingConstants.SWING_BUTTON_LENGTH;
    x = 75;
    OKButton.setBounds(x, YY, BUTTON_WIDTH, SwingConstants.SWING_BUTTON_HEIGHT);
    pinlengthPanel.add(OKButton);
    x=x+BUTTON_WIDTH+50;
    CancelButton.setBounds(x, YY, BUTTON_WIDTH, SwingConstants.SWING_BUTTON_HEIGHT);
    pinlengthPanel.add(CancelButton);
    this.getContentPane().add(pinlengthPanel);
}

  /**
   * Clamps the size to the screen before centering, so neither offset can go negative.
   */
  public void show()
  {
  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  Dimension frameSize = this.getSize();
  if (frameSize.height > screenSize.height)
  {
    frameSize.height = screenSize.height;
  }
  if (frameSize.width > screenSize.width)
  {
    frameSize.width = screenSize.width;
  }
  this.setLocation( (screenSize.width - frameSize.width) / 2,
				  (screenSize.height - frameSize.height) / 2);
  super.show();
  }

  public void repaint()
  {
      super.repaint();
  }

  void CancelButton_actionPerformed(ActionEvent e)
  {
    this.dispose();
  }

  /**
   * Checks run in this order: SO PIN length 8..13, label of 1 char up to 32 bytes, no ':' in it,
   * token present. Only then is initToken called. Each failed check returns and leaves the dialog
   * open, except a missing token, which closes it.
   */
  private void OnOK()
  {
  	boolean rc = false;
  	char[] soPin = SOPassword.getPassword();
	String label = this.LabelText.getText();

	  // A 7-character PIN fails here; lengths 8 through 13 pass.
	  if (soPin.length<8 || soPin.length>13)
	  {
		JOptionPane.showMessageDialog(this, rm.getString("label.pinlength")+new String(" ")+rm.getString("label.pinrange"),rm.getString("label.pinlength"),JOptionPane.ERROR_MESSAGE);
		return;
	  }
    
    // 32 bytes in the UTF-8 that the label goes to the token in, which non-ASCII text fills sooner
    if (label.length() <= 0 || label.getBytes(java.nio.charset.StandardCharsets.UTF_8).length>32)
     {
  	   String msg = rm.getString("err.labelrange");
  	   JOptionPane.showMessageDialog(this, msg, rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
       repaint();
  	   return;
     }

    	for (int i = 0; i < label.length(); i++)
    	{
    	  char ch = label.charAt(i);
    	  if (ch == ':')
    	  {
    		JOptionPane.showMessageDialog(this, rm.getString("err.label"),rm.getString("title.inittoken"),JOptionPane.ERROR_MESSAGE);
    		// Clears the whole label so the user must retype it.
    		this.LabelText.setText(null);
    		this.LabelText.setFocusable(true);
    		return;
    	  }
    	}
    
    if( m_p11token == null )
    {
  	  String msg = rm.getString("err.unknowtoken");
  	  JOptionPane.showMessageDialog(this,msg,rm.getString("title.inittoken"),JOptionPane.ERROR_MESSAGE);
  	  dispose();
  	  return;
    }

	  // Only the SO PIN and the label are passed; both user PIN arguments are null.
	  rc = m_p11token.initToken(soPin, null,null,label);
	 
    if (!rc)
	  {
		  String msg = rm.getString("err.inittoken");
		  JOptionPane.showMessageDialog(this,msg, rm.getString("title.inittoken"), JOptionPane.ERROR_MESSAGE);
		
	  }
      else
      {
          String msg =  rm.getString("msg.inittoken.ok");
          JOptionPane.showMessageDialog(this, msg,rm.getString("title.inittoken"), JOptionPane.INFORMATION_MESSAGE);
          m_bSuccessed = true;
          m_bRuning = false;
      }
	  // A failed initToken also closes the dialog after its message; only the validation failures
	  // above leave it open.
	  m_initsuccess = rc;
    this.dispose();
  }

  /**
   * Button path into the same OnOK as Enter; it does not set m_bRuning.
   */
  void OKButton_actionPerformed(ActionEvent e)
  {
    OnOK();
  }

}
