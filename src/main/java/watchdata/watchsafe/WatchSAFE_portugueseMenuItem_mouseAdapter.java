/*
 * Forwards mouse presses on the Portuguese menu item to portugueseMenuItem_mousePressed on the
 * WatchSAFE frame given at construction.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_portugueseMenuItem_mouseAdapter extends MouseAdapter {
	WatchSAFE adaptee;

	WatchSAFE_portugueseMenuItem_mouseAdapter(WatchSAFE adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.portugueseMenuItem_mousePressed(e);
	}
}
