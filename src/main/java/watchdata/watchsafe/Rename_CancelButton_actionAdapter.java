/*
 * Registered as an ActionListener, it keeps one Rename reference for its lifetime; the Cancel
 * button's event reaches the handler untouched, with nothing filtered.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to Rename.CancelButton_actionPerformed.
 */
class Rename_CancelButton_actionAdapter implements ActionListener {
	Rename adaptee;

	Rename_CancelButton_actionAdapter(Rename adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.CancelButton_actionPerformed(e);
	}
}
