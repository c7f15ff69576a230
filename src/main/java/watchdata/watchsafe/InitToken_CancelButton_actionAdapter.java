/*
 * Registered as an ActionListener, it keeps one InitToken reference for its lifetime; the Cancel
 * button's event reaches the handler untouched, with nothing filtered.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to InitToken.CancelButton_actionPerformed.
 */
class InitToken_CancelButton_actionAdapter implements ActionListener {
	InitToken adaptee;

	InitToken_CancelButton_actionAdapter(InitToken adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.CancelButton_actionPerformed(e);
	}
}
