package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Refreshes on mouse press, not on menu action.
 */
class WatchSAFE_updateMenuItem_mouseAdapter extends MouseAdapter {
	WatchSAFE adaptee;

	WatchSAFE_updateMenuItem_mouseAdapter(WatchSAFE adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.updateMenuItem_mousePressed(e);
	}
}
