/*
 * A window that records a session with no test data for one subject: the user types medications,
 * and Save stores a SessionInfo dated now and then closes the window. The constructor shows the
 * frame, so creating it is enough to open it.
 */
package ui;

import data.SessionInfo;
import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import file.Tova7File;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NewSessionFrame extends JFrame
{
    private final SubjectInfo subject;
    private final JTextField medications = new JTextField(30);

    public NewSessionFrame(SubjectInfo subject)
    {
        // subject must not be null, since getName is called on it here.
        super("New Session for " + subject.getName());
        this.subject = subject;
        add(new JLabel("Medications (comma separated):"), BorderLayout.NORTH);
        add(medications);
        JButton save = new JButton("Save");
        save.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The session is saved before the window is disposed; save runs in a
                    // transaction, and the new session reaches the main list through
                    // SubjectTestModel.onSave.
                    save();
                    dispose();
                }
            });
        add(save, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Transactional
    private void save()
    {
        // Medications are split on commas and trimmed, so "x, y" is stored as [x, y] and an empty
        // field as no medications.
        TransactionalAspect.getCurrentSession()
            .save(new SessionInfo(subject, new Date(),
                                  Tova7File.split(medications.getText())));
    }
}
