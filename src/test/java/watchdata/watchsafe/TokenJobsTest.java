/*
 * Tests select the token row, then call the slot tree's popup handlers on the event thread through
 * Dialogs.run, with one step per non-message dialog in the order the handler opens them. The
 * message panes collected by Dialogs give the outcome of each job and are compared with resource
 * texts from rm. The token's real state is then checked through the token's session or direct
 * PKCS#11 calls, not only through the window. A dialog left open, an extra dialog or an unused
 * step shows up in the message list and fails the equality checks.
 */
package watchdata.watchsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import watchdata.pkcs.pkcs11.SoftHsmToken;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.Function;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;

/** The token jobs of the slot tree's popup, run as its adapters run them, on the SoftHSM token. */
public class TokenJobsTest extends WindowTestCase {
    /**
     * PKCS#11 return code for a rejected PIN, expected from login with a PIN that was just changed
     * away.
     */
    private static final long CKR_PIN_INCORRECT = 0xA0L;
    /** 32 chars but 64 bytes: past the 32 bytes of a token label. */
    private static final String LONG_LABEL = "\u00e9".repeat(32);

    @Before
    public void selectToken() throws Exception {
        // Row 1 is the token row; each popup handler acts on the selected token.
        SwingUtilities.invokeAndWait(() -> ws.m_mainTree.setSelectionRow(1));
    }

