/*
 * Registered as an ActionListener, it keeps one SetPin reference for its lifetime; the Cancel
 * button's event reaches the handler untouched, with nothing filtered.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to SetPin.CancelButton_actionPerformed.
 */
class SetPin_CancelButton_actionAdapter implements ActionListener {
	SetPin adaptee;

	SetPin_CancelButton_actionAdapter(SetPin adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.CancelButton_actionPerformed(e);
	}
}
