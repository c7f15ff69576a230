package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.setPinMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_setPinMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_setPinMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.setPinMenuItem_mousePressed(e);
	}
}
