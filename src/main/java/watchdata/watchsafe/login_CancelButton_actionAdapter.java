/*
 * Holds the login instance it was built with and hands every ActionEvent it receives, unchanged,
 * to that instance's cancel handler; it keeps no other state.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to login.CancelButton_actionPerformed.
 */
class login_CancelButton_actionAdapter implements ActionListener {
	login adaptee;

	login_CancelButton_actionAdapter(login adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.CancelButton_actionPerformed(e);
	}
}
