/*
 * A dialog that changes a PKCS#11 token's label through the token's session. jbInit lays out the
 * label field and the OK and Cancel buttons at absolute bounds and wires the action adapters and
 * this key listener. keyTyped sends Enter to OnOK or to dispose and screens the label as it is
 * typed. OnOK validates the text and writes it with a three-entry attribute template, storing it
 * for GetNewLabel and setting the IsSuccessed flag on success. Either outcome of the write closes
 * the dialog.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * Acts as its own KeyListener for both buttons and the label field.
 */
public class Rename extends JDialog implements LanguageChangeListener,KeyListener
{
   private static String  m_title = null;

   private boolean   m_bIsSuccessed = false;

   /**
    * Null until a write succeeds; callers read it after the dialog closes.
    */
   private String   m_strNewLabel = null;

   public String GetNewLabel()
   {
      return m_strNewLabel;
   }

   JPanel mainpanel = new JPanel();
   JPanel tippanel = new JPanel();
   JLabel jLabelRename   = new JLabel("", JLabel.LEFT);
   JTextField LabelText   = new JTextField();
   JLabel jLabelrange  = new JLabel("", JLabel.LEFT);
   JButton OKButton    = new JButton();
   JButton CancelButton = new JButton();

   /**
    * Stays null when built with the three-argument constructor, so OnOK then validates but writes
    * nothing.
    */
   P11Token m_p11token = null;

   public boolean IsSuccessed()
   {
      return m_bIsSuccessed;
   }

   private  ResourceManager rm = ResourceManager.getInstance();
   
   /*
    * Update this frame's resource
    */
   public void updateResource()
   {
	   jLabelRename.setText(rm.getString("label.inputlabel"));
       jLabelrange.setText(rm.getString("label.labelrange"));
       OKButton.setText(rm.getString("btn.ok"));
       CancelButton.setText(rm.getString("btn.cancel"));
   }
   
   /**
    * Same key handling as in InitToken, except that Enter calls OnOK directly with no running
    * flag, and a rejected ':' returns right after its message.
    */
   public void keyTyped(KeyEvent arg0)
  {
	  // Read before the typed key is applied, so the 32 test sees the length without the new
	  // character.
	  String strLabel = LabelText.getText();
	  char ch = arg0.getKeyChar();

	  if( ch ==KeyEvent.VK_ENTER)
	  {
		  if (CancelButton.isFocusOwner())
		  {
			  Rename.this.dispose();
			  return;
		  }
		  OnOK();
		  return;
	  }
	  else if(ch == KeyEvent.VK_ESCAPE)
	  {
		  Rename.this.dispose();
		  return;
	  }
	  else if(Character.isISOControl(ch))	// Backspace or Delete adds no character
		  return;
	  // replace the typed character so it does not reach the label field
	  if( ch ==':' && strLabel.length()<32&& LabelText.isFocusOwner())
	  {
			arg0.setKeyChar((char)KeyEvent.VK_CLEAR);
		    JOptionPane.showMessageDialog(this, rm.getString("err.label"),rm.getString("title.changelabel"),JOptionPane.ERROR_MESSAGE);
			return;
	  }
	  else if( strLabel.length()>=32&&LabelText.isFocusOwner())
	  {
		  arg0.setKeyChar((char)KeyEvent.VK_CLEAR);
		  JOptionPane.showMessageDialog(this, rm.getString("err.labelrange"),rm.getString("title.changelabel"),JOptionPane.ERROR_MESSAGE);
	  }


  }

    public void keyPressed(KeyEvent arg0) {
    }


    public void keyReleased(KeyEvent arg0) {
    }


   /**
    * Any exception while reading the token info is only printed; it skips jbInit and leaves the
    * dialog without layout.
    */
   Rename(P11Token p11token, Frame frame)
   {
      super(frame);
      try
      {
         m_p11token = p11token;
         Function.CharArraryToString(p11token.getTokenInfo().label);

         this.setTitle(rm.getString("title.changelabel"));

           jbInit();
        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }
    }

