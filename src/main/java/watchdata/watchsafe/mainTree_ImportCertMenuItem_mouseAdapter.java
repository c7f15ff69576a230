package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs mainTree.ImportCertMenuItem_mousePressed on mouse press, not on menu action.
 */
class mainTree_ImportCertMenuItem_mouseAdapter extends MouseAdapter {
	mainTree adaptee;

	mainTree_ImportCertMenuItem_mouseAdapter(mainTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.ImportCertMenuItem_mousePressed(e);
	}
}
