package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.RenameTokenMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_RenameTokenMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_RenameTokenMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.RenameTokenMenuItem_mousePressed(e);
	}
}
