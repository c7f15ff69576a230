/*
 * Registered as an ActionListener, it keeps one InitToken reference for its lifetime; each OK
 * button event reaches the handler untouched, with nothing filtered.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to InitToken.OKButton_actionPerformed.
 */
class InitToken_OKButton_actionAdapter implements ActionListener {
	InitToken adaptee;

	InitToken_OKButton_actionAdapter(InitToken adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
