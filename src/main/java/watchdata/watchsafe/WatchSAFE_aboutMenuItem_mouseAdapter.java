package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the about box on mouse press, not on menu action.
 */
class WatchSAFE_aboutMenuItem_mouseAdapter extends MouseAdapter {
	WatchSAFE adaptee;

	WatchSAFE_aboutMenuItem_mouseAdapter(WatchSAFE adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.aboutMenuItem_mousePressed(e);
	}
}
