/*
 * Imports TOVA 7 files into the database on a background thread and shows progress in a
 * ProgressMonitor. Each file is parsed and saved in its own transaction. A test equal to a stored
 * one is dropped. A subject agreeing with a stored one on names, group and subject reuses that
 * subject. A subject agreeing only on the other properties is queued in the dupTests and
 * dupSubjects lists. After the loop, finished opens a ResolveDuplicatesFrame with the queued pairs
 * and clears the lists.
 */
package ui;

import data.Prefs;
import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import db.Transactional;
import db.TransactionalAspect;

import file.Tova7File;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.hibernate.Session;
import org.hibernate.criterion.Example;

public class LoadHandler implements FileHandler
{
    /**
     * Parallel lists: dupSubjects.get(i) holds the candidate stored subjects for dupTests.get(i);
     * both are created lazily and reset to null by finished.
     */
    private ArrayList<SessionInfo> dupTests;
    private ArrayList<ArrayList<SubjectInfo>> dupSubjects;
    private final Component parent;

    public LoadHandler(Component parent)
    {
        this.parent = parent;
    }

    public void handleFiles(final File[] files)
    {
        // The range runs from 0 to files.length, one step per file.
        final ProgressMonitor progress = 
            new ProgressMonitor(parent, "Importing TOVA 7 files",
                                "Setting up...", 0, files.length);
        progress.setProgress(0);
        // The preference is read once, on the calling thread, before any file is parsed.
        Tova7File.useAnticipatoryTime(Prefs.getPrefs().getAnticipatoryTime());
        new Thread()
            {
                public void run()
                {
                    // One instance serves all files and only runs on the event thread, so its
                    // counter advances once per processed file; with 3 files the bar ends at 3.
                    Runnable done =
                        new Runnable()
                        {
                            private int current = 0;
                            public void run()
                            {
                                progress.setProgress(++current);
                            }
                        };
                    for (final File file : files)
                    {
                        // Cancelling stops before the next file, files already processed stay
                        // committed, and finished still runs for any queued duplicates.
                        if (progress.isCanceled())
                            break;
                        SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        progress.setNote("Reading " + file.getName() + "...");
                                    }
                                });
                        handleFile(file);
                        SwingUtilities.invokeLater(done);
                    }
                    finished();
                }
            }.start();
    }

    @Transactional
    private void handleFile(File file)
    {
        Session session = TransactionalAspect.getCurrentSession();
        TestInfo test;
        try
        {
            // Any failure while reading or parsing shows a dialog and skips only this file; the
            // transaction commits with nothing saved.
            test = new Tova7File(new FileInputStream(file)).getTestInfo();
        }
        catch (Exception e)
        {
            new ExceptionDialog(e);
            return;
        }
        SubjectInfo loaded_subject = test.getSubject();
        // Names, group and subject are excluded, so this finds stored subjects that agree on the
        // remaining properties, even if they differ in those fields.
        List<SubjectInfo> subjects =
            TransactionalAspect.query(SubjectInfo.class, 
                Example.create(loaded_subject)
                    .excludeProperty("firstName")
                    .excludeProperty("middleName")
                    .excludeProperty("lastName")
                    .excludeProperty("group")
                    .excludeProperty("subject"));
        if (!subjects.isEmpty())
        {
            for (SubjectInfo subject : subjects)
            {
                for (SessionInfo t : subject.getSessions())
                {
                    // This test is a duplicate of an existing one
                    if (test.same(t))
                    {
                        // Returns without saving anything for this file.
                        System.err.println(
                            "Load: ignoring duplicate test");
                        return;
                    }
                }
            }
            for (SubjectInfo subject : subjects)
            {
                // Names compare null-safely through nameMatches; the first candidate that matches
                // on all five fields receives the test.
                if (nameMatches(subject.getLastName(), loaded_subject.getLastName())
                    && nameMatches(subject.getMiddleName(), loaded_subject.getMiddleName())
                    && nameMatches(subject.getFirstName(), loaded_subject.getFirstName())
                    && subject.getGroup() == loaded_subject.getGroup()
                    && subject.getSubject() == loaded_subject.getSubject())
                {
                    test.setSubject(subject);
                    session.save(test);
                    return;
                }
            }
            // No exact subject match; leave it for the user to resolve
            if (dupTests == null)
            {
                dupTests = new ArrayList<SessionInfo>();
            }
            if (dupSubjects == null)
            {
                dupSubjects = new ArrayList<ArrayList<SubjectInfo>>();
            }
            // The queued test is not saved here; its outcome is left to the duplicates frame.
            dupTests.add(test);
            // A copy of the query result is kept per queued test.
            dupSubjects.add(new ArrayList<SubjectInfo>(subjects));
            return;
        }
        session.save(loaded_subject);
        session.save(test);
    }

    /**
     * Two nulls count as equal, one null as different, otherwise case-sensitive equals: (null,
     * null) is true, (null, "Ann") is false, ("Ann", "ann") is false.
     */
    private boolean nameMatches(String name1, String name2)
    {
        if (name1 == null && name2 == null)
        {
            return true;
        }
        if (name1 == null || name2 == null)
        {
            return false;
        }
        return name1.equals(name2);
    }

    /**
     * Runs in its own transaction on the worker thread after all files are handled.
     */
    @Transactional
    private void finished()
    {
        Session session = TransactionalAspect.getCurrentSession();
        if (dupTests != null && !dupTests.isEmpty())
        {
            ResolveDuplicatesFrame dupsFrame = new ResolveDuplicatesFrame();
            for (int i = 0; i < dupTests.size(); ++i)
            {
                SessionInfo t = dupTests.get(i);
                SubjectInfo subject = t.getSubject();
                System.out.println("Imported " + subject.getName());
                for (SubjectInfo s : dupSubjects.get(i))
                {
                    // Reloads each candidate's state into this transaction's session, since it was
                    // loaded by an earlier file's transaction.
                    session.refresh(s);
                    System.out.println("  Dup " + s.getName() + " with " +
                                       subject.getName());
                    if (s.getGroup() != subject.getGroup())
                    {
                        System.out.println("  group " + s.getGroup() + " != " +
                                           subject.getGroup());
                    }
                    if (s.getSubject() != subject.getSubject())
                    {
                        System.out.println("  subject " + s.getSubject() + " != " +
                                           subject.getSubject());
                    }
                }
            }
            dupsFrame.addProblems(dupTests, dupSubjects);
            // Cleared after being handed to the frame, so a later import starts with an empty
            // queue.
            dupTests = null;
            dupSubjects = null;

            dupsFrame.pack();
            // A null argument centres the frame on the screen.
            dupsFrame.setLocationRelativeTo(null);
            dupsFrame.setVisible(true);
        }
    }
}
