/*
 * Asks for confirmation in a modal dialog before token initialization. The constructor builds the
 * layout and then shows the dialog. Because it is modal, the constructor returns only after the
 * user closes it. OK closes the dialog and then calls initTokenAction on the given mainTree, and
 * Cancel only closes it. The texts come from ResourceManager and refresh through updateResource
 * until closeWindows unregisters the listener.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WarningDialog extends JDialog implements LanguageChangeListener
{
	private static final long serialVersionUID = 1L;
	private JLabel questionLabel = new JLabel(SystemLocale.getDlgPinLength(), JLabel.LEFT);
	private JLabel contentFirst = new JLabel(SystemLocale.getDlgPinLength(), JLabel.LEFT);
	private JLabel contentSecond = new JLabel(SystemLocale.getDlgPinLength(), JLabel.LEFT);
	private mainTree mMainTree;
	JPanel mainpanel = new JPanel();
	private JButton OKButton = new JButton();
	private JButton CancelButton = new JButton();
	private boolean m_bSuccessed = false;
	
	public boolean Successed(){
		return m_bSuccessed;
	}
	private ResourceManager rm = ResourceManager.getInstance();		
	@Override
	public void updateResource() {
		this.setTitle(rm.getString("warning.dialog.title"));
		// The html wrapper lets each label's text wrap inside its fixed bounds instead of being
		// clipped to one line.
		this.questionLabel.setText("<html>" + rm.getString("warning.dialog.content.question") + "</html>");
		this.contentFirst.setText("<html>" + rm.getString("warning.dialog.content.detail") + "</html>");
		this.contentSecond.setText("<html>" + rm.getString("warning.dialog.content.detail.second") + "</html>");
		OKButton.setText(rm.getString("warning.dialog.btn.ok"));
		CancelButton.setText(rm.getString("warning.dialog.btn.cancel"));
	}
		
	public WarningDialog(mainTree maintree)
	{
		// Modal is set before the setVisible call at the end, so showing blocks inside the
		// constructor until a button closes the dialog.
		this.setModal(true);
		this.mMainTree = maintree;
		super.setTitle(rm.getString("warning.dialog.title"));
		rm.addListener(this);
		try {
			jbInit();
		}
		catch (Exception e) {
			// If building fails, the stack trace is printed and the dialog is never shown.
			e.printStackTrace();
			return;
		}
		this.setVisible(true);
	}
    public void show() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		// Centers using a size clamped to the screen. For example, a 400-wide dialog on a
		// 1280-wide screen gets x = (1280 - 400) / 2 = 440.
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		super.show();
    }

	private void closeWindows()
	{
		// The listener is removed before disposing, so no language update reaches a closed dialog;
		// both buttons close through here.
		rm.removeListener(this);
		this.dispose();
	}
	
	private void jbInit() throws Exception
	{
		this.setResizable(false);
		
		// The resource path is absolute, so the lookup does not depend on the login class's
		// package.
		URL url=login.class.getResource("/res/logo.jpg");
		ImageIcon img=new ImageIcon(url);		
		this.setIconImage(img.getImage());
		
		// Sets the first localized texts, replacing the text the labels were created with.
		updateResource();
		mainpanel.setLayout(null);
		// SwingConstants here resolves to this package's own class, because
		// javax.swing.SwingConstants is not imported. It supplies every bound and the dialog size.
		questionLabel.setBounds(SwingConstants.SWING_WARNING_QUESTION_X, SwingConstants.SWING_WARNING_QUESTION_Y, SwingConstants.SWING_WARNING_LABEL_LENGTH, SwingConstants.SWING_WARNING_LABEL_HEIGHT);
		mainpanel.add(questionLabel);
		
		contentFirst.setBounds(SwingConstants.SWING_WARNING_LABEL_FIRST_X, SwingConstants.SWING_WARNING_LABEL_FIRST_Y, SwingConstants.SWING_WARNING_LABEL_FIRST_LEGNTH, SwingConstants.SWING_WARNING_LABEL_FIRST_HEIGHT);
		contentFirst.setFont(new Font("Times New Roman", Font.PLAIN, 12));
		mainpanel.add(contentFirst);
		
		contentSecond.setBounds(SwingConstants.SWING_WARNING_LABEL_SECOND_X, SwingConstants.SWING_WARNING_LABEL_SECOND_Y, SwingConstants.SWING_WARNING_LABEL_SECOND_LENGTH, SwingConstants.SWING_WARNING_LABEL_SECOND_HEIGHT);
		contentSecond.setFont(new Font("Times New Roman", Font.PLAIN, 12));
		mainpanel.add(contentSecond);

		OKButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Closes first, so initTokenAction runs after this dialog and its language
				// listener are gone.
				closeWindows();
				mMainTree.initTokenAction();
			}
		});
		OKButton.setBounds(SwingConstants.SWING_WARNING_OKBUTTON_X, SwingConstants.SWING_WARNING_OKBUTTON_Y, SwingConstants.SWING_WARNING_BUTTON_LENGTH, SwingConstants.SWING_WARNING_BUTTON_HEIGHT);
		OKButton.setFont(new Font("Times New Roman", Font.PLAIN, 12));
		mainpanel.add(OKButton);
		
		CancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				closeWindows();
			}
		});
		CancelButton.setFont(new Font("Times New Roman", Font.PLAIN, 12));
		CancelButton.setBounds(SwingConstants.SWING_WARNING_CANCELBUTTON_X, SwingConstants.SWING_WARNING_CANCELBUTTON_Y, SwingConstants.SWING_WARNING_BUTTON_LENGTH, SwingConstants.SWING_WARNING_BUTTON_HEIGHT);
		mainpanel.add(CancelButton);
		this.setSize(SwingConstants.SWING_WARNING_DIALOG_LENGTH, SwingConstants.SWING_WARNING_DIALOG_HEIGHT);
		this.getContentPane().add(mainpanel);
	}
}
