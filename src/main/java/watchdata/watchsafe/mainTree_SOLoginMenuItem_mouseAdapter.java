package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.SOLoginMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_SOLoginMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_SOLoginMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.SOLoginMenuItem_mousePressed(e);
	}
}
