package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.UpdateMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_UpdateMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_UpdateMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.UpdateMenuItem_mousePressed(e);
	}
}
