/*
 * Only mousePressed is overridden, so clicks, releases and other mouse events fall through to
 * MouseAdapter's empty methods; the event reaches CertificateTree unchanged.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs CertificateTree.delX509MenuItem_mousePressed on mouse press, not on menu action.
 */
class CertificateTree_delX509MenuItem_mouseAdapter extends MouseAdapter {
	CertificateTree adaptee;

	CertificateTree_delX509MenuItem_mouseAdapter(CertificateTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.delX509MenuItem_mousePressed(e);
	}
}
