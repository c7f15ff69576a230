/*
 * Through this adapter OK closes GetFile, keeping the field's text as the path only when it is not
 * empty, so an empty field still yields null.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to GetFile.OKButton_actionPerformed.
 */
class GetFile_OKButton_actionAdapter implements ActionListener {
	GetFile adaptee;

	GetFile_OKButton_actionAdapter(GetFile adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
