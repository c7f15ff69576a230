/*
 * Forwards action events of the Exit toolbar button to ExitButton_actionPerformed on the WatchSAFE
 * frame given at construction.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WatchSAFE_ExitButton_actionAdapter implements ActionListener {
	WatchSAFE adaptee;

	WatchSAFE_ExitButton_actionAdapter(WatchSAFE adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.ExitButton_actionPerformed(e);
	}
}
