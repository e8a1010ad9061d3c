/*
 * Drives the settings window end to end, starting it through ConfigFrame.main as a new start of
 * the program would. Before each test the three files are deleted and the shared Config is
 * dropped, so the window loads only what that test wrote. Private widgets are read and set by
 * reflection through field and text. press clicks a button on the event thread, waits for the
 * modal dialog it opens, hands that dialog to the test, and checks the click then returns. After
 * each test every window is disposed, so open cannot pick up an earlier frame.
 */
package zalnovo.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zalnovo.config.Config;

/**
 * Runs the settings window as its main starts it, in the working folder that Surefire sets under
 * target/, as a new start of the program would find it.
 */
public class ConfigFrameTest {

    /**
     * A relative path resolves against the working directory, as Config's own file does, so the
     * test and the window use the same file.
     */
    private static final File CONFIG = new File("config.properties");

    @Before
    public void newStart() throws Exception {
        // deleteQuietly raises nothing when a file is absent, and it also removes the directory
        // that the failing-save test leaves under this name.
        FileUtils.deleteQuietly(CONFIG);
        FileUtils.deleteQuietly(new File("feedurl.txt"));
        FileUtils.deleteQuietly(new File("mylist.txt"));
        // Config keeps its instance in a static field, so without this a test would see the
        // settings that the previous test loaded or saved.
        forgetConfig();
    }

