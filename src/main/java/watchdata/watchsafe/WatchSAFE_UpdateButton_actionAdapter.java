/*
 * Forwards action events of the refresh toolbar button to UpdateButton_actionPerformed on the
 * WatchSAFE frame given at construction.
 */
package watchdata.watchsafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WatchSAFE_UpdateButton_actionAdapter implements ActionListener {
	WatchSAFE adaptee;

	WatchSAFE_UpdateButton_actionAdapter(WatchSAFE adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		adaptee.UpdateButton_actionPerformed(e);
	}
}
