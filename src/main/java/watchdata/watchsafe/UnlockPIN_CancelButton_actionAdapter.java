/*
 * Registered as an ActionListener, it keeps one UnlockPIN reference for its lifetime; the Cancel
 * button's event reaches the handler untouched, with nothing filtered.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to UnlockPIN.CancelButton_actionPerformed.
 */
class UnlockPIN_CancelButton_actionAdapter implements ActionListener {
	UnlockPIN adaptee;

	UnlockPIN_CancelButton_actionAdapter(UnlockPIN adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.CancelButton_actionPerformed(e);
	}
}
