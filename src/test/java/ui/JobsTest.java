/*
 * End-to-end tests of the program's jobs on a database set up under a fresh temporary home
 * directory: schema versioning, importing, resolving partial subject matches, reading files,
 * comparing tests, new sessions and the main list. Each test uses its own last name, so data
 * stored by other tests does not disturb it, and sessionsOf reads sessions back by that name.
 * Imports go through LoadHandler just as the Import button does, then importFiles waits for its
 * threads and drains the event queue. Modal dialogs are answered by click, a Swing timer that
 * presses a named button once it is showing.
 */
package ui;

import static org.junit.Assert.*;

import com.jgoodies.binding.value.ValueHolder;

import data.Response;
import data.SessionInfo;
import data.SubjectInfo;

import db.SchemaUpgrader;
import db.SubjectTestModel;
import db.Transactional;
import db.TransactionalAspect;

import file.Tova7File;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.BeforeClass;
import org.junit.Test;

public class JobsTest
{
    @BeforeClass
    public static void firstStart()
    {
        // System.nanoTime makes the directory name new on each run.
        File home = new File(System.getProperty("java.io.tmpdir"), "home" + System.nanoTime());
        System.setProperty("user.home", home.getPath());
        // The first transactional call asks in a modal dialog which database to use; the timer is
        // started before load, so it can press "Private" while load is blocked.
        click("Private");
        SubjectTestModel.getInstance().load();
    }

    @Test
    public void schemaVersionIsRecordedAndChecked()
        throws Exception
    {
        String url = "jdbc:derby:memory:schema";
        // After one call that creates the database and one on the existing database, the version
        // table has to hold exactly one row, with version 0.
        SchemaUpgrader.checkVersion(url + ";create=true", false);
        SchemaUpgrader.checkVersion(url, true);
        Connection c = DriverManager.getConnection(url);
        ResultSet r =
            c.createStatement().executeQuery("select count(*), max(version) from tovaschema");
        r.next();
        assertEquals(1, r.getInt(1));
        assertEquals(0, r.getInt(2));
        // Raising the stored version to 1 makes the database newer than this code, which
        // checkVersion has to refuse with an SQLException.
        PreparedStatement newer = c.prepareStatement("update tovaschema set version = ?");
        newer.setInt(1, 1);
        newer.executeUpdate();
        try
        {
            SchemaUpgrader.checkVersion(url, true);
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("Can't use old software on a newer database!", e.getMessage());
        }
    }

    @Test
    public void importStoresNewAndRepeatedSubjectsAndSetsPartlyMatchingAside()
        throws Exception
    {
        // group=x makes one import fail with an error dialog whose OK this timer presses; the
        // timer having stopped proves the dialog appeared.
        Timer errorClosed = click("OK");
        // Two Ann files share the 10:00 date, one is at 11:00, and Bea shares Ann's last name,
        // group, subject and birth date.
        importFiles(file("Ann", "Import", "1990-01-01", "10:00", "300"), "group=x",
                    file("Ann", "Import", "1990-01-01", "11:00", "300"),
                    file("Ann", "Import", "1990-01-01", "10:00", "300"),
                    file("Bea", "Import", "1990-01-01", "12:00", "300"));
        assertFalse(errorClosed.isRunning());
        List<SessionInfo> stored = sessionsOf("Import");
        // The repeated 10:00 file is stored only once, and the two Ann sessions share one subject
        // object.
        assertEquals(2, stored.size());
        assertSame(stored.get(0).getSubject(), stored.get(1).getSubject());
        // Bea matches Ann only partly, so her test is left in the resolve window instead of being
        // stored.
        ResolveDuplicatesFrame frame = find(null, ResolveDuplicatesFrame.class, null);
        assertTrue(find(frame, JLabel.class, null).getText().startsWith("Bea Import, group 1"));
        frame.dispose();
    }

