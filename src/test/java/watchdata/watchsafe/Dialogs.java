package watchdata.watchsafe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

/**
 * Test helper: runs a job on the event thread and answers the modal dialogs it opens, from a
 * thread of its own. Each JOptionPane is answered with its first button and its message kept;
 * every other dialog gets the next step. A dialog left with no step is closed and noted.
 */
class Dialogs extends Thread {
    final List<String> messages = new ArrayList<String>();
    private final LinkedList<Consumer<JDialog>> steps;
    private volatile boolean done = false;

    private Dialogs(List<Consumer<JDialog>> steps) {
        this.steps = new LinkedList<Consumer<JDialog>>(steps);
        setDaemon(true);
    }

    /** Runs the job on the event thread with the steps; returns the messages shown. */
    @SafeVarargs
    static List<String> run(Runnable job, Consumer<JDialog>... steps) throws Exception {
        Dialogs d = new Dialogs(Arrays.asList(steps));
        d.start();
        try {
            SwingUtilities.invokeAndWait(job);
        } finally {
            d.done = true;
            d.join();
        }
        if (!d.steps.isEmpty())
            d.messages.add("unused steps: " + d.steps.size());
        return d.messages;
    }

    public void run() {
        while (!done) {
            try {
                Thread.sleep(150);
                SwingUtilities.invokeAndWait(this::answer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** On the event thread: picks the topmost showing dialog and schedules its answer. */
    private void answer() {
        JDialog top = null;
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing())
                top = (JDialog) w;
        if (top == null)
            return;
        final JDialog dlg = top;
        final JOptionPane pane = find(dlg, JOptionPane.class);
        if (pane != null) {
            messages.add(String.valueOf(pane.getMessage()));
            SwingUtilities.invokeLater(() -> find(pane, AbstractButton.class).doClick());
        } else if (!steps.isEmpty()) {
            final Consumer<JDialog> step = steps.removeFirst();
            SwingUtilities.invokeLater(() -> step.accept(dlg));
        } else {
            messages.add("unexpected dialog: " + dlg.getTitle());
            dlg.dispose();
        }
    }

    /** A step that types the texts into the dialog's editable, enabled text fields, then presses OK. */
    static Consumer<JDialog> fill(final String... texts) {
        return dlg -> {
            List<JTextComponent> fields = all(dlg, JTextComponent.class);
            fields.removeIf(f -> !f.isEditable() || !f.isEnabled() || !f.isShowing());
            for (int i = 0; i < texts.length; i++)
                if (texts[i] != null)
                    fields.get(i).setText(texts[i]);
            press(ResourceManager.getInstance().getString("btn.ok")).accept(dlg);
        };
    }

    /** A step that presses the button with the given text. */
    static Consumer<JDialog> press(final String text) {
        return dlg -> {
            for (AbstractButton b : all(dlg, AbstractButton.class))
                if (text.equals(b.getText())) {
                    b.doClick();
                    return;
                }
            throw new AssertionError("no button " + text + " in " + dlg.getTitle());
        };
    }

    /** A step that chooses the file in the dialog's file chooser. */
    static Consumer<JDialog> choose(final File file) {
        return dlg -> {
            JFileChooser fc = find(dlg, JFileChooser.class);
            fc.setSelectedFile(file);
            fc.approveSelection();
        };
    }

    /** The texts of the dialog's showing labels that are cut short, stick out of it or cover a button. */
    static List<String> cut(JDialog dlg) {
        List<String> cut = new ArrayList<String>();
        Container pane = dlg.getContentPane();
        for (JLabel l : all(pane, JLabel.class)) {
            Rectangle r = SwingUtilities.convertRectangle(l.getParent(), l.getBounds(), pane);
            boolean bad = l.getPreferredSize().width > l.getWidth() || !new Rectangle(pane.getSize()).contains(r);
            for (AbstractButton b : all(pane, AbstractButton.class))
                bad |= SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), pane).intersects(r);
            if (l.isShowing() && bad)
                cut.add(l.getText());
        }
        return cut;
    }

    static <T> T find(Container c, Class<T> type) {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }
}
