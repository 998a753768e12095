/*
 * Keeps one shared Swing list model of sessions: load fills it with every stored SessionInfo, and,
 * acting as a Hibernate interceptor, onSave appends each SessionInfo as it is saved. load adds
 * without clearing, so a second call lists the stored sessions twice.
 */
package db;

import data.SessionInfo;

import java.io.Serializable;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

/**
 * The stored sessions as a list model; every session saved later is added as it is saved.
 */
public class SubjectTestModel extends EmptyInterceptor
{
    private static SubjectTestModel instance;
    private final DefaultListModel sessions = new DefaultListModel();

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized SubjectTestModel getInstance()
    {
        if (instance == null)
        {
            instance = new SubjectTestModel();
        }
        return instance;
    }

    public DefaultListModel getSessions()
    {
        return sessions;
    }

    @Transactional
    public void load()
    {
        for (Object session :
                 TransactionalAspect.getCurrentSession().createCriteria(SessionInfo.class).list())
        {
            sessions.addElement(session);
        }
    }

    public boolean onSave(final Object entity, Serializable id, Object[] state,
                          String[] propertyNames, Type[] types)
    {
        if (entity instanceof SessionInfo)
        {
            // A save may run off the event thread, so the Swing model is changed only on the event
            // thread, and the entity appears in the list some time after the save call returns.
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        sessions.addElement(entity);
                    }
                });
        }
        // False tells Hibernate the state array was not modified.
        return false;
    }
}
