package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.UserLoginMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_UserLoginMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_UserLoginMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.UserLoginMenuItem_mousePressed(e);
	}
}
