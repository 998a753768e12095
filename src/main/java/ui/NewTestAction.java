/*
 * Swing action that opens a NewSessionFrame for the subject held by a ValueModel and can then
 * dispose a given window. The subject is reattached to a transaction's session before the frame is
 * built.
 */
package ui;

import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.hibernate.LockMode;

public class NewTestAction extends AbstractAction
{
    private final ValueModel selection;
    /**
     * Stays null with the one-argument constructor, in which case no window is closed.
     */
    private Window parentToClose;

    public NewTestAction(ValueModel selection)
    {
        super("New Session");
        this.selection = selection;
    }

    public NewTestAction(ValueModel selection, Window parentToClose)
    {
        this(selection);
        this.parentToClose = parentToClose;
    }

    public void actionPerformed(ActionEvent e)
    {
        SubjectInfo subject = (SubjectInfo)selection.getValue();
        // With nothing selected the action does nothing and the parent window stays open.
        if (subject == null)
            return;
        actionPerformed(subject);
        if (parentToClose != null)
        {
            // Disposed only after the frame was built and the transaction committed.
            parentToClose.dispose();
        }
    }

    @Transactional
    private void actionPerformed(SubjectInfo subject)
    {
        // A READ lock reattaches the subject to the current session so NewSessionFrame can read
        // its data within this transaction.
        TransactionalAspect.getCurrentSession().lock(subject, LockMode.READ);
        new NewSessionFrame(subject);
    }
}
