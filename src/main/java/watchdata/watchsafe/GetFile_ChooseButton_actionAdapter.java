/*
 * Through this adapter the browse button opens GetFile's save chooser; an approved choice replaces
 * the field's text, and a cancelled one leaves it alone.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to GetFile.ChooseButton_actionPerformed.
 */
class GetFile_ChooseButton_actionAdapter implements ActionListener {
	GetFile adaptee;

	GetFile_ChooseButton_actionAdapter(GetFile adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.ChooseButton_actionPerformed(e);
	}
}
