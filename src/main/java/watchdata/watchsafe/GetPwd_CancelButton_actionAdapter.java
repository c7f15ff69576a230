/*
 * Through this adapter Cancel disposes GetPwd without storing anything, so getPassword() returns
 * null and a caller such as ImportCert stops.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to GetPwd.CancelButton_actionPerformed.
 */
class GetPwd_CancelButton_actionAdapter implements ActionListener {
	GetPwd adaptee;

	GetPwd_CancelButton_actionAdapter(GetPwd adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.CancelButton_actionPerformed(e);
	}
}