    @After
    public void closeWindows() throws Exception {
        // Disposal runs on the event thread; a frame left showing would otherwise be the one that
        // the next open returns.
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void opensWithSavedSettings() throws Exception {
        File dbDir = new File("history").getAbsoluteFile();
        Properties p = new Properties();
        p.setProperty("nicovideo.mail", "user@example.com");
        p.setProperty("nicovideo.password", "secret");
        p.setProperty("proxy.use", "true");
        p.setProperty("proxy.host", "proxy.example.com");
        p.setProperty("proxy.port", "8080");
        p.setProperty("path.db", dbDir.getPath());
        p.setProperty("path.savefile", "videos");
        p.setProperty("savefilename.pattern", "[{id}]{title}");
        p.setProperty("download.wait", "9");
        p.setProperty("download.retry", "4");
        p.setProperty("download.low", "true");
        // This is written after the setup dropped Config, so the instance that open creates loads
        // these values.
        try (Writer w = new FileWriter(CONFIG)) {
            p.store(w, null);
        }

        ConfigFrame frame = open();
        assertEquals(CONFIG.getAbsolutePath(), text(frame, "configFileField"));
        assertEquals(new File("feedurl.txt").getAbsolutePath(), text(frame, "feedFileField"));
        assertEquals(new File("mylist.txt").getAbsolutePath(), text(frame, "mylistFileField"));
        // The setup deleted both files, and the Config constructor creates them again when it
        // loads.
        assertTrue(new File("feedurl.txt").isFile() && new File("mylist.txt").isFile());
        assertEquals("user@example.com", text(frame, "idField"));
        assertEquals("secret", text(frame, "passField"));
        assertTrue(this.<AbstractButton>field(frame, "cbxProxy").isSelected());
        assertEquals("proxy.example.com", text(frame, "fldProxyHost"));
        assertEquals("8080", text(frame, "fldProxyPort"));
        assertEquals(dbDir.getPath(), text(frame, "dbPathField"));
        assertEquals("videos", text(frame, "flvPathField"));
        assertEquals("[{id}]{title}", text(frame, "namePatternField"));
        // The spinner value is compared as a boxed Integer, so a spinner that held another number
        // type would fail here.
        assertEquals(9, this.<JSpinner>field(frame, "waitSpinner").getValue());
        assertEquals(4, this.<JSpinner>field(frame, "retrySpinner").getValue());
        assertTrue(this.<AbstractButton>field(frame, "lowDownloadCheckBox").isSelected());
    }

    @Test
    public void savesAndReopensWithTheSameSettings() throws Exception {
        ConfigFrame frame = open();
        // With no config.properties, the field shows the default.
        assertEquals("db", text(frame, "dbPathField"));
        // Widgets are changed on the event thread, the thread on which the window itself uses
        // them.
        EventQueue.invokeAndWait(() -> {
            this.<JTextField>field(frame, "idField").setText("me@example.com");
            // The comma checks that Config's list delimiter keeps the value whole; split at
            // commas, "pa,ss" would read back as "pa".
            this.<JTextField>field(frame, "passField").setText("pa,ss");
            this.<AbstractButton>field(frame, "cbxProxy").setSelected(true);
            this.<JTextField>field(frame, "fldProxyHost").setText("localhost");
            this.<JTextField>field(frame, "fldProxyPort").setText("3128");
            this.<JTextField>field(frame, "flvPathField").setText("saved");
            this.<JSpinner>field(frame, "waitSpinner").setValue(7);
            this.<AbstractButton>field(frame, "lowDownloadCheckBox").setSelected(true);
        });
        // Disposing the confirmation dialog lets the save click return.
        JOptionPane message = press(frame, "saveButton", JDialog::dispose);
        assertEquals(CONFIG.getAbsolutePath() + "\nを更新しました", message.getMessage());

        // The file is read with java.util.Properties, apart from Config, to check what was
        // actually written.
        Properties saved = new Properties();
        try (Reader r = new FileReader(CONFIG)) {
            saved.load(r);
        }
        assertEquals("pa,ss", saved.getProperty("nicovideo.password"));
        // The untouched database field is written too, with its shown value "db".
        assertEquals("db", saved.getProperty("path.db"));
        assertEquals("7", saved.getProperty("download.wait"));
        // No reload happens here, so these reads check that the shared instance already holds the
        // saved values.
        Config config = Config.getInstance();
        assertEquals("me@example.com", config.getNicoMail());
        assertEquals("pa,ss", config.getNicoPassword());
        assertEquals("saved", config.getSrcSaveDir());
        assertTrue(config.needLowFile());

        EventQueue.invokeAndWait(frame::dispose);
        // Dropping Config before reopening makes the new window read the values from disk, not
        // from memory.
        forgetConfig();
        ConfigFrame reopened = open();
        assertEquals("me@example.com", text(reopened, "idField"));
        assertEquals("pa,ss", text(reopened, "passField"));
        assertTrue(this.<AbstractButton>field(reopened, "cbxProxy").isSelected());
        assertEquals("localhost", text(reopened, "fldProxyHost"));
        assertEquals("3128", text(reopened, "fldProxyPort"));
        assertEquals("db", text(reopened, "dbPathField"));
        assertEquals("saved", text(reopened, "flvPathField"));
        // Fields left alone reopen with their defaults, here the name pattern and a retry count of
        // 3.
        assertEquals("{id}{low}_{title}", text(reopened, "namePatternField"));
        assertEquals(7, this.<JSpinner>field(reopened, "waitSpinner").getValue());
        assertEquals(3, this.<JSpinner>field(reopened, "retrySpinner").getValue());
        assertTrue(this.<AbstractButton>field(reopened, "lowDownloadCheckBox").isSelected());
    }

    @Test
    public void saveThatCannotWriteShowsTheErrorDialog() throws Exception {
        ConfigFrame frame = open();
        // The directory is made after open because the Config constructor would otherwise try to
        // load it as the settings file; a directory under that name makes the save fail.
        assertTrue(CONFIG.mkdir());
        JOptionPane message = press(frame, "saveButton", JDialog::dispose);
        assertEquals("保存に失敗しました", message.getMessage());
        assertEquals(JOptionPane.ERROR_MESSAGE, message.getMessageType());
    }

    @Test
    public void editWithoutDesktopEditShowsTheErrorDialog() throws Exception {
        ConfigFrame frame = open();
        // A one-element array lets the lambda record the title, since a lambda can only capture
        // effectively final locals.
        String[] title = new String[1];
        JOptionPane message = press(frame, "feedFileEditButton", d -> {
            title[0] = d.getTitle();
            d.dispose();
        });
        assertEquals("エラー", title[0]);
        assertEquals(JOptionPane.ERROR_MESSAGE, message.getMessageType());
    }

    @Test
    public void chooserSetsTheFolderWhenApprovedOnly() throws Exception {
        File chosen = new File("chosen").getAbsoluteFile();
        // The result is ignored, so the folder may already exist from an earlier run.
        chosen.mkdir();
        ConfigFrame frame = open();
        press(frame, "dbPathButton", d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
        });
        assertEquals(chosen.getPath(), text(frame, "dbPathField"));

        // Cancelling a chooser with a file selected must leave the field at its default "flv".
        press(frame, "flvPathButton", d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(chosen);
            chooser.cancelSelection();
        });
        assertEquals("flv", text(frame, "flvPathField"));
    }

    /** Starts the window through main and returns it once it shows. */
    private static ConfigFrame open() throws Exception {
        // main may return before the window shows, so the loop below polls for it.
        ConfigFrame.main(new String[0]);
        for (int i = 0; i < 100; i++) {
            // An empty invokeAndWait lets queued events, such as a pending show, run first; 100
            // tries 100 ms apart give about ten seconds.
            EventQueue.invokeAndWait(() -> { });
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ConfigFrame && f.isShowing()) {
                    return (ConfigFrame) f;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the window did not show");
    }

    /**
     * Presses the button, hands the modal dialog that it opens to the given action on the event
     * thread, waits for the press to end, and returns the dialog's message pane, if any.
     */
    private JOptionPane press(ConfigFrame frame, String button, Consumer<JDialog> action) throws Exception {
        // The latch drops only when doClick returns, which for a button that opens a modal dialog
        // is after that dialog closes.
        CountDownLatch done = new CountDownLatch(1);
        AbstractButton b = field(frame, button);
        // invokeLater is used because the click blocks inside the modal dialog; invokeAndWait
        // would stall this thread.
        EventQueue.invokeLater(() -> {
            b.doClick();
            done.countDown();
        });
        JDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                // When more than one dialog shows, the last one in the window list is taken.
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull("no dialog showed", dialog);
        JDialog shown = dialog;
        // The message pane is taken before the dialog closes, since closing empties it.
        JOptionPane message = find(shown, JOptionPane.class);
        EventQueue.invokeAndWait(() -> action.accept(shown));
        // A click still blocked after ten seconds fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(shown.isShowing());
        return message;
    }

    /**
     * Searches depth first and returns the first match, or null when none is found.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            // Swing components are Containers, so the search reaches nested panels and the
            // chooser's inner parts.
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String text(ConfigFrame frame, String name) {
        return this.<JTextField>field(frame, name).getText();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(ConfigFrame frame, String name) {
        try {
            Field f = ConfigFrame.class.getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked here; a wrong type parameter fails as a ClassCastException at
            // the caller.
            return (T) f.get(frame);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Drops the shared Config, so that the next use loads the files as a new start does. */
    private static void forgetConfig() throws Exception {
        // Clearing the private static field makes the next getInstance build a new Config from the
        // files.
        Field f = Config.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
