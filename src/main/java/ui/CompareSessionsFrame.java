/*
 * Shows a maximized window comparing the given tests in one ReportPanel, after loading each test's
 * lazily fetched data inside a transaction.
 */
package ui;

import data.Response;
import data.TestInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.util.List;

import javax.swing.JFrame;

import org.hibernate.LockMode;
import org.hibernate.Session;

public class CompareSessionsFrame extends JFrame
{
    public CompareSessionsFrame(List<TestInfo> tests)
    {
        super("Compare Tests");
        for (TestInfo test : tests)
        {
            // Each call is its own transaction, so everything the report needs is loaded before
            // that transaction's session closes.
            loadTest(test);
        }
        ReportPanel reportPanel = new ReportPanel(tests);
        add(reportPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setExtendedState(getExtendedState() | MAXIMIZED_BOTH);
        reportPanel.scaleToFit();
        setVisible(true);
    }

    @Transactional
    private TestInfo loadTest(TestInfo test)
    {
        Session session = TransactionalAspect.getCurrentSession();
        // A READ lock reattaches the test to the current session so its collections can be
        // initialized.
        session.lock(test, LockMode.READ);
        for (Response r : test.getRawData().getResponses())
        {
            if (r != null)
            {
                // Calling size() forces each lazy collection to load before commit closes the
                // session; null responses are skipped.
                r.getTime().size();
            }
        }
        test.getMedications().size();
        return test;
    }
}
