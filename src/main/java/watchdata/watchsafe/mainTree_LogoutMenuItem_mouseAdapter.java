package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.LogoutMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_LogoutMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_LogoutMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.LogoutMenuItem_mousePressed(e);
	}
}
