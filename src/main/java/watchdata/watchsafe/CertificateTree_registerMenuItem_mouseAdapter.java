/*
 * Only mousePressed is overridden, so the register handler runs on the press itself; releases and
 * clicks reach MouseAdapter's empty methods and do nothing.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs CertificateTree.registerMenuItem_mousePressed on mouse press, not on menu action.
 */
class CertificateTree_registerMenuItem_mouseAdapter extends MouseAdapter {
	CertificateTree adaptee;

	CertificateTree_registerMenuItem_mouseAdapter(CertificateTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.registerMenuItem_mousePressed(e);
	}
}
