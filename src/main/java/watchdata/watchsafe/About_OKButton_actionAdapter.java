/*
 * Lets the About dialog's OK button reach its package-private handler: the adapter keeps the
 * dialog reference and passes each ActionEvent on unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to About.OKButton_actionPerformed.
 */
class About_OKButton_actionAdapter implements ActionListener {
	About adaptee;

	About_OKButton_actionAdapter(About adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.OKButton_actionPerformed(e);
	}
}
