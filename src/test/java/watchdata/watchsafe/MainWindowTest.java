/*
 * Tests drive the main window's menu handlers and tree clicks on the event thread through
 * SwingUtilities.invokeAndWait, then read the window's fields: the loaded module, the slot tree
 * and the two detail scroll panes. The fixture (ws, rm, click, token) comes from WindowTestCase,
 * and the tests expect its window to start with the module as tree root and one token as its only
 * child. A handler that opens a modal dialog is run through Dialogs.run, whose steps answer the
 * dialogs so the call returns. Several tests close, reload or replace the module and check state
 * right after, relying on invokeAndWait having finished the handler.
 */
package watchdata.watchsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Token;
import watchdata.pkcs.pkcs11.SoftHsmToken;

/** The main window as main() builds it, on the SoftHSM token. */
public class MainWindowTest extends WindowTestCase {
    /**
     * Returns whatever the scroll pane currently displays; tests assert null here when the window
     * has cleared a pane.
     */
    static Component shown(JScrollPane pane) {
        return pane.getViewport().getView();
    }

    @Test
    public void listsTheTokenAndShowsLibrarySlotAndTokenInformation() throws Exception {
        // Row 0 is the module root, shown by its library description, and row 1 is the single
        // initialised token below it.
        ObjectNode root = (ObjectNode) ws.m_mainTree.getModel().getRoot();
        assertEquals("SoftHSM", root.toString());
        assertEquals(1, root.getChildCount());
        assertEquals(SoftHsmToken.LABEL, root.getChildAt(0).toString());

        // Selecting the token row puts slot information in the first detail pane and token
        // information in the second, where row 0 column 1 holds the label.
        click(1, MouseEvent.BUTTON1);
        assertTrue(shown(ws.subScrollPane1) instanceof slotInfoTable);
        TokenInfoTable tit = (TokenInfoTable) shown(ws.subScrollPane2);
        assertEquals(SoftHsmToken.LABEL, tit.getValueAt(0, 1));

        // Going back to the root swaps the first pane to library information and must empty the
        // second pane, not leave the token table there.
        click(0, MouseEvent.BUTTON1);
        JTable lib = (JTable) shown(ws.subScrollPane1);
        assertTrue(lib instanceof libInfoTable);
        assertEquals("SoftHSM", lib.getValueAt(1, 1));
        assertNull(shown(ws.subScrollPane2));
    }

    @Test
    public void languageSwitchRelabelsMenusAndTables() throws Exception {
        // The English text is kept to prove the switch really changed it; rm is expected to answer
        // in the language just chosen.
        String english = ws.FileMenu.getText();
        SwingUtilities.invokeAndWait(() -> ws.zhMenuItem_mousePressed(null));
        assertEquals(rm.getString("menu.file"), ws.FileMenu.getText());
        assertTrue(!english.equals(ws.FileMenu.getText()));
        JTable lib = (JTable) shown(ws.subScrollPane1);
        assertEquals(rm.getString("field.type"), lib.getColumnModel().getColumn(0).getHeaderValue());
        // The token is selected under Chinese and then English is chosen, so the token table must
        // be rebuilt with new headers while its label value stays.
        click(1, MouseEvent.BUTTON1);
        SwingUtilities.invokeAndWait(() -> ws.englishMenuItem_mousePressed(null));
        JTable token = (JTable) shown(ws.subScrollPane2);
        assertEquals(rm.getString("field.type"), token.getColumnModel().getColumn(0).getHeaderValue());
        assertEquals(SoftHsmToken.LABEL, token.getValueAt(0, 1));
        SwingUtilities.invokeAndWait(() -> ws.portugueseMenuItem_mousePressed(null));
        assertEquals(rm.getString("menu.file"), ws.FileMenu.getText());
        // After three switches the language menu still has three items and the bar four menus, so
        // relabelling works in place and adds nothing.
        assertTrue(ws.LanguageMenu.getItemCount() == 3 && ws.mainMenuBar.getMenuCount() == 4);
    }

