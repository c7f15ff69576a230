/*
 * Registered as an ActionListener, it keeps one UnlockPIN reference for its lifetime; each OK
 * button event reaches the handler untouched, with nothing filtered.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to UnlockPIN.OKButton_actionPerformed.
 */
class UnlockPIN_OKButton_actionAdapter implements ActionListener {
	UnlockPIN adaptee;

	UnlockPIN_OKButton_actionAdapter(UnlockPIN adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