    /**
     * Builds the dialog without a token; OnOK then returns after validation without writing.
     */
    Rename(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
          jbInit();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
    }


/**
 * Centers a temporary 800x100 bounds, lays the components out at absolute positions, then resizes
 * to the rename dialog size without re-centering; show centers again at the final size.
 */
private void jbInit() throws Exception
{
    setResizable(false);
    this.setBounds(new Rectangle(0, 0, 800, 100));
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

    jLabelRename.setText(rm.getString("label.inputlabel"));
    jLabelrange.setText(rm.getString("label.labelrange"));

    OKButton.setText(rm.getString("btn.ok"));
    CancelButton.setText(rm.getString("btn.cancel"));

    CancelButton.addActionListener(new Rename_CancelButton_actionAdapter(this));
    OKButton.addActionListener(new Rename_OKButton_actionAdapter(this));
    
    OKButton.addKeyListener(this);
    CancelButton.addKeyListener(this);
    LabelText.addKeyListener(this);

    mainpanel.setLayout(null);

      int  PANEL_X = SwingConstants.SWING_RENAME_X;
      int        PANEL_Y = SwingConstants.SWING_RENAME_Y;
      int   LABEL_WIDTH = SwingConstants.SWING_RENAME_LABEL_LENGTH;
      int  LABEL_HEIGHT = SwingConstants.SWING_RENAME_lABEL_HEIGHT;

      jLabelRename.setBounds(PANEL_X,PANEL_Y, LABEL_WIDTH, LABEL_HEIGHT);
      mainpanel.add(jLabelRename);
      PANEL_X = PANEL_X + LABEL_WIDTH;
      final int INPUT_X = PANEL_X;
      final int INPUT_WIDTH = SwingConstants.SWING_RENAME_INPUT_LENGTH;
      final int INPUT_HEIGHT = LABEL_HEIGHT;
      LabelText.setBounds(PANEL_X,PANEL_Y, INPUT_WIDTH, INPUT_HEIGHT);
      mainpanel.add(LabelText);
      // The range hint sits one row below the input, aligned with it.
      jLabelrange.setBounds(PANEL_X, PANEL_Y + INPUT_HEIGHT, 200, LABEL_HEIGHT);
      mainpanel.add(jLabelrange);

      PANEL_X = SwingConstants.SWING_RENAME_X;
      // Moves down to the button row, 20 px below the input row.
      PANEL_Y += LABEL_HEIGHT + 20;
      final int BOTTON_HEIGHT = SwingConstants.SWING_BUTTON_HEIGHT;
      final int BUTTON_WIDTH = SwingConstants.SWING_BUTTON_LENGTH;
      OKButton.setBounds(PANEL_X, PANEL_Y,BUTTON_WIDTH , BOTTON_HEIGHT);
      mainpanel.add(OKButton);
      // Cancel is placed relative to the input column, not to the OK button.
      PANEL_X = INPUT_X + 70;
      CancelButton.setBounds(PANEL_X,PANEL_Y, BUTTON_WIDTH,BOTTON_HEIGHT );
      mainpanel.add(CancelButton);

     final int DIALOG_WIDTH  =       SwingConstants.SWING_RENAME_DIALOG_LENGTH;
     final int DIALOG_HEIGHT =       SwingConstants.SWING_RENAME_DIALOG_HEIGHT;

      this.setSize(DIALOG_WIDTH,DIALOG_HEIGHT);
      this.getContentPane().add(mainpanel);
  }

    public void show()
    {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = this.getSize();
    if   (frameSize.height > screenSize.height)
    {   
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width)
    {
      frameSize.width = screenSize.width;
    }
    this.setLocation((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
    super.show();
    }

  /**
   * Clearing the label here means that any repaint() call, including OnOK's after a range error,
   * empties the field.
   */
  public void repaint()
  {
    this.LabelText.setText("");

        super.repaint();
    }

    public void CancelButton_actionPerformed(ActionEvent e)
    {
        this.dispose();
    }

      private void OnOK()
      {
	   String label = LabelText.getText();
	   // The limit counts the bytes written below, in the platform default charset, so non-ASCII
	   // text reaches it with fewer than 32 chars.
	   if( label.length() < 1 || label.getBytes().length > 32 )
	   {
	          String msg = rm.getString("err.labelrange");
		    JOptionPane.showMessageDialog( this, msg,rm.getString("title.changelabel"), JOptionPane.ERROR_MESSAGE );
		    
		    this.repaint();
		    return;
	   }

    	// A ':' anywhere in the label clears the field and leaves the dialog open.
    	for (int i = 0; i < label.length(); i++)
    	{
    	  char ch = label.charAt(i);
    	  if (ch == ':')
    	  {
    		JOptionPane.showMessageDialog(this, rm.getString("err.label"),rm.getString("title.changelabel"),JOptionPane.ERROR_MESSAGE);
    		this.LabelText.setText(null);
    		this.LabelText.setFocusable(true);
    		return;
    	  }
    	}
	   // Without a token or a session, OnOK returns silently and the dialog stays open.
	   if( m_p11token == null )
	    return;

	   P11Session p11Session = m_p11token.getP11Session();

	   if( p11Session == null )
	    return;

	   // One setAttributeValues call carries all three entries: the first has no value, the second
	   // holds the label bytes and the third their byte count.
	   CK_ATTRIBUTE[] pTemplate = new CK_ATTRIBUTE[3];

	   pTemplate[0] = new CK_ATTRIBUTE();
	   pTemplate[1] = new CK_ATTRIBUTE();
	   pTemplate[2] = new CK_ATTRIBUTE();

	   // vendor-defined attribute types
	   pTemplate[0].type = 2147483678L;
	   pTemplate[1].type = 2147483679L;
	   pTemplate[2].type = 2147483680L;

	   pTemplate[0].pValue = null;

	   // Uses the same default-charset bytes that the length check above measured.
	   pTemplate[1].pValue = label.getBytes();
	   pTemplate[2].pValue = label.getBytes().length;
	   try
	   {
		   p11Session.setAttributeValues(pTemplate);
		   // Records the label only after the write returns without an exception.
		   m_strNewLabel = new String(label.toString());
		   m_bIsSuccessed = true;
		   String msg = rm.getString("msg.rename.ok") ;
		   JOptionPane.showMessageDialog( this, msg,rm.getString("title.Rename"), JOptionPane.INFORMATION_MESSAGE );   
	   }
	   catch(  Exception ex )
	   {
	       JOptionPane.showMessageDialog(this, rm.getString("err.changelabel"),rm.getString("title.Rename"),JOptionPane.ERROR_MESSAGE);
		    ex.printStackTrace();
	   }

	   // Closes after either outcome of the write, so callers decide by IsSuccessed.
	   dispose();

      }

      public void OKButton_actionPerformed(ActionEvent e)
      {
	        OnOK();
      }

}
