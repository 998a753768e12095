/*
 * Lists each imported session whose subject only partly matched stored subjects, with a combo box
 * offering those candidates followed by a "New subject" entry. addProblems has to be called before
 * Save, with lists of equal length, where subjects.get(i) holds the candidates for tests.get(i).
 * Save either gives a session the chosen stored subject or first saves the session's own subject,
 * then saves the session, all within one transactional call.
 */
package ui;

import data.SessionInfo;
import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.hibernate.Session;

/**
 * Lets the user choose, for each imported test whose subject only partly matched, a stored
 * subject or a new one.
 */
public class ResolveDuplicatesFrame extends JFrame
{
    /**
     * Two columns: each problem adds a description label followed by its combo box.
     */
    private final JPanel problems = new JPanel(new GridLayout(0, 2));
    private List<SessionInfo> tests;
    private List<? extends List<SubjectInfo>> subjects;
    /**
     * choices.get(i) belongs to tests.get(i), and save relies on that index alignment.
     */
    private final List<JComboBox> choices = new ArrayList<JComboBox>();

    public ResolveDuplicatesFrame()
    {
        super("Resolve Subjects");
        add(problems);
        JButton save = new JButton("Save");
        save.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    save();
                    dispose();
                }
            });
        add(save, BorderLayout.SOUTH);
    }

    /**
     * Only fills the grid; this frame does not pack or show itself, so the caller does that
     * afterwards.
     */
    public void addProblems(List<SessionInfo> tests, List<? extends List<SubjectInfo>> subjects)
    {
        this.tests = tests;
        this.subjects = subjects;
        for (int i = 0; i < tests.size(); ++i)
        {
            SessionInfo test = tests.get(i);
            JComboBox choice = new JComboBox();
            for (SubjectInfo s : subjects.get(i))
            {
                choice.addItem(describe(s));
            }
            // Added last, so its index equals the candidate count, which is how save tells it
            // apart from the candidates.
            choice.addItem("New subject");
            problems.add(new JLabel(describe(test.getSubject()) + ", " +
                                    new SimpleDateFormat(SessionInfo.DATE_FORMAT)
                                        .format(test.getDate())));
            problems.add(choice);
            choices.add(choice);
        }
    }

    private static String describe(SubjectInfo s)
    {
        return s.getName() + ", group " + s.getGroup() + ", subject " + s.getSubject();
    }

    @Transactional
    private void save()
    {
        Session session = TransactionalAspect.getCurrentSession();
        for (int i = 0; i < tests.size(); ++i)
        {
            SessionInfo test = tests.get(i);
            // A box the user never touched has index 0 and so picks the first candidate.
            int chosen = choices.get(i).getSelectedIndex();
            // The last choice, after the candidates, is "New subject".
            if (chosen < subjects.get(i).size())
            {
                test.setSubject(subjects.get(i).get(chosen));
            }
            else
            {
                // The subject read from the file has not been stored yet, so it is saved before
                // the session that refers to it.
                session.save(test.getSubject());
            }
            session.save(test);
        }
    }
}
