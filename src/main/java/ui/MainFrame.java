/*
 * Builds the main window around the shared session list model, so the list shows the stored
 * sessions and grows as new ones are saved. Selecting a session puts its subject in
 * selectedSubject, which NewTestAction reads to start a new session for that subject. Import hands
 * the chosen files to LoadHandler, and Compare opens a CompareSessionsFrame for the selected
 * entries that are tests. The constructor calls load, so building a second frame in one run adds
 * the stored sessions to the model again.
 */
package ui;

import com.jgoodies.binding.value.ValueHolder;

import data.SessionInfo;
import data.TestInfo;

import db.SubjectTestModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The main window: the stored sessions, and the jobs to do with them.
 */
public class MainFrame extends JFrame
{
    private final JList list;
    /**
     * Holds the subject of the current selection, or null, and is shared with NewTestAction so its
     * button acts on whatever is selected.
     */
    private final ValueHolder selectedSubject = new ValueHolder();

    public MainFrame()
    {
        super("Sessions");
        // The first transactional call: on a first start it asks for the database to use.
        SubjectTestModel.getInstance().load();
        // The list uses the singleton's model, so sessions reported through
        // SubjectTestModel.onSave show up here without further wiring.
        list = new JList(SubjectTestModel.getInstance().getSessions());
        list.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    SessionInfo selected = (SessionInfo) list.getSelectedValue();
                    // With several rows selected, getSelectedValue gives the one with the lowest
                    // index, so that session's subject is used.
                    selectedSubject.setValue(selected == null ? null : selected.getSubject());
                }
            });
        add(new JScrollPane(list));
        JButton load = new JButton("Import...");
        load.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setMultiSelectionEnabled(true);
                    if (chooser.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION)
                    {
                        // Several files can be chosen at once, and all of them go to a single
                        // LoadHandler call.
                        new LoadHandler(MainFrame.this).handleFiles(chooser.getSelectedFiles());
                    }
                }
            });
        JButton compare = new JButton("Compare");
        compare.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    List<TestInfo> tests = new ArrayList<TestInfo>();
                    // Plain sessions carry no raw data, so only TestInfo entries are passed on,
                    // and with none selected nothing opens.
                    for (Object selected : list.getSelectedValues())
                    {
                        if (selected instanceof TestInfo)
                        {
                            tests.add((TestInfo) selected);
                        }
                    }
                    if (!tests.isEmpty())
                    {
                        new CompareSessionsFrame(tests);
                    }
                }
            });
        JPanel buttons = new JPanel();
        buttons.add(load);
        buttons.add(new JButton(new NewTestAction(selectedSubject)));
        buttons.add(compare);
        add(buttons, BorderLayout.SOUTH);
        // Closing this window ends the program.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    public static void main(String[] args)
    {
        // The window is built and shown on the event thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    new MainFrame().setVisible(true);
                }
            });
    }
}
