package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.UnlockPinMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_UnlockPinMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_UnlockPinMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.UnlockPinMenuItem_mousePressed(e);
	}
}
