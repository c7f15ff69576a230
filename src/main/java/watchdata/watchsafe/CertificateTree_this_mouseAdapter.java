/*
 * Only mousePressed is overridden, so the tree's handler sees presses but no clicks or releases;
 * the adapter holds its CertificateTree for its lifetime.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards presses on the certificate tree to CertificateTree.this_mousePressed.
 */
class CertificateTree_this_mouseAdapter extends MouseAdapter {
	CertificateTree adaptee;

	CertificateTree_this_mouseAdapter(CertificateTree adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adaptee.this_mousePressed(e);
	}
}
