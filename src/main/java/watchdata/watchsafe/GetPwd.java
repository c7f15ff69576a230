package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal password prompt laid out with the SWING_GETPWD_* constants. The constructor returns once
 * the dialog is closed; getPassword() then gives the text entered, or null when cancelled.
 */
public class GetPwd extends JDialog
{
	JPanel mainpanel = new JPanel();
	JLabel jLabelPwd = new JLabel("", JLabel.LEFT);
	JPasswordField PasswordField = new JPasswordField();
	JButton OKButton = new JButton();
	JButton CancelButton = new JButton();

	private String m_strPwd = null;

	private ResourceManager rm = ResourceManager.getInstance();

	public String getPassword()
	{
		return m_strPwd;
	}

	public GetPwd(Frame frame, String title, String text)
	{
		super(frame, title, true);
		try
		{
			jbInit(text);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// centred on the screen like the other dialogs; blocks until closed
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void jbInit(String text) throws Exception
	{
		setResizable(false);

		jLabelPwd.setText(text);
		OKButton.setText(rm.getString("btn.ok"));
		CancelButton.setText(rm.getString("btn.cancel"));
		OKButton.addActionListener(new GetPwd_OKButton_actionAdapter(this));
		CancelButton.addActionListener(new GetPwd_CancelButton_actionAdapter(this));
		// Enter in the field presses OK
		getRootPane().setDefaultButton(OKButton);

		mainpanel.setLayout(null);
		int x = SwingConstants.SWING_GETPWD_X;
		int y = SwingConstants.SWING_GETPWD_Y;
		int inputX = x + SwingConstants.SWING_GETPWD_LABEL_LENGTH;

		jLabelPwd.setBounds(x, y,
				SwingConstants.SWING_GETPWD_LABEL_LENGTH,
				SwingConstants.SWING_GETPWD_LABEL_HEIGHT);
		mainpanel.add(jLabelPwd);
		PasswordField.setBounds(inputX, y,
				SwingConstants.SWING_GETPWD_INPUT_LENGTH,
				SwingConstants.SWING_GETPWD_INPUT_HEIGHT);
		mainpanel.add(PasswordField);

		// Buttons on one row below the field: OK under the label, Cancel ending with the field.
		y += SwingConstants.SWING_GETPWD_INPUT_HEIGHT + 2 * SwingConstants.SWING_BUTTON_UP_SPACE;
		OKButton.setBounds(x, y,
				SwingConstants.SWING_BUTTON_LENGTH,
				SwingConstants.SWING_BUTTON_HEIGHT);
		mainpanel.add(OKButton);
		CancelButton.setBounds(inputX + SwingConstants.SWING_GETPWD_INPUT_LENGTH - SwingConstants.SWING_BUTTON_LENGTH, y,
				SwingConstants.SWING_BUTTON_LENGTH,
				SwingConstants.SWING_BUTTON_HEIGHT);
		mainpanel.add(CancelButton);

		setSize(SwingConstants.SWING_GETPWD_DIALOG_LENGTH, SwingConstants.SWING_GETPWD_DIALOG_HEIGHT);
		getContentPane().add(mainpanel);
	}

	void OKButton_actionPerformed(ActionEvent e)
	{
		m_strPwd = new String(PasswordField.getPassword());
		dispose();
	}

	void CancelButton_actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
