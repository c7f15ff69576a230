package watchdata.watchsafe;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.SoftHsmToken;

/** Base of the window tests: the main window as main() builds it, on a fresh SoftHSM token. */
abstract class WindowTestCase {
    final ResourceManager rm = ResourceManager.getInstance();
    WatchSAFE ws;

    @Before
    public void openWindow() throws Exception {
        SoftHsmToken.reset();
        SwingUtilities.invokeAndWait(() -> {
            ws = new WatchSAFE();
            ws.setVisible(true);
        });
    }

    @After
    public void closeWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            rm.changeLang(Locale.ENGLISH);
            ws.closeModuleMenuItem_mousePressed(null);
            ws.dispose();
        });
    }

    /** The token of the tree's row 1. */
    P11Token token() {
        return ((slotNode) ws.m_mainTree.getPathForRow(1).getLastPathComponent()).getP11Slot().getP11Token();
    }

    /** Clicks a row of the slot tree with the given button, on the event thread. */
    void click(final int row, final int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = ws.m_mainTree.getRowBounds(row);
            ws.m_mainTree.this_mouseClicked(new MouseEvent(ws.m_mainTree, MouseEvent.MOUSE_CLICKED,
                    0, 0, r.x + 5, r.y + 5, 1, false, button));
        });
    }
}