    /** After Close, File > Refresh loads the library again, and so does Module > Open after another Close. */
    @Test
    public void moduleCloseThenRefreshOrOpenLoadsItAgain() throws Exception {
        // Close must drop the module and empty both the tree pane and the first detail pane.
        SwingUtilities.invokeAndWait(() -> ws.closeModuleMenuItem_mousePressed(null));
        assertNull(ws.m_p11module);
        assertNull(shown(ws.SlotTreeScrollPane));
        assertNull(shown(ws.subScrollPane1));

        // Refresh after a Close loads the library again from its path; the token reappears as the
        // root's first child.
        SwingUtilities.invokeAndWait(() -> ws.updateMenuItem_mousePressed(null));
        assertEquals(SoftHsmToken.LABEL, ws.m_mainTree.getModel().getChild(ws.m_mainTree.getModel().getRoot(), 0).toString());
        SwingUtilities.invokeAndWait(() -> ws.closeModuleMenuItem_mousePressed(null));

        // Open shows a file chooser, answered by selecting the SoftHSM library; an empty list
        // means no message pane, unexpected dialog or unused step.
        List<String> msgs = Dialogs.run(() -> ws.openModuleMenuItem_mousePressed(null),
                Dialogs.choose(new File(SoftHsmToken.LIB)));
        assertTrue(msgs.toString(), msgs.isEmpty());
        assertEquals(SoftHsmToken.LIB, ws.m_p11module.getP11Instance().getPKCS11ModulePath());
        assertEquals(SoftHsmToken.LABEL, ws.m_mainTree.getModel().getChild(ws.m_mainTree.getModel().getRoot(), 0).toString());
        // Close becomes available again once a module is open.
        assertTrue(ws.closeModuleMenuItem.isEnabled());
    }

    @Test
    public void refreshBuildsTheTreeAnewFromANewModule() throws Exception {
        // The token is selected first so the refresh has to replace a tree that holds a selection.
        click(1, MouseEvent.BUTTON1);
        P11Module before = ws.m_p11module;
        mainTree treeBefore = ws.m_mainTree;
        SwingUtilities.invokeAndWait(() -> ws.updateMenuItem_mousePressed(null));
        // Refresh builds a new P11Module and a new tree rather than updating the old ones, and
        // installs the new tree in the scroll pane.
        assertNotSame(before, ws.m_p11module);
        assertNotSame(treeBefore, ws.m_mainTree);
        assertTrue(shown(ws.SlotTreeScrollPane) == ws.m_mainTree);
        assertEquals(1, ws.m_mainTree.getModel().getChildCount(ws.m_mainTree.getModel().getRoot()));
    }

    @Test
    public void popupRefreshKeepsTheLogin() throws Exception {
        // A return of 0 is CKR_OK; the login goes through the token's own session, not through the
        // window.
        assertEquals(0L, token().getP11Session().login(true, SoftHsmToken.USER_PIN.toCharArray()));
        SwingUtilities.invokeAndWait(() -> ws.m_mainTree.UpdateMenuItem_mousePressed(null));
        assertEquals(SoftHsmToken.LABEL, ws.m_mainTree.getPathForRow(1).getLastPathComponent().toString());
        // the JVM finalizes the slot nodes the rebuilt tree dropped
        for (int i = 0; i < 3; i++) {
            // The final check depends on the finalizers of the dropped slot nodes having run, and
            // one gc call guarantees nothing, so collection and finalization are forced three
            // times.
            System.gc();
            System.runFinalization();
        }
        assertTrue(token().isUserLogin());
    }

    /** A reload whose C_Initialize fails (SoftHSM finds no token store), then a library that is not there. */
    @Test
    public void aLibraryThatDoesNotLoadLeavesThePanesEmptyAndFreesTheMutex() throws Exception {
        // With the token store renamed, SoftHSM's C_Initialize fails during the reload; the
        // finally block restores the store even if UpdateUI throws, so later tests still find it.
        File store = SoftHsmToken.tokens(), off = new File(store.getPath() + ".off");
        assertTrue(store.renameTo(off));
        try {
            SwingUtilities.invokeAndWait(() -> ws.UpdateUI());
        } finally {
            off.renameTo(store);
        }
        // The failed load must leave no module and empty panes, not the old tree.
        assertNull(ws.m_p11module);
        assertNull(shown(ws.SlotTreeScrollPane));
        assertNull(shown(ws.subScrollPane1));
        // The failure path must have released the window's mutex, or the next token operation
        // would block.
        assertFree(ws.GetMutex());
        // Close and the load of a missing library run as one event-thread task, so nothing else
        // runs between them.
        SwingUtilities.invokeAndWait(() -> {
            ws.closeModuleMenuItem_mousePressed(null);
            ws.openModule("/nonexistent/libpkcs11.so");
        });
        assertNull(shown(ws.SlotTreeScrollPane));
        assertFree(ws.GetMutex());
    }

