/*
 * Shows a login dialog that reads a PIN for either the SO (m_userType false) or a normal user
 * (true), checks it and logs the token's PKCS#11 session in. Login stores the token, picks the
 * title and the maximum length (8 for SO, 13 for user) and calls show. The OK button and Enter
 * both reach OnOK, which checks the length, calls P11Session.login and turns its return code into
 * a message. keyTyped filters each typed character against the same maximum. Callers read the
 * result through IsLogined, GetSession, GetSO and IsPresented, while updateResource relabels the
 * controls until dispose removes the language listener.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import watchdata.pkcs.pkcs11.P11Session;
import watchdata.pkcs.pkcs11.P11Token;

/**
 *
 * 登录对话框。
 */
public class login
      extends JDialog implements LanguageChangeListener, KeyListener {
    /**
     * Token the login runs against. It is set by Login and read by OnOK; without it OnOK reports
     * that no token was found.
     */
    P11Token m_p11token = null;
    /**
     * True for a normal user, false for the SO; it selects the prompt, length hint, error wording
     * and maximum PIN length across the dialog. The constructor sets it from who, and Login
     * overwrites it from userType.
     */
    boolean m_userType = false;
    /**
     * Upper bound on PIN length, used both by keyTyped to stop input and by OnOK to reject the
     * PIN. It stays 8 until Login sets it to 13 for a user or 8 for the SO; the lower bound of 8
     * is fixed in OnOK.
     */
    private long m_lMaxLen = 8;

    // 接口定义。
    public interface TITLE {
        /** SO登录对话框标题常量 */
        String SO = SystemLocale.getMenuSOLogin();
        /** 用户登录对话框标题常量 */
        String User = SystemLocale.getMenuUserLogin();
        /** 未指明的登录对话框标题常量 */
        String UNKNOW = "Login";
    };

    JPanel panel1 = new JPanel();
    GridLayout gridlayout = new GridLayout(3, 2, 30, 20);
    JPanel jPanel1 = new JPanel();
    JLabel jLabel1 = new JLabel(SystemLocale.getDlgInputPin(), SwingConstants.LEFT);
    JPasswordField PasswordField = null;
    JButton OKButton = new JButton();
    JButton CancelButton = new JButton();
    JLabel jLabelPinLength = new JLabel(SystemLocale.getDlgPinLength(),
                                        SwingConstants.LEFT);
    JLabel jLabelPinRange = new JLabel(SystemLocale.getDlgPinRange(),
                                       SwingConstants.LEFT);
    JLabel jLabeltab = new JLabel(" ", SwingConstants.LEFT);
    private boolean m_bIsLogined = false;

    /**
     * Starts true and turns false only when OnOK gets the 0x30 return code and closes the dialog.
     */
    public boolean IsPresented() {
        return m_bIsPresented;
    }

    /**
     * 返回SO登录成功时输入的口令
     * @return SO的口令
     */
    public String GetSO() {
        // Holds the PIN only after a successful SO login; it is null after a user login or any
        // failure.
        return m_strpwd;
    }

    /**
     * 判断登录是否成功
     * @return true-成功；false-不成功。
     */
    public boolean IsLogined() {
        return m_bIsLogined;
    }

    /**
     * 返回用户（SO或普通用户）登录对话框中的对话框关联宿主操作对象
     * @return 宿主操作对象。
     */
    public P11Session GetSession() {
        // Set only on a successful login, to the token session that was logged in; null until
        // then.
        return m_sessionlogined;
    }

    public void keyTyped(KeyEvent e) {
      int key = e.getKeyChar();

      // Enter acts on focus: on Cancel it closes the dialog, while on the PIN field or OK it runs
      // the same check and login as clicking OK.
      if (key == KeyEvent.VK_ENTER) {
      if(CancelButton.isFocusOwner())
        dispose();
      else
        OnOK();
        return;
      }
      else if (key == KeyEvent.VK_ESCAPE) {
        dispose();
        return;
      }
      else if (Character.isISOControl(key)) { // Backspace or Delete adds no character
        return;
      }

      String strCode = null;
      if (!m_userType) {
        strCode = rm.getString("err.pukcode");
      }
      else {
        strCode = rm.getString("err.pincode");
      }

      // Field content before this keystroke is inserted, because the listener runs ahead of the
      // field's own handling; so with a maximum of 8 and 7 characters present, the eighth is still
      // allowed.
      String strpwd=String.valueOf(PasswordField.getPassword());

      // The four ranges are the printable ASCII characters that are neither letters nor digits,
      // from the space through the punctuation marks; they are refused while the field is below
      // the maximum, and both checks apply only while the PIN field has focus.
      if ( ( (key >= 0x20 && key <= 0x2f) ||
            (key >= 0x3a && key <= 0x40) ||
            (key >= 0x5b && key <= 0x60) ||
            (key >= 0x7b && key <= 0x7e)) &&
          strpwd.length()
          < m_lMaxLen && PasswordField.isFocusOwner()) {
        // Replacing the typed character with a control character keeps the field from inserting
        // it.
        e.setKeyChar( (char)KeyEvent.VK_CLEAR);
        JOptionPane.showMessageDialog(this, strCode,
                                      rm.getString("title.errmsg"),
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      else if (strpwd.length() >= m_lMaxLen && PasswordField.isFocusOwner()) {
        // At or above the maximum, any further printable character is dropped and the length hint
        // is shown; Backspace and Delete still work because control characters returned earlier.
        e.setKeyChar( (char)KeyEvent.VK_CLEAR);
        if (!m_userType) {
          JOptionPane.showMessageDialog(this,
                                        rm.getString("label.puklength") +
                                        new String(" ") +
                                        rm.getString("label.pinrangeso")
                                        , rm.getString("label.puklength"),
                                        JOptionPane.ERROR_MESSAGE);
        }
        else {
          JOptionPane.showMessageDialog(this,
                                        rm.getString("label.pinlength") +
                                        new String(" ") +
                                        rm.getString("label.pinrange") ,
                                        rm.getString("label.pinlength"),
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Called when the language changes. It relabels the controls, and the prompt and the length hint
     * follow the SO or user wording chosen by m_userType.
     */
    public void updateResource() {
            jLabel1.setText(rm.getString(m_userType ? "label.inputpin" : "label.inputsopin"));
            if (!m_userType) {
                jLabelPinLength.setText("<html>" + rm.getString("label.puklength") + " " +
                       rm.getString("label.pinrangeso") + "</html>");
         }
            else {
                jLabelPinLength.setText("<html>" + rm.getString("label.pinlength") + " " +
                       rm.getString("label.pinrange") + "</html>");
         }
            OKButton.setText(rm.getString("btn.ok"));
            CancelButton.setText(rm.getString("btn.cancel"));
      }

    /** 是否已显示登录对话框。 */
    private boolean m_bIsPresented = true;
    /** 当前输入的密码值。*/
    private String m_strpwd = null;
    /** 当前处于活动状态的操作会话句柄。*/
    private P11Session m_sessionlogined;

    private ResourceManager rm=ResourceManager.getInstance();

    /**
     * 构建登录对话框有模式构建方法。
     * @param frame 当调用对话框框架帧
     * @param title 登录标题。
     * @param modal 登录对话框框的有效模式。
     * @param who 指定登录对象。true－普通用户；false－SO
     */
    public login(JFrame frame, String title, boolean modal, boolean who) {
        super(frame, title, modal);
        // Registered first so updateResource runs on language changes; dispose removes it again,
        // so a dialog keeps receiving updates until it is disposed.
        rm.addListener(this);
        try {
            m_userType = who;
            URL url = login.class.getResource("/res/logo.jpg");
            ImageIcon img = new ImageIcon(url);
            setIconImage(img.getImage());
            setSize( new Dimension(440, 160));
            jbInit();
        }
        catch (Exception ex) {
            // A failure to load the icon or lay out the controls is only printed; the dialog is
            // still constructed, possibly without its controls.
            ex.printStackTrace();
        }
    }

    /**
     * 构建登录对话框框。
     * @param title 登录对话框标题。
     * @param who 指定登录对象。true－普通用户；false－SO
     */
    public login(String title, boolean who) {
        this( null, title, true, who);
    }
    private void jbInit() throws Exception {
        setResizable(false);

        jLabel1.setText(rm.getString("label.inputpin"));

        // The column count, 8 for SO and 13 for a user, matches the maximum lengths that Login
        // sets; the visible width is fixed by the bounds set below.
        if (!m_userType) {
            jLabelPinLength.setText("<html>" + rm.getString("label.puklength") + " " +
                   rm.getString("label.pinrangeso") + "</html>");
            PasswordField = new JPasswordField(8);
        }
        else {
            PasswordField = new JPasswordField(13);
            jLabelPinLength.setText("<html>" + rm.getString("label.pinlength") + " " +
                   rm.getString("label.pinrange") + "</html>");
        }

        PasswordField.enableInputMethods(true);
        PasswordField.setMinimumSize(new Dimension(100, 22));
        PasswordField.setPreferredSize(new Dimension(100, 22));

        PasswordField.addKeyListener( this );

        OKButton.setText( rm.getString( "btn.ok" ) );
        OKButton.addActionListener(new login_OKButton_actionAdapter(this));
        OKButton.addKeyListener(this);

        CancelButton.addKeyListener( this );

        CancelButton.setText( rm.getString( "btn.cancel" ) );
        CancelButton.addActionListener(new login_CancelButton_actionAdapter(this));

        JPanel panelLayout = new JPanel();
        // With no layout manager, each control is placed by absolute bounds inside the 440 by 160
        // window sized in the constructor.
        panelLayout.setLayout(null);

        jLabel1.setBounds(new Rectangle(20, 25, 180, 20));
        panelLayout.add(jLabel1);

        int fieldX = 200;
        PasswordField.setBounds(new Rectangle(fieldX, 25, 210,
                                              20));
        panelLayout.add(PasswordField);

        int labelLength = 450;
        jLabelPinLength.setBounds(new Rectangle(20, 55, labelLength,
                                                40));
        // The HTML text lets the length hint wrap onto a second line within the 40-pixel-high
        // label.
        jLabelPinLength.setVerticalAlignment(JLabel.TOP);

        panelLayout.add(jLabelPinLength);

        OKButton.setBounds(new Rectangle(20, 95, 100, 25));
        panelLayout.add(OKButton);

        // Cancel sits 110 pixels right of the field's left edge, at x = 310.
        int buttonX = fieldX + 110;
        CancelButton.setBounds(new Rectangle(buttonX, 95, 100, 25));

        panelLayout.add(CancelButton);

        getContentPane().add(panelLayout);
    }

    private void clean() {
        PasswordField.setText(null);
    }

    /**
     * 某用户登录（此登录将使用用户口令）。
     * 此函数和show()函数二者只需调用一个。
     * @param p11token 操作的目标令牌。
     * @param userType  指定登录对象。true－普通用户；false－SO
     * @return 总是返回true。
     * @see watchdata.pkcs.pkcs11.P11Session#login
     */
    public boolean Login(P11Token p11token, boolean userType) {
        Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension dimLogin = getSize();

        // Clamping the size to the screen keeps the computed position from going negative when the
        // screen is smaller than the dialog.
        if (dimLogin.height > dimScreen.height) {
            dimLogin.height = dimScreen.height;
        }
        if (dimLogin.width > dimScreen.width) {
            dimLogin.width = dimScreen.width;
        }

        // For a 1920 by 1080 screen and the 440 by 160 dialog this gives (740, 460).
        setLocation( ( dimScreen.width - dimLogin.width) / 2,
                    ( dimScreen.height - dimLogin.height) / 2);

        m_p11token = p11token;
        m_userType = userType;
        // The type passed here overrides the one given to the constructor; the prompt label
        // changes only for the SO, since jbInit set the user wording.
        if (m_userType) {
          setTitle(rm.getString("title.loginusr"));
          m_lMaxLen = 13;
        }
        else if (!m_userType){
          jLabel1.setText(rm.getString("label.inputsopin"));
          setTitle(rm.getString("title.loginso"));
          m_lMaxLen = 8;
        }

        // show centers the dialog again and, for a modal dialog, returns only once it is disposed;
        // the returned true says nothing about success, which IsLogined reports.
        show();

        return true;
    }

    /**
     * 将对话框居中于屏幕并显示。
     */
    public void show() {
        Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension dimLogin = getSize();
        if (dimLogin.height > dimScreen.height) {
            dimLogin.height = dimScreen.height;
        }
        if (dimLogin.width > dimScreen.width) {
            dimLogin.width = dimScreen.width;
        }

        setLocation( (dimScreen.width - dimLogin.width) / 2,
                    (dimScreen.height - dimLogin.height) / 2);

        super.show();
    }

    /**
     * Called through the adapter registered in jbInit.
     */
    void CancelButton_actionPerformed(ActionEvent e) {
      dispose();
    }

    public void dispose() {
      // Cancel, Escape and each closing path in OnOK come through here, which removes the language
      // listener before the window is released.
      rm.removeListener(this);
      super.dispose();
    }

    private void OnOK()
    {
        char[] passw = null;
        StringBuffer msg = new StringBuffer();
        String strTitle = null;
        long rv = 7L;

        passw = PasswordField.getPassword();

        // Only lengths from 8 to m_lMaxLen pass: an SO PIN must be exactly 8 characters and a user
        // PIN 8 to 13, so 7 characters fail either way and 13 fail for the SO.
        if (passw.length < 8 || passw.length > m_lMaxLen) {
            if (!m_userType) {
                msg.append(rm.getString("label.puklength"));
                msg.append(new String(" "));
                msg.append(rm.getString("label.pinrangeso"));
                strTitle = rm.getString("label.puklength");
            }
            else {
                msg.append(rm.getString("label.pinlength"));
                msg.append(new String(" "));
                msg.append(rm.getString("label.pinrange"));
                strTitle = rm.getString("label.pinlength");
            }
            JOptionPane.showMessageDialog(this, msg.toString(), strTitle,
                                          JOptionPane.ERROR_MESSAGE);

            // The field is not cleared here, so the entered PIN can be corrected.
            return;
        }
        else {

          String strError = null;
          String strOK = null;
          if (m_userType) {
            strTitle = rm.getString("title.loginusr");
            strOK = rm.getString("msg.usrlogin.ok");
            strError = rm.getString("err.loginusr");
          }
          else if (!m_userType) {

            strOK = rm.getString("msg.sologin.ok");
            strError = rm.getString("err.loginso");
            strTitle = rm.getString("title.loginso");
          }
          else {
            strError = rm.getString("err.login");
              strOK = rm.getString("msg.login.ok");
              strTitle = rm.getString("title.login");
            }

            // Shown through show() alone, the dialog has no token to log in to.
            if (m_p11token == null) {
                JOptionPane.showMessageDialog(this, rm.getString("err.unknowtoken"), strTitle,
                                              JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }
            // An SO login already on the token's session is ended first, and login then runs on
            // the session returned by getP11Session.
            if (m_p11token.isSoLogin()) {
                m_p11token.getP11Session().logout();
            }
            P11Session session = m_p11token.getP11Session();

            rv = session.login(m_userType, passw);

            // 低4位为剩余重试次数
            Long errorMask = new Long(0x00000000FFFFFFF0L);
            Long lockCode = new Long(0x60000000L);
            Long masked = new Long(0);

            // The mask keeps bits 4 to 31 of rv, so any rv whose upper part equals lockCode
            // matches it whatever the retry count.
            masked = (Long.valueOf(errorMask.longValue() & rv));
            // The exact lock code is tested before the masked one: rv = 0x60000000 also masks to
            // lockCode, and checking it first reports the PIN as locked rather than as having zero
            // retries left.
            if (lockCode.compareTo(Long.valueOf(rv)) == 0 || rv == 0x000000A4L) {
                msg.append(rm.getString("err.pinlocked"));

                JOptionPane.showMessageDialog(this, msg.toString(), strTitle,
                                              JOptionPane.ERROR_MESSAGE);

                PasswordField.setText(null);
            }
            else if (lockCode.compareTo(masked) == 0) {
                msg.append(strError);
                // For example rv = 0x60000003 masks to 0x60000000 and gives tryTimes 3 in the
                // message; the field is cleared and the dialog stays open.
                long tryTimes = rv & 0x0000000F;

                msg.append(rm.getString("err.retrytimes1"));
                msg.append(tryTimes);
                msg.append(rm.getString("err.retrytimes2"));
                JOptionPane.showMessageDialog(this, msg.toString(), strTitle,
                                              JOptionPane.ERROR_MESSAGE);
                PasswordField.setText(null);
            }
            else if (rv == 0x00000030L) {
                // Only this failure code closes the dialog, marking it as no longer presented and
                // not logged in.
                JOptionPane.showMessageDialog(this, strError, strTitle,
                                              JOptionPane.ERROR_MESSAGE);

                dispose();
                m_bIsPresented = false;
                m_bIsLogined = false;
            }
            else if (rv != 0L) {
                // Any other failure, such as CKR_PIN_INCORRECT, leaves the dialog open.
                JOptionPane.showMessageDialog(this, strError, strTitle,
                                              JOptionPane.ERROR_MESSAGE);
                PasswordField.setText(null);
            }
            else {
                // Only the SO PIN is kept, for GetSO; a user PIN is not stored.
                if (!m_userType) {
                    m_strpwd = new String(passw);
                }
                // These fields are what callers read once the dialog has been closed.
                m_sessionlogined = session;
                m_bIsLogined = true;

                msg.append(strOK);
                JOptionPane.showMessageDialog(this, msg.toString(), strTitle,
                                              JOptionPane.INFORMATION_MESSAGE);
                dispose();
            }
        }
    }

    /**
     * Called through the adapter registered in jbInit, so clicking OK and pressing Enter share one
     * path.
     */
    void OKButton_actionPerformed(ActionEvent e) {
        OnOK();
  }
}
