/*
 * Registered as an ActionListener, it keeps one SetPin reference for its lifetime; each OK button
 * event reaches the handler untouched, with nothing filtered.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to SetPin.OKButton_actionPerformed.
 */
class SetPin_OKButton_actionAdapter implements ActionListener {
	SetPin adaptee;

	SetPin_OKButton_actionAdapter(SetPin adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
