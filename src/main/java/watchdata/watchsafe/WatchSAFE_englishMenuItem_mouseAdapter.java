/*
 * Forwards mouse presses on the English menu item to englishMenuItem_mousePressed on the WatchSAFE
 * frame given at construction.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_englishMenuItem_mouseAdapter extends MouseAdapter {
	WatchSAFE adaptee;

	WatchSAFE_englishMenuItem_mouseAdapter(WatchSAFE adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.englishMenuItem_mousePressed(e);
	}
}
