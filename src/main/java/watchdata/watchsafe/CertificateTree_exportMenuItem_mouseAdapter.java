package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Runs CertificateTree.exportMenuItem_mousePressed on mouse press, not on menu action.
 */
class CertificateTree_exportMenuItem_mouseAdapter extends MouseAdapter {
	CertificateTree adaptee;

	CertificateTree_exportMenuItem_mouseAdapter(CertificateTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.exportMenuItem_mousePressed(e);
	}
}