    /**
     * Acquires and releases the mutex on a separate thread and waits at most 2000 ms; a thread
     * still alive after that is blocked in acquire, so the mutex is held.
     */
    private static void assertFree(Mutex m) throws Exception {
        Thread t = new Thread(() -> {
            try {
                m.acquire();
                m.release();
            } catch (InterruptedException e) {
            }
        });
        t.start();
        t.join(2000);
        assertTrue("mutex still held", !t.isAlive());
    }

    /** The slot list node takes the slots of a newer module: those with an initialised token, and none of the old ones. */
    @Test
    public void slotListUpdatesToTheTokensOfANewModule() throws Exception {
        // The node is built from the window's module before Close, so the test can later hand it a
        // different, newer module.
        slotListNode sln = new slotListNode(ws.m_p11module);
        SwingUtilities.invokeAndWait(() -> ws.closeModuleMenuItem_mousePressed(null));
        SoftHsmToken.add("Second");
        P11Module newer = new P11Module(SoftHsmToken.LIB);
        try {
            sln.UpdateData(newer);
            List<String> labels = new ArrayList<String>();
            // Children owned by the newer module keep their label, others become "old"; sorting
            // removes any dependence on slot order, and exactly two labels with no "old" means
            // every old slot was dropped.
            for (int i = 0; i < sln.getChildCount(); i++)
                labels.add(((slotNode) sln.getChildAt(i)).getP11Slot().getP11Module() == newer ? sln.getChildAt(i).toString() : "old");
            labels.sort(null);
            assertEquals(Arrays.asList("Second", SoftHsmToken.LABEL), labels);
        } finally {
            // Finalizing the newer module by hand releases it even when an assertion above fails.
            newer.finalize();
        }
    }

    @Test
    public void autoRefreshListsANewToken() throws Exception {
        // The slot list includes slots without a token; the last one is initialised directly
        // through PKCS#11 with the SO PIN and label "Second", bypassing the window.
        long[] all = ws.m_p11module.getP11Instance().C_GetSlotList(false);
        ws.m_p11module.getP11Instance().C_InitToken(all[all.length - 1], SoftHsmToken.SO_PIN.toCharArray(),
                P11Token.StringToLabel("Second"));
        // Polls every 200 ms for up to 10 s until the window's own refresh lists two tokens,
        // re-reading m_mainTree each time because the refresh replaces it.
        long end = System.currentTimeMillis() + 10000;
        // The refresh replaces the tree, and m_mainTree is null while it does.
        mainTree tree = ws.m_mainTree;
        while ((tree == null || tree.getModel().getChildCount(tree.getModel().getRoot()) < 2)
                && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            tree = ws.m_mainTree;
        }
        Object root = tree.getModel().getRoot();
        assertEquals(2, tree.getModel().getChildCount(root));
        // The order of the two children is not fixed, so both names are joined and searched.
        assertTrue(("" + tree.getModel().getChild(root, 0) + tree.getModel().getChild(root, 1)).contains("Second"));
    }

    /** Help > About shows its whole text in every language and closes with OK. */
    @Test
    public void aboutTextFitsInEveryLanguage() throws Exception {
        // English, Portuguese and Chinese are each selected before About opens; the step records
        // cut labels and presses OK in that language.
        List<Runnable> languages = Arrays.asList(() -> ws.englishMenuItem_mousePressed(null),
                () -> ws.portugueseMenuItem_mousePressed(null), () -> ws.zhMenuItem_mousePressed(null));
        for (Runnable language : languages) {
            SwingUtilities.invokeAndWait(language);
            List<List<String>> cut = new ArrayList<List<String>>();
            List<String> msgs = Dialogs.run(() -> ws.aboutMenuItem_mousePressed(null), dlg -> {
                cut.add(Dialogs.cut(dlg));
                Dialogs.press(rm.getString("btn.ok")).accept(dlg);
            });
            assertTrue(msgs.toString(), msgs.isEmpty());
            // Exactly one dialog was handled and it had no cut, overflowing or covered label.
            assertEquals(Arrays.asList(Arrays.asList()), cut);
        }
    }
}
