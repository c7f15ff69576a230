package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal prompt for the path of a file to save, laid out with the SWING_GETFILE_* constants, with a
 * chooser button beside the field. The constructor returns once the dialog is closed; getPath()
 * then gives the path entered, or null when cancelled or left empty.
 */
public class GetFile extends JDialog
{
	JPanel mainpanel = new JPanel();
	JLabel jLabelFile = new JLabel("", JLabel.LEFT);
	JTextField PathField = new JTextField();
	JButton ChooseButton = new JButton();
	JButton OKButton = new JButton();
	JButton CancelButton = new JButton();

	private String m_strPath = null;

	private ResourceManager rm = ResourceManager.getInstance();

	public String getPath()
	{
		return m_strPath;
	}

	public GetFile(Frame frame, String title, String text)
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

		jLabelFile.setText(text);
		ChooseButton.setText(rm.getString("btn.browse"));
		OKButton.setText(rm.getString("btn.ok"));
		CancelButton.setText(rm.getString("btn.cancel"));
		ChooseButton.addActionListener(new GetFile_ChooseButton_actionAdapter(this));
		OKButton.addActionListener(new GetFile_OKButton_actionAdapter(this));
		CancelButton.addActionListener(new GetFile_CancelButton_actionAdapter(this));
		// Enter in the field presses OK
		getRootPane().setDefaultButton(OKButton);

		mainpanel.setLayout(null);
		int x = SwingConstants.SWING_GETFILE_X;
		int y = SwingConstants.SWING_GETFILE_Y;

		// The label on its own row, the field below it and the chooser button beside the field.
		jLabelFile.setBounds(x, y,
				SwingConstants.SWING_GETFILE_LABEL_LENGTH,
				SwingConstants.SWING_GETFILE_LABEL_HEIGHT);
		mainpanel.add(jLabelFile);
		y += SwingConstants.SWING_GETFILE_LABEL_HEIGHT + 5;
		PathField.setBounds(x, y,
				SwingConstants.SWING_GETFILE_INPUT_LENGTH,
				SwingConstants.SWING_GETFILE_INPUT_HEIGHT);
		mainpanel.add(PathField);
		int chooseX = x + SwingConstants.SWING_GETFILE_INPUT_LENGTH + 5;
		ChooseButton.setBounds(chooseX, y,
				SwingConstants.SWING_GETFILE_CHOOSE_BUTTON_LENGTH,
				SwingConstants.SWING_GETFILE_CHOOSE_BUTTON_HEIGHT);
		mainpanel.add(ChooseButton);

		// Buttons on one row below the field: OK at the left, Cancel ending with the chooser button.
		y += SwingConstants.SWING_GETFILE_INPUT_HEIGHT + SwingConstants.SWING_BUTTON_UP_SPACE;
		OKButton.setBounds(x, y,
				SwingConstants.SWING_BUTTON_LENGTH,
				SwingConstants.SWING_BUTTON_HEIGHT);
		mainpanel.add(OKButton);
		CancelButton.setBounds(chooseX + SwingConstants.SWING_GETFILE_CHOOSE_BUTTON_LENGTH - SwingConstants.SWING_BUTTON_LENGTH, y,
				SwingConstants.SWING_BUTTON_LENGTH,
				SwingConstants.SWING_BUTTON_HEIGHT);
		mainpanel.add(CancelButton);

		setSize(SwingConstants.SWING_GETFILE_DIALOG_LENGTH, SwingConstants.SWING_GETFILE_DIALOG_HEIGHT);
		getContentPane().add(mainpanel);
	}

	/**
	 * A save chooser with the dialog's title; the chosen file goes into the field.
	 */
	void ChooseButton_actionPerformed(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(getTitle());
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			PathField.setText(chooser.getSelectedFile().getPath());
	}

	void OKButton_actionPerformed(ActionEvent e)
	{
		if (PathField.getText().length() > 0)
			m_strPath = PathField.getText();
		dispose();
	}

	void CancelButton_actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
