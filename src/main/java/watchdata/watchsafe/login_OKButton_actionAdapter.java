/*
 * Holds the login instance it was built with and passes every ActionEvent, unchanged, to that
 * instance's OK handler; it has no state of its own.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to login.OKButton_actionPerformed.
 */
class login_OKButton_actionAdapter implements ActionListener {
	login adaptee;

	login_OKButton_actionAdapter(login adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
