/*
 * Through this adapter OK stores the password field's text, even when empty, then disposes GetPwd,
 * so only Cancel yields null.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to GetPwd.OKButton_actionPerformed.
 */
class GetPwd_OKButton_actionAdapter implements ActionListener {
	GetPwd adaptee;

	GetPwd_OKButton_actionAdapter(GetPwd adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