    @Test
    public void resolvingStoresUnderTheChosenOrANewSubject()
        throws Exception
    {
        // Three people with the same last name, group, subject and birth date, at 10:00, 11:00 and
        // 12:00.
        importFiles(file("Dan", "Resolve", "1990-02-01", "10:00", "300"),
                    file("Dee", "Resolve", "1990-02-01", "11:00", "300"),
                    file("Don", "Resolve", "1990-02-01", "12:00", "300"));
        ResolveDuplicatesFrame frame = find(null, ResolveDuplicatesFrame.class, null);
        // Components 0 and 1 are the first problem's label and combo box, and 2 and 3 the
        // second's.
        JPanel problems = (JPanel) frame.getContentPane().getComponent(0);
        ((JComboBox) problems.getComponent(3)).setSelectedIndex(1);
        // With one candidate, index 1 is "New subject"; the first problem keeps its default, the
        // first candidate.
        find(frame, AbstractButton.class, "Save").doClick();
        List<SessionInfo> stored = sessionsOf("Resolve");
        assertEquals(3, stored.size());
        assertSame(stored.get(0).getSubject(), stored.get(1).getSubject());
        // Sessions are ordered by date, so Dee's 11:00 session now shares Dan's subject and Don's
        // 12:00 session has a newly saved subject of its own.
        assertEquals("Don Resolve", stored.get(2).getSubject().getName());
    }

    @Test
    public void readingDropsAnticipatoryTimesAndLeavesEmptySlots()
        throws Exception
    {
        // The threshold is static, so it is set here instead of relying on whatever another test
        // left.
        Tova7File.useAnticipatoryTime(150);
        // Three stimuli: "100,300" keeps only 300, "" has no times, and "120" is below 150, so the
        // last two become null slots.
        String text = file("Eve", "Read", "1990-03-01", "10:00", "100,300", "", "120");
        List<Response> responses = new Tova7File(new ByteArrayInputStream(text.getBytes()))
            .getTestInfo().getRawData().getResponses();
        assertEquals(Arrays.asList(300), responses.get(0).getTime());
        assertNull(responses.get(1));
        assertNull(responses.get(2));
    }

    @Test
    public void compareReportsEachTestsFigures()
        throws Exception
    {
        // The first test keeps first times 200 and 400 and one empty slot, the second only 300,
        // giving 2 and 1 responses, means 300 and 300, and variabilities 100 and 0.
        importFiles(file("Fay", "Compare", "1990-04-01", "10:00", "200", "400", ""),
                    file("Fay", "Compare", "1990-04-01", "11:00", "300"));
        // The raw cast passes the SessionInfo list where tests are expected; both sessions here
        // came from imports.
        CompareSessionsFrame frame = new CompareSessionsFrame((List) sessionsOf("Compare"));
        List<String> texts = new ArrayList<String>();
        for (Component label : find(frame, ReportPanel.class, null).getComponents())
        {
            texts.add(((JLabel) label).getText());
        }
        // Cells run row by row, three to a row with two tests, so indexes 9 to 17 are the
        // Responses, mean and variability rows.
        assertEquals(Arrays.asList("Responses", "2", "1", "Mean response time (ms)", "300", "300",
                                   "Variability (ms)", "100", "0"), texts.subList(9, 18));
        frame.dispose();
    }

    @Test
    public void newSessionIsStoredForTheSelectedSubjectOnly()
        throws Exception
    {
        importFiles(file("Gus", "Session", "1990-05-01", "10:00"));
        JFrame parent = new JFrame();
        parent.pack();
        // With no subject selected, the action opens no session window and leaves the parent open.
        new NewTestAction(new ValueHolder(null), parent).actionPerformed(null);
        assertNull(find(null, NewSessionFrame.class, null));
        assertTrue(parent.isDisplayable());
        SubjectInfo subject = sessionsOf("Session").get(0).getSubject();
        // With a subject it opens a NewSessionFrame; after Save the parent is disposed and the
        // second session holds the split medications.
        new NewTestAction(new ValueHolder(subject), parent).actionPerformed(null);
        NewSessionFrame frame = find(null, NewSessionFrame.class, null);
        find(frame, JTextField.class, null).setText("x, y");
        find(frame, AbstractButton.class, "Save").doClick();
        assertFalse(parent.isDisplayable());
        assertEquals(Arrays.asList("x", "y"), sessionsOf("Session").get(1).getMedications());
    }

