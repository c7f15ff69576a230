/*
 * The JFileChooser fires this for both approve and cancel; OpenModule tells them apart by action
 * command and disposes itself either way, ending showOpen()'s wait.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the file chooser's actions to OpenModule.chooser_actionPerformed.
 */
class OpenModule_chooser_actionAdapter implements ActionListener {
	OpenModule adaptee;

	OpenModule_chooser_actionAdapter(OpenModule adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.chooser_actionPerformed(e);
	}
}
