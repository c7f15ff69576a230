/*
 * Registered as an ActionListener, it keeps one Rename reference for its lifetime; each OK button
 * event reaches the handler untouched, with nothing filtered.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to Rename.OKButton_actionPerformed.
 */
class Rename_OKButton_actionAdapter implements ActionListener {
	Rename adaptee;

	Rename_OKButton_actionAdapter(Rename adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
