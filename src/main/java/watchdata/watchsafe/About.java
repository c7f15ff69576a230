/*
 * Builds a modal dialog laid out with absolute positions taken from SwingConstants. Its texts are
 * read from ResourceManager once in jbInit, and the dialog does not register as a
 * LanguageChangeListener, so they stay in the language current when it was built.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Small modal about box: the program's name, one line about it and an OK button. The caller
 * shows it.
 */
public class About extends JDialog
{
	JPanel mainpanel = new JPanel();
	JLabel jLabelName = new JLabel("", JLabel.LEFT);
	JLabel jLabelText = new JLabel("", JLabel.LEFT);
	JButton OKButton = new JButton();

	private ResourceManager rm = ResourceManager.getInstance();

	public About(Frame frame)
	{
		super(frame, true);
		// A failure in jbInit is only printed; the constructor still positions the dialog and
		// returns.
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Runs after jbInit has set the size, since centring on the frame uses the dialog's size.
		setLocationRelativeTo(frame);
	}

	private void jbInit() throws Exception
	{
		setResizable(false);
		URL url = About.class.getResource("/res/logo.jpg");
		setIconImage(new ImageIcon(url).getImage());

		setTitle(rm.getString("menu.about"));
		jLabelName.setText(rm.getString("title.Main"));
		jLabelName.setFont(jLabelName.getFont().deriveFont(Font.BOLD));
		jLabelText.setText(rm.getString("about.text"));
		OKButton.setText(rm.getString("btn.ok"));
		OKButton.addActionListener(new About_OKButton_actionAdapter(this));
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(OKButton);

		// With no layout manager each child is placed only by its setBounds call.
		mainpanel.setLayout(null);
		int x = SwingConstants.SWING_CONTENT_X;
		int y = SwingConstants.SWING_CONTENT_Y;
		// Leaves a margin of x on both sides of the labels.
		int width = SwingConstants.SWING_DIALOG_LENGTH - 2 * x;
		jLabelName.setBounds(x, y, width, SwingConstants.SWING_LABEL_HEIGHT);
		mainpanel.add(jLabelName);
		y += SwingConstants.SWING_LABEL_HEIGHT + 5;
		jLabelText.setBounds(x, y, width, SwingConstants.SWING_LABEL_HEIGHT);
		mainpanel.add(jLabelText);

		// OK centred below the text
		y += SwingConstants.SWING_LABEL_HEIGHT + 2 * SwingConstants.SWING_BUTTON_UP_SPACE;
		// Centres the button: for example a dialog 400 wide and a button 80 wide put it at x =
		// (400 - 80) / 2 = 160.
		OKButton.setBounds((SwingConstants.SWING_DIALOG_LENGTH - SwingConstants.SWING_BUTTON_LENGTH) / 2, y,
				SwingConstants.SWING_BUTTON_LENGTH,
				SwingConstants.SWING_BUTTON_HEIGHT);
		mainpanel.add(OKButton);

		setSize(SwingConstants.SWING_DIALOG_LENGTH, SwingConstants.SWING_DIALOG_HEIGHT);
		getContentPane().add(mainpanel);
	}

	void OKButton_actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
