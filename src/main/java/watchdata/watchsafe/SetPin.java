/*
 * Shows a dialog that changes either the security officer's PUK or the user's PIN on a token. It
 * picks the mode from whoever is logged in on the token, not from the caller's flag. The
 * constructor sets the mode and length limit, jbInit builds a fixed-position form, and show
 * centres it. keyTyped filters each keystroke in the three password fields and routes Enter and
 * Esc. OnOK checks the three entries, calls setPin on the token's session and decodes the return
 * code, while updateResource reapplies label texts for as long as the dialog stays registered with
 * the resource manager.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Frame;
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

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;

//设置PIN码界面类  as SO or user.
public class SetPin
    extends JDialog
    implements LanguageChangeListener, KeyListener {

  private static final long serialVersionUID = 1L;
  /**
   * Token whose whoLogin result picks the mode in the constructor and whose session performs
   * setPin in OnOK.
   */
  P11Token m_p11token = null;
  //SO or User.
  boolean m_userType = false;
  //pin max length.
  private long m_lMaxLen = 8;
  /**
   * Set from the SO or user title key in the constructor; used as the window title and as the
   * title of every result message in OnOK.
   */
  String m_title = null;
  JPanel mainpanel = new JPanel();
  JLabel jLabelPinLength = new JLabel(SystemLocale.getDlgPinLength(), JLabel.LEFT);

  JLabel jLabelPinRange = new JLabel(SystemLocale.getDlgPinRange(), JLabel.LEFT);

  JLabel jLabel1 = new JLabel(SystemLocale.getDlgOldPin(), JLabel.LEFT);
  JPasswordField OldPasswordField = new JPasswordField();
  JLabel jLabel2 = new JLabel(SystemLocale.getDlgNewPin(), JLabel.LEFT);
  JPasswordField NewPasswordField = new JPasswordField();
  JLabel jLabel3 = new JLabel(SystemLocale.getDlgConfirmPin(), JLabel.LEFT);
  JPasswordField rePasswordField = new JPasswordField();
  JButton OKButton = new JButton();
  JButton CancelButton = new JButton();
  /**
   * Becomes true only on the path where setPin returns 0; cancel, Esc and every failure leave it
   * false.
   */
  private boolean m_bSuccessed = false;

  /**
   * Meaningful once the dialog has closed; with the short constructor that is already the case
   * when the constructor returns.
   */
  public boolean Successed() {
    return m_bSuccessed;
  }

  /**
   * These values are read from SystemLocale once, when the interface is first initialised, and
   * updateResource does not touch them.
   */
  public interface TITLE {
    String SO = SystemLocale.getDlgSOPin();
    String User = SystemLocale.getDlgUserPin();
    String UNKNOW = "Login";
  }

  /**
   * Shared resource manager; the constructor registers this dialog as a listener and dispose
   * unregisters it.
   */
  private ResourceManager rm = ResourceManager.getInstance();

  @Override
  public void updateResource() {
    // m_userType false means the PUK texts and true the user PIN texts. These are the same keys
    // jbInit sets, so a label changed in one place must also change in the other.
    if (false == m_userType) { //设置PUK
      jLabelPinLength.setText("<html>" + rm.getString("label.puklength") + " " +
                              rm.getString("label.pinrangeso") +
                              "</html>");
      jLabel1.setText(rm.getString("label.oldpuk"));
      jLabel2.setText(rm.getString("label.newpuk"));
    }
    else { //设置PIN
      jLabelPinLength.setText("<html>" + rm.getString("label.pinlength") + " " +
                              rm.getString("label.pinrange") + "</html>");
      jLabel1.setText(rm.getString("label.oldpin"));
      jLabel2.setText(rm.getString("label.newpin"));
    }
    jLabel3.setText(rm.getString("label.confirmpin"));
    OKButton.setText(rm.getString("btn.ok"));
    CancelButton.setText(rm.getString("btn.cancel"));
  }

  //限制输入的字符及长度
  public void keyTyped(KeyEvent event) {
    // One listener serves all three fields and both buttons. Enter and Esc are handled first and
    // other control characters pass untouched. After that a key is blocked if it is ASCII
    // punctuation or space, or if the focused field already holds m_lMaxLen characters.
    char ch = event.getKeyChar();
    // Enter on the Cancel button closes the dialog; Enter anywhere else acts as OK.
    if (ch == '\n') { //回车默认为OK
      if (CancelButton.isFocusOwner()) {
        dispose();
      }
      else {
        OnOK();
      }
      return;
    }
    else if (ch == KeyEvent.VK_ESCAPE) { //ESC关闭
      dispose();
      return;
    }
    else if (Character.isISOControl(ch)) { // Backspace or Delete adds no character
      return;
    }

    // Message texts follow the mode: PUK length and range text plus err.pukcode for SO, PIN texts
    // plus err.pincode for the user.
    String strMsg = null;
    String strTitle = null;
    String strCode = null;
    if (false == m_userType) {
      strMsg = rm.getString("label.puklength");
      strMsg += new String(" ");
      strMsg += rm.getString("label.pinrangeso");
      strTitle = rm.getString("label.puklength");
      strCode = rm.getString("err.pukcode");
    }
    else {
      strMsg = rm.getString("label.pinlength");
      strMsg += new String(" ");
      strMsg += rm.getString("label.pinrange");
      strTitle = rm.getString("label.pinlength");
      strCode = rm.getString("err.pincode");
    }

    // The four ranges, 32–47, 58–64, 91–96 and 123–126, cover every printable ASCII character that
    // is neither digit nor letter, space included. For example '#' (35) is rejected, while 'a'
    // (97) and '5' (53) pass.
    if ( ( (ch >= ' ') && (ch <= 47)) || ( (ch >= 58) && (ch <= 64)) ||
        ( (ch >= 91) && (ch <= 96)) || ( (ch >= 123) && (ch <= 126))) {
      // The character rejection applies only while the focused field is under the limit. A full
      // field falls through to the length check below, so the user sees the length message
      // instead.
      if (
          (OldPasswordField.getPassword().length < m_lMaxLen &&
           OldPasswordField.isFocusOwner()) ||
          (NewPasswordField.getPassword().length < m_lMaxLen &&
           NewPasswordField.isFocusOwner()) ||
          (rePasswordField.getPassword().length < m_lMaxLen &&
           rePasswordField.isFocusOwner())
          ) {
        // Swaps the typed character for VK_CLEAR, so the rejected character is not what reaches
        // the field.
        event.setKeyChar((char) KeyEvent.VK_CLEAR);
        JOptionPane.showMessageDialog(this,
                                      strCode,
                                      rm.getString("title.errmsg"),
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    // When the focused field already holds m_lMaxLen or more characters, the key is swapped out
    // and the field is cut back to its first m_lMaxLen characters. With the user limit of 13, the
    // fourteenth keystroke is refused and the field keeps 13.
    if (OldPasswordField.getPassword().length >= m_lMaxLen &&
        OldPasswordField.isFocusOwner()) {
      event.setKeyChar((char) KeyEvent.VK_CLEAR);
      OldPasswordField.setText(String.valueOf(OldPasswordField.
                                              getPassword()).substring(0,
          (int) m_lMaxLen));
      JOptionPane.showMessageDialog(this,
                                    strMsg,
                                    strTitle,
                                    JOptionPane.ERROR_MESSAGE);
    }
    else if (NewPasswordField.getPassword().length >= m_lMaxLen &&
             NewPasswordField.isFocusOwner()) {
      event.setKeyChar((char) KeyEvent.VK_CLEAR);
      NewPasswordField.setText(String.valueOf(NewPasswordField.
                                              getPassword()).substring(0,
          (int) m_lMaxLen));
      JOptionPane.showMessageDialog(this,
                                    strMsg,
                                    strTitle,
                                    JOptionPane.ERROR_MESSAGE);
    }
    else if (rePasswordField.getPassword().length >= m_lMaxLen &&
             rePasswordField.isFocusOwner()) {
      event.setKeyChar((char) KeyEvent.VK_CLEAR);
      rePasswordField.setText(String.valueOf(rePasswordField.
                                             getPassword()).substring(0,
          (int) m_lMaxLen));
      JOptionPane.showMessageDialog(this,
                                    strMsg,
                                    strTitle,
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  public void keyPressed(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
  }

  /**
   * Modal with no owner and no initial title. Because the full constructor calls show at its end,
   * this returns only after the dialog closes, or at once when nobody is logged in.
   */
  public SetPin(P11Token p11token, boolean who) {
    this(null, null, true, p11token, who);
  }

  public SetPin(Frame frame, String title, boolean modal,
                P11Token p11token, boolean who) {
    super(frame, title, modal);
    // Registered before anything else, so even the early dispose in the no-login branch has a
    // registration to remove.
    rm.addListener(this);
    try {
      // who is stored, but the whoLogin branches below overwrite m_userType in both handled cases.
      m_userType = who;
      m_p11token = p11token;

      //设置logo
      java.net.URL url = login.class.getResource("/res/logo.jpg");
      javax.swing.ImageIcon img = new ImageIcon(url);
      this.setIconImage(img.getImage());

      // whoLogin 0 selects PUK mode with at most 8 characters, and 1 selects user PIN mode with at
      // most 13. OnOK also demands at least 8, so a PUK must be exactly 8 characters.
      if (p11token.whoLogin() == 0)
      {
        //设置管理员PIN
        m_title = rm.getString("title.setsopin");
        m_lMaxLen = 8;
        m_userType = false;
      }
      else if (p11token.whoLogin() == 1) {
        //设置用户PIN
        m_title = rm.getString("title.setuserpin");
        m_lMaxLen = 13;
        m_userType = true;
      }
      else {
        // Nobody is logged in: the dialog closes without being shown.
        this.dispose();
        return;
      }

      setTitle(m_title);
      jbInit();
    }
    catch (Exception ex) {
      // An exception while building is only printed, and the dialog is still shown below, possibly
      // partly built.
      ex.printStackTrace();
    }
    // For a modal dialog show blocks until dispose, so code after the constructor sees the final
    // Successed value.
    this.show();
  }

  public void show() {
    // Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centring example: a 320x230 dialog on a 1920x1080 screen lands at (800, 425). A size larger
    // than the screen is clamped for this calculation so the location never goes negative.
    Dimension frameSize = this.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    this.setLocation( (screenSize.width - frameSize.width) / 2,
                     (screenSize.height - frameSize.height) / 2);
    super.show();
  }

  private void jbInit() throws Exception {
    // Builds the form with absolute positions taken from this package's SwingConstants, not from
    // javax.swing's.
    this.setResizable(false);

    OldPasswordField.enableInputMethods(true);
    NewPasswordField.enableInputMethods(true);
    rePasswordField.enableInputMethods(true);
    OldPasswordField.setMinimumSize(new Dimension(120, 22));
    NewPasswordField.setPreferredSize(new Dimension(120, 22));
    rePasswordField.setPreferredSize(new Dimension(120, 22));

    // The same listener instance receives keys from all five components, which is why keyTyped
    // tells the fields apart by focus.
    OldPasswordField.addKeyListener(this);
    NewPasswordField.addKeyListener(this);
    rePasswordField.addKeyListener(this);

    OKButton.setText(rm.getString("btn.ok"));
    OKButton.addActionListener(new SetPin_OKButton_actionAdapter(this));
    CancelButton.setText(rm.getString("btn.cancel"));

    CancelButton.addActionListener(new SetPin_CancelButton_actionAdapter(this));

    OKButton.addKeyListener(this);
    CancelButton.addKeyListener(this);
    if (false == this.m_userType) {
      jLabelPinLength.setText("<html>" + rm.getString("label.puklength") + " " +
                              rm.getString("label.pinrangeso") +
                              "</html>");
      jLabel1.setText(rm.getString("label.oldpuk"));
      jLabel2.setText(rm.getString("label.newpuk"));
    }
    else {
      jLabelPinLength.setText("<html>" + rm.getString("label.pinlength") + " " +
                              rm.getString("label.pinrange") + "</html>");
      jLabel1.setText(rm.getString("label.oldpin"));
      jLabel2.setText(rm.getString("label.newpin"));
    }
    jLabel3.setText(rm.getString("label.confirmpin"));

    //采用空布局
    mainpanel.setLayout(null);
    // inputX is 20 + 100 = 120. Rows start at y = 25 and step by 30, so the fields sit at 25, 55
    // and 85, the length hint at 107 and the buttons at 167.
    int labelX = SwingConstants.SWING_SETPIN_X;
    int inputX = labelX + SwingConstants.SWING_SETPIN_LABEL_LENGTH;
    int y = SwingConstants.SWING_SETPIN_Y;

    {
      //旧Puk/旧Pin
      jLabel1.setBounds(labelX,
                        y,
                        SwingConstants.SWING_SETPIN_LABEL_LENGTH,
                        SwingConstants.SWING_SETPIN_LABEL_HEIGHT);
      mainpanel.add(jLabel1);
      OldPasswordField.setBounds(inputX,
                                 y,
                                 SwingConstants.SWING_SETPIN_INPUT_LENGTH,
                                 SwingConstants.SWING_SETPIN_INPUT_HEIGTH);
      mainpanel.add(OldPasswordField);
      y += 30;

      //新Puk/新Pin
      jLabel2.setBounds(labelX,
                        y,
                        SwingConstants.SWING_SETPIN_LABEL_LENGTH,
                        SwingConstants.SWING_SETPIN_LABEL_HEIGHT);
      mainpanel.add(jLabel2);
      NewPasswordField.setBounds(inputX,
                                 y,
                                 SwingConstants.SWING_SETPIN_INPUT_LENGTH,
                                 SwingConstants.SWING_SETPIN_INPUT_HEIGTH);
      mainpanel.add(NewPasswordField);
      y += 30;

      //确认密码
      jLabel3.setBounds(labelX,
                        y,
                        SwingConstants.SWING_SETPIN_LABEL_LENGTH,
                        SwingConstants.SWING_SETPIN_LABEL_HEIGHT);
      mainpanel.add(jLabel3);
      rePasswordField.setBounds(inputX,
                                y,
                                SwingConstants.SWING_SETPIN_INPUT_LENGTH,
                                SwingConstants.SWING_SETPIN_INPUT_HEIGTH);
      mainpanel.add(rePasswordField);
      y += 22;

      //长度提示信息
      jLabelPinLength.setBounds(labelX,
                                y,
                                270,
                                2 * SwingConstants.SWING_SETPIN_LABEL_HEIGHT);
      // Fully qualified because the package's own SwingConstants hides the javax.swing name.
      jLabelPinLength.setVerticalAlignment(javax.swing.SwingConstants.TOP);
      mainpanel.add(jLabelPinLength);
      y += 60;

      //确定/取消按钮
      OKButton.setBounds(labelX,
                         y,
                         SwingConstants.SWING_BUTTON_LENGTH,
                         SwingConstants.SWING_BUTTON_HEIGHT);
      mainpanel.add(OKButton);
      // Cancel sits at x = 120 + 70 = 190, beside OK at x = 20.
      CancelButton.setBounds(inputX + 70,
                             y,
                             SwingConstants.SWING_BUTTON_LENGTH,
                             SwingConstants.SWING_BUTTON_HEIGHT);
      mainpanel.add(CancelButton);
    }
    // The dialog is 320 by 230, and setResizable(false) keeps the absolute layout from being
    // stretched.
    setSize(SwingConstants.SWING_SETPIN_DIALOG_LENGTH,
            SwingConstants.SWING_SETPIN_DIALOG_HEIGHT
            );

    this.getContentPane().add(mainpanel);
  }

  /**
   * Closes without touching the token, so m_bSuccessed stays false.
   */
  void CancelButton_actionPerformed(ActionEvent e) {
    this.dispose();
  }

  /**
   * Cancel, Esc, success and the no-login branch all close through here, so the registration made
   * in the constructor is dropped.
   */
  public void dispose() {
    rm.removeListener(this);
    super.dispose();
  }

  /**
   * Runs from Enter and from the OK button. The length rule comes first, then the confirmation
   * match, then the token call, whose return code picks one of four outcomes.
   */
  private void OnOK() {
    char[] oldpassw = null;
    char[] newpassw = null;
    char[] repassw = null;
    long rv = 7;

    repassw = rePasswordField.getPassword();
    newpassw = NewPasswordField.getPassword();
    oldpassw = OldPasswordField.getPassword();

    P11Session session = m_p11token.getP11Session();

    // Each entry must be 8 to m_lMaxLen characters long. An out-of-range field is emptied here,
    // and the explanation is shown further down.
    if ( (repassw.length < 8) || (repassw.length > m_lMaxLen)) {

      rePasswordField.setText(null);
    }

    if ( (newpassw.length < 8) || (newpassw.length > m_lMaxLen)) {

      NewPasswordField.setText(null);
    }

    if ( (oldpassw.length < 8) || (oldpassw.length > m_lMaxLen)) {

      OldPasswordField.setText(null);
    }

    // Collects the mode-specific texts: the length hint, the mismatch error and the change-failed
    // error.
    StringBuffer msg = new StringBuffer();
    String strTitle = null;
    String strNoEqual = null;
    String strChangeError = null;

    if (false == m_userType) { //设置puk
      msg.append(rm.getString("label.puklength"));
      msg.append(new String(" "));
      msg.append(rm.getString("label.pinrangeso"));
      strTitle = rm.getString("label.puklength");
      strNoEqual = rm.getString("err.puknotequa");
      strChangeError = rm.getString("err.changepuk");

    }
    else { //设置user pin
      msg.append(rm.getString("label.pinlength"));
      msg.append(new String(" "));
      msg.append(rm.getString("label.pinrange"));
      strTitle = rm.getString("label.pinlength");
      strNoEqual = rm.getString("err.pinnotequa");
      strChangeError = rm.getString("err.changepin");
    }

    // Goes on only if all three lengths are in range. Otherwise the length hint built above is
    // shown and the dialog stays open.
    if ( (repassw.length >= 8) && (repassw.length <= m_lMaxLen) &&
        (newpassw.length >= 8) && (newpassw.length <= m_lMaxLen) &&
        (oldpassw.length >= 8) && (oldpassw.length <= m_lMaxLen)
        ) {
      // New and confirmation entries must match character for character. On a mismatch both are
      // cleared and the old entry is kept.
      if (!Arrays.equals(newpassw, repassw)) {
        JOptionPane.showMessageDialog(this, strNoEqual, m_title,
                                      JOptionPane.ERROR_MESSAGE);
        rePasswordField.setText(null);
        NewPasswordField.setText(null);
        NewPasswordField.setFocusable(true);
        return;
      }
      // Reset because msg still holds the length hint, which must not prefix the result messages.
      msg = new StringBuffer();

      // Passes the old and new entries to the token; rv drives every branch below.
      rv = session.setPin(oldpassw, newpassw);
      // The mask keeps bits 4 to 31, so the low nibble can be read apart from the rest.
      Long errorMask = 0xFFFFFFF0L;
      // Worked case: rv 0x60000003 masks to 0x60000000, which equals lockCode but not rv, so the
      // second branch reports 3 tries left. An rv of exactly 0x60000000, or 164, goes to the lock
      // branch instead.
      Long lockCode = 0x60000000L;
      Long masked = 0l; //临时计算结果

      masked = errorMask & rv;
      if ( (lockCode.compareTo(rv) == 0) || (rv == 164)) { //锁定
        OldPasswordField.setText(null);

        msg.append(rm.getString("err.pinlocked"));
        JOptionPane.showMessageDialog(this, msg.toString(), m_title,
                                      JOptionPane.ERROR_MESSAGE);
      }
      else if (lockCode.compareTo(masked) == 0) {
        msg.append(strChangeError);
        // The low four bits give the remaining tries, 0 to 15, and are shown between the two retry
        // texts.
        long tryTimes = rv & 0x0f;
        msg.append(rm.getString("err.retrytimes1"));
        msg.append(tryTimes);
        msg.append(rm.getString("err.retrytimes2"));

        OldPasswordField.setText(null);
        OldPasswordField.setFocusable(true);
        JOptionPane.showMessageDialog(this, msg.toString(), m_title,
                                      JOptionPane.ERROR_MESSAGE);
      }
      else if (rv != 0) {
        // Any other failure, such as CKR_PIN_INCORRECT, leaves the dialog open.
        OldPasswordField.setText(null);
        JOptionPane.showMessageDialog(this, strChangeError, m_title,
                                      JOptionPane.ERROR_MESSAGE);
      }
      else {

        // CKR_OK: the dialog closes and Successed() returns true.
        String strOK = null;
        if (false == m_userType) { //设置puk
          strOK = rm.getString("msg.setpuk.ok");
        }
        else { //设置user pin
          strOK = rm.getString("msg.setpin.ok");
        }

        msg.append(strOK);
        JOptionPane.showMessageDialog(this, msg.toString(), m_title,
                                      JOptionPane.INFORMATION_MESSAGE);
        // Set before dispose, so a caller blocked on the modal show reads true once it resumes.
        m_bSuccessed = true;
        this.dispose();
      }
      return;

    }
    else {
      // Length failure: the hint from msg is shown under strTitle, and no token call has been
      // made.
      JOptionPane.showMessageDialog(this, msg.toString(), strTitle,
                                    JOptionPane.ERROR_MESSAGE);
      m_bSuccessed = false;
    }

  }

  /**
   * Named for the OK button; it runs the same OnOK that Enter triggers in keyTyped.
   */
  void OKButton_actionPerformed(ActionEvent e) {
    OnOK();

  }

}