    @Test
    public void userLoginWithTheRightPin() throws Exception {
        // One fill step types the user PIN into the login dialog and presses OK; success shows a
        // single message pane.
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.UserLoginMenuItem_mousePressed(null),
                Dialogs.fill(SoftHsmToken.USER_PIN));
        assertEquals(Arrays.asList(rm.getString("msg.usrlogin.ok")), msgs);
        assertTrue(token().isUserLogin());
    }

    @Test
    public void userLoginWithAWrongPinFailsAndKeepsTheDialog() throws Exception {
        // After the wrong PIN's error pane the login dialog must still be open to take the Cancel
        // step; had it closed, "unused steps: 1" would be appended.
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.UserLoginMenuItem_mousePressed(null),
                Dialogs.fill("11112222"), Dialogs.press(rm.getString("btn.cancel")));
        assertEquals(Arrays.asList(rm.getString("err.loginusr")), msgs);
        assertFalse(token().isUserLogin());
    }

    @Test
    public void soLogin() throws Exception {
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.SOLoginMenuItem_mousePressed(null),
                Dialogs.fill(SoftHsmToken.SO_PIN));
        assertEquals(Arrays.asList(rm.getString("msg.sologin.ok")), msgs);
        assertTrue(token().isSoLogin());
    }

    @Test
    public void logout() throws Exception {
        // The user is logged in beforehand; Logout opens no dialog and whoLogin then reports -1.
        assertEquals(0L, token().getP11Session().login(true, SoftHsmToken.USER_PIN.toCharArray()));
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.LogoutMenuItem_mousePressed(null));
        assertTrue(msgs.toString(), msgs.isEmpty());
        assertEquals(-1L, token().whoLogin());
    }

    @Test
    public void changeUserPin() throws Exception {
        assertEquals(0L, token().getP11Session().login(true, SoftHsmToken.USER_PIN.toCharArray()));
        // Fields are old, new and confirm PIN; the wrong old PIN gives an error and the dialog
        // takes the second step, with the right old PIN.
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.setPinMenuItem_mousePressed(null),
                Dialogs.fill("wrongpin1", "newpin123", "newpin123"),
                Dialogs.fill(SoftHsmToken.USER_PIN, "newpin123", "newpin123"));
        assertEquals(Arrays.asList(rm.getString("err.changepin"), rm.getString("msg.setpin.ok")), msgs);
        token().getP11Session().logout();
        // The old PIN is now refused with CKR_PIN_INCORRECT, and the new one logs in.
        assertEquals(CKR_PIN_INCORRECT, token().getP11Session().login(true, SoftHsmToken.USER_PIN.toCharArray()));
        assertEquals(0L, token().getP11Session().login(true, "newpin123".toCharArray()));
    }

    @Test
    public void unlockSetsANewUserPinAfterSoLogin() throws Exception {
        // The new-PIN dialog comes first and the SO login dialog second; the messages show the SO
        // login succeeds before the unlock does.
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.UnlockPinMenuItem_mousePressed(null),
                Dialogs.fill("unlocked1", "unlocked1"), Dialogs.fill(SoftHsmToken.SO_PIN));
        assertEquals(Arrays.asList(rm.getString("msg.sologin.ok"), rm.getString("msg.unlock.ok")), msgs);
        token().getP11Session().logout();
        assertEquals(0L, token().getP11Session().login(true, "unlocked1".toCharArray()));
    }

    @Test
    public void initialiseTheToken() throws Exception {
        // a token data object (CKA_CLASS CKO_DATA, CKA_TOKEN, CKA_LABEL) that the initialisation must erase
        CK_ATTRIBUTE[] data = { attr(0x0L, Long.valueOf(0)), attr(0x1L, Boolean.TRUE), attr(0x3L, "data".toCharArray()) };
        // A user session creates the object and then logs out, so the initialisation must start
        // from no login.
        token().getP11Session().login(true, SoftHsmToken.USER_PIN.toCharArray());
        token().getP11Session().createObject(data);
        token().getP11Session().logout();
        List<String> cut = new ArrayList<String>();
        // Steps in order: confirm the warning, SO login, a label dialog that first gets the
        // 64-byte label and is refused with err.labelrange, then the same dialog gets "Fresh".
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.InitTokenMenuItem_mousePressed(null),
                Dialogs.press(rm.getString("warning.dialog.btn.ok")), Dialogs.fill(SoftHsmToken.SO_PIN), dlg -> {
                    cut.addAll(Dialogs.cut(dlg));
                    Dialogs.fill(LONG_LABEL).accept(dlg);
                }, Dialogs.fill("Fresh"));
        assertEquals(Arrays.asList(), cut);
        assertEquals(Arrays.asList(rm.getString("msg.sologin.ok"), rm.getString("err.labelrange"),
                rm.getString("msg.inittoken.ok")), msgs);
        // The tree's token row shows the new label, and C_GetTokenInfo confirms it on the token
        // itself.
        assertEquals("Fresh", ws.m_mainTree.getPathForRow(1).getLastPathComponent().toString());
        PKCS11Implementation p11 = ws.m_p11module.getP11Instance();
        assertEquals("Fresh", Function.CharArraryToString(p11.C_GetTokenInfo(token().getP11Slot().getSlotID()).label));
        // An empty template matches every object the session can see; finding none proves the data
        // object was erased.
        long session = token().getP11Session().getSessionHandle();
        p11.C_FindObjectsInit(session, new CK_ATTRIBUTE[0]);
        assertEquals(0, p11.C_FindObjects(session, 10).length);
        p11.C_FindObjectsFinal(session);
        // The SO PIN still logs in after initialisation.
        assertEquals(0L, token().getP11Session().login(false, SoftHsmToken.SO_PIN.toCharArray()));
    }

    /** Opened without what they need, the dialogs show no empty dialog: no one logged in, no token. */
    @Test
    public void dialogsWithoutALoginOrATokenShowNoEmptyDialog() throws Exception {
        // SetPin with no one logged in must open nothing; InitToken without a token and a login
        // with an empty name show only err.unknowtoken. An empty dialog would be closed by Dialogs
        // and reported, failing these checks.
        assertEquals(Arrays.asList(), Dialogs.run(() -> new SetPin(token(), true)));
        assertEquals(Arrays.asList(rm.getString("err.unknowtoken")),
                Dialogs.run(() -> new InitToken(ws, null, SoftHsmToken.SO_PIN)));
        assertEquals(Arrays.asList(rm.getString("err.unknowtoken")),
                Dialogs.run(() -> new login("", true).show(), Dialogs.fill(SoftHsmToken.USER_PIN)));
    }

    /**
     * Only type and value are set; the attribute needs nothing else for createObject here.
     */
    private static CK_ATTRIBUTE attr(long type, Object value) {
        CK_ATTRIBUTE a = new CK_ATTRIBUTE();
        a.type = type;
        a.pValue = value;
        return a;
    }

    /** The Rename dialog shows its label rule in full and refuses a label past 32 bytes; SoftHSM refuses the new label. */
    @Test
    public void renameShowsItsRuleAndIsRefusedBySoftHsm() throws Exception {
        // The long label is refused and the dialog stays open; the second step then collects its
        // showing labels, drops any that are cut, and enters "Other", which SoftHSM refuses with
        // err.changelabel, leaving the label unchanged.
        List<String> shown = new ArrayList<String>();
        List<String> msgs = Dialogs.run(() -> ws.m_mainTree.RenameTokenMenuItem_mousePressed(null), Dialogs.fill(LONG_LABEL), dlg -> {
            for (JLabel l : Dialogs.all(dlg, JLabel.class))
                if (l.isShowing())
                    shown.add(l.getText());
            shown.removeAll(Dialogs.cut(dlg));
            Dialogs.fill("Other").accept(dlg);
        });
        assertTrue(shown.toString(), shown.contains(rm.getString("label.labelrange")));
        assertEquals(Arrays.asList(rm.getString("err.labelrange"), rm.getString("err.changelabel")), msgs);
        assertEquals(SoftHsmToken.LABEL, Function.CharArraryToString(
                ws.m_p11module.getP11Instance().C_GetTokenInfo(token().getP11Slot().getSlotID()).label));
    }

    /** Right click on the token row: the items and their adapters follow the login state. */
    @Test
    public void popupItemsFollowTheLoginState() throws Exception {
        // The tree is read once; right clicks do not replace it.
        final mainTree t = ws.m_mainTree;
        // With no login, the login, SO login, unlock and initialise items are on, and logout,
        // change PIN and import are off; a user login reverses all seven.
        rightClick();
        assertOn(true, t.UserLoginMenuItem, t.SOLoginMenuItem, t.UnlockPinMenuItem, t.InitTokenMenuItem);
        assertOn(false, t.LogoutMenuItem, t.setPinMenuItem, t.ImportCertMenuItem);
        assertEquals(0L, token().getP11Session().login(true, SoftHsmToken.USER_PIN.toCharArray()));
        rightClick();
        assertOn(true, t.LogoutMenuItem, t.setPinMenuItem, t.ImportCertMenuItem);
        assertOn(false, t.UserLoginMenuItem, t.SOLoginMenuItem, t.UnlockPinMenuItem, t.InitTokenMenuItem);
        // While the user is logged in, the change PIN item reads as the user PIN variant.
        assertEquals(rm.getString("menu.setuserpin"), t.setPinMenuItem.getText());
    }

    /**
     * Passes a synthetic right-button click inside row 1, marked as a popup trigger, straight to
     * the tree's handler, then hides the popup so it does not stay over later steps.
     */
    private void rightClick() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = ws.m_mainTree.getRowBounds(1);
            ws.m_mainTree.this_mouseClicked(new MouseEvent(ws.m_mainTree, MouseEvent.MOUSE_CLICKED, 0, 0,
                    r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
            ws.m_mainTree.tokenPopupMenu.setVisible(false);
        });
    }

    /** Each item is enabled (or not) and holds its action adapter (or not). */
    private static void assertOn(boolean on, JMenuItem... items) {
        // The adapter is recognised by its listener class name starting with "mainTree_"; an
        // enabled item must carry one and a disabled item none, and failures report the item text.
        for (JMenuItem item : items) {
            boolean adapter = false;
            for (MouseListener l : item.getMouseListeners())
                adapter |= l.getClass().getSimpleName().startsWith("mainTree_");
            assertEquals(item.getText(), on, item.isEnabled());
            assertEquals(item.getText(), on, adapter);
        }
    }
}