    @Test
    public void mainWindowListsTheStoredSessions()
        throws Exception
    {
        importFiles(file("Hal", "Main", "1990-06-01", "10:00"));
        // Clearing first keeps the sessions added by the setup's load from being listed twice once
        // the new frame loads again.
        SubjectTestModel.getInstance().getSessions().clear();
        MainFrame frame = new MainFrame();
        frame.setVisible(true);
        // DefaultListModel.toString lists its elements through their toString, which gives name
        // and date.
        assertTrue(find(frame, JList.class, null).getModel().toString()
                   .contains("Hal Main, 2026-01-01 10:00"));
        frame.dispose();
    }

    private static String file(String first, String last, String birthDate, String time,
                               String... responses)
    {
        // Every file has group and subject 1, the date 2026-01-01 and medications "a, b"; stimuli
        // equals the number of response strings, so a file with none has zero stimuli.
        String text = "firstName=" + first + "\nlastName=" + last + "\ngroup=1\nsubject=1\n" +
            "birthDate=" + birthDate + "\ndate=2026-01-01 " + time + "\nmedications=a, b\n" +
            "stimuli=" + responses.length + "\n";
        for (int i = 0; i < responses.length; ++i)
        {
            text += "response." + i + "=" + responses[i] + "\n";
        }
        return text;
    }

    private static void importFiles(String... contents)
        throws Exception
    {
        File[] files = new File[contents.length];
        for (int i = 0; i < contents.length; ++i)
        {
            files[i] = File.createTempFile("test", ".txt");
            FileWriter out = new FileWriter(files[i]);
            out.write(contents[i]);
            out.close();
        }
        new LoadHandler(null).handleFiles(files);
        // Polls every 100 ms until no live thread has a class name starting with ui.LoadHandler,
        // which the test takes to mean the import has finished.
        for (boolean running = true; running; Thread.sleep(100))
        {
            running = false;
            for (Thread t : Thread.getAllStackTraces().keySet())
            {
                running |= t.getClass().getName().startsWith("ui.LoadHandler");
            }
        }
        // Saved sessions reach the list model on the event thread.
        SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {}
            });
    }

    /**
     * The stored sessions of the subjects with this last name, by date.
     */
    @Transactional
    private static List<SessionInfo> sessionsOf(String lastName)
    {
        List<SessionInfo> sessions = TransactionalAspect.getCurrentSession()
            .createCriteria(SessionInfo.class).createAlias("subject", "s")
            .add(Restrictions.eq("s.lastName", lastName)).addOrder(Order.asc("date")).list();
        for (SessionInfo session : sessions)
        {
            // Touching the medications loads the collection while the Hibernate session is open,
            // so callers can still read it after the transaction ends.
            session.getMedications().size();
        }
        return sessions;
    }

    /** The first showing component of the type in root, or in any window; text names a button. */
    private static <T extends Component> T find(Component root, Class<T> type, String text)
    {
        // A text filter casts the match to AbstractButton, so text should be passed only when type
        // is a button class.
        if (type.isInstance(root) && root.isShowing()
            && (text == null || text.equals(((AbstractButton) root).getText())))
        {
            return type.cast(root);
        }
        // A null root starts the search at every window the program has made; isShowing keeps
        // hidden or disposed ones from matching.
        Component[] children =
            root == null ? Window.getWindows() : root instanceof Container
                ? ((Container) root).getComponents() : new Component[0];
        for (Component child : children)
        {
            T found = find(child, type, text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks the button once it shows, as a modal dialog waits on another thread.
     */
    private static Timer click(final String text)
    {
        // Fires every 100 ms on the event thread until the button shows, and stops itself before
        // clicking, so the button is clicked only once.
        Timer clicker = new Timer(100, null);
        clicker.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    AbstractButton button = find(null, AbstractButton.class, text);
                    if (button != null)
                    {
                        ((Timer) e.getSource()).stop();
                        // Clicking on the event thread closes the dialog, which frees the thread
                        // blocked waiting on it.
                        button.doClick();
                    }
                }
            });
        clicker.start();
        return clicker;
    }
}
