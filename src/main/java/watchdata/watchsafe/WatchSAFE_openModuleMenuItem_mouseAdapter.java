/*
 * Forwards mouse presses on the open-module menu item to openModuleMenuItem_mousePressed on the
 * WatchSAFE frame given at construction.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_openModuleMenuItem_mouseAdapter extends MouseAdapter {
	WatchSAFE adaptee;

	WatchSAFE_openModuleMenuItem_mouseAdapter(WatchSAFE adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.openModuleMenuItem_mousePressed(e);
	}
}
