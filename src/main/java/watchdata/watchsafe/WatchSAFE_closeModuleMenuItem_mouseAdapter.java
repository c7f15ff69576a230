/*
 * Forwards mouse presses on the close-module menu item to closeModuleMenuItem_mousePressed on the
 * WatchSAFE frame given at construction.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_closeModuleMenuItem_mouseAdapter extends MouseAdapter {
	WatchSAFE adaptee;

	WatchSAFE_closeModuleMenuItem_mouseAdapter(WatchSAFE adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.closeModuleMenuItem_mousePressed(e);
	}
}
