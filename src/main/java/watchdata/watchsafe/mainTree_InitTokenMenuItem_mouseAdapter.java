package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.InitTokenMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_InitTokenMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_InitTokenMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.InitTokenMenuItem_mousePressed(e);
	}
}
