package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Modal dialog holding a file chooser for a PKCS#11 library. It is sized in the constructor, so
 * the caller can centre it before showOpen().
 */
public class OpenModule extends JDialog
{
	JFileChooser chooser = new JFileChooser();

	private String m_strPath = null;

	private ResourceManager rm = ResourceManager.getInstance();

	public OpenModule()
	{
		setModal(true);
		setTitle(rm.getString("title.openmodule"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		chooser.addActionListener(new OpenModule_chooser_actionAdapter(this));
		getContentPane().add(chooser);
		pack();
	}

	/**
	 * Shows the dialog and blocks until it closes. Returns the chosen library path, or null when
	 * the choice was cancelled.
	 */
	public String showOpen()
	{
		setVisible(true);
		return m_strPath;
	}

	/**
	 * The chooser's Open and Cancel buttons both end up here.
	 */
	void chooser_actionPerformed(ActionEvent e)
	{
		if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
			m_strPath = chooser.getSelectedFile().getPath();
		dispose();
	}
}
