/*
 * Through this adapter Cancel disposes GetFile without storing the field's text, so getPath()
 * stays null and the blocked constructor returns.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to GetFile.CancelButton_actionPerformed.
 */
class GetFile_CancelButton_actionAdapter implements ActionListener {
	GetFile adaptee;

	GetFile_CancelButton_actionAdapter(GetFile adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.CancelButton_actionPerformed(e);
	}
}
