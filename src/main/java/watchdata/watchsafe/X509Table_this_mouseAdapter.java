package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the certificate table to X509Table.this_mouseClicked.
 */
class X509Table_this_mouseAdapter extends MouseAdapter {
	X509Table adaptee;

	X509Table_this_mouseAdapter(X509Table adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		adaptee.this_mouseClicked(e);
	}
}
