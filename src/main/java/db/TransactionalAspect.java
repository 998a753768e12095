/*
 * Wraps every method annotated with db.Transactional in a Hibernate transaction on a thread-bound
 * session, and builds the shared SessionFactory when the aspect is created. The constructor picks
 * a per-user or a shared Derby data directory for the operating system and asks the user when both
 * or neither exist. It then runs SchemaUpgrader on that database and configures Hibernate for the
 * three mapped entity classes. Static helpers reach the aspect instance through Aspects.aspectOf,
 * so code inside an advised method gets the same current session the advice began.
 */
package db;

import data.Response;
import data.SessionInfo;
import data.SubjectInfo;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.aspectj.lang.Aspects;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;

@Aspect
public class TransactionalAspect
{
    /**
     * Built once in the constructor; the "thread" session context makes getCurrentSession hand
     * back one session per thread.
     */
    private final SessionFactory sessions;

    public TransactionalAspect()
    {
        String user = System.getProperty("user.home");
        String sys = System.getProperty("os.name");
        String privateDir;
        String sharedDir;
        // os.name is matched exactly for macOS and Linux and by prefix for Windows; any other
        // system stops construction with a RuntimeException.
        if (sys.equals("Mac OS X"))
        {
            privateDir = user + "/Library/Application Support/TOVA/data";
            sharedDir = "/Users/Shared/TOVA/data";
        }
        else if (sys.startsWith("Windows"))
        {
            privateDir = System.getenv("APPDATA") + "\\TOVA\\data";
            sharedDir = 
                System.getenv("AllUsersProfile") + 
                "\\Application Data\\TOVA\\data";
        }
        else if (sys.equals("Linux"))
        {
            privateDir = user + "/.tova/data";
            sharedDir = "/var/lib/TOVA/data";
        }
        else
        {
            throw new RuntimeException("Unsupported system: " + sys);
        }

        boolean privateExists = new File(privateDir).exists();
        boolean sharedExists = new File(sharedDir).exists();
        // When exactly one directory exists it is used without asking.
        boolean usePrivate = privateExists;

        // Both present or both absent: the user chooses, and the dialog title tells apart an
        // existing install (both present) from a first run (neither present).
        if (privateExists == sharedExists)
        {
            Object[] choices = { "Shared", "Private" };
            int which = 
                JOptionPane.showOptionDialog
                    (null, "Would you like to use a shared or a private database?", 
                     privateExists ? "Select a database" : "Welcome to TOVA!",
                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                     null, choices, choices[1]);
            if (which == JOptionPane.CLOSED_OPTION)
            {
                throw new RuntimeException("No database selected!");
            }
            // Index 1 is "Private" and 0 is "Shared"; closing the dialog aborts startup.
            usePrivate = (which == 1);
        }

        String dataDir = usePrivate ? privateDir : sharedDir;
        // Tells whether the chosen directory already holds a database, which drives creation,
        // version stamping and table generation below.
        boolean exists = usePrivate ? privateExists : sharedExists;

        String url = "jdbc:derby:" + dataDir;
        // Loads the Derby embedded driver so DriverManager can resolve jdbc:derby URLs.
        new EmbeddedDriver();
        try
        {
            // Only a new directory gets ";create=true"; Hibernate later uses the plain URL,
            // because the database exists by then.
            SchemaUpgrader.checkVersion(url + (exists ? "" : ";create=true"), exists);
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
        sessions = new Configuration()
                         .setProperty("hibernate.dialect", "org.hibernate.dialect.DerbyDialect")
                         .setProperty("hibernate.connection.driver_class", 
                                      "org.apache.derby.jdbc.EmbeddedDriver")
                         .setProperty("hibernate.connection.url", url)
                         .setProperty("hibernate.hbm2ddl.auto", (exists ? "" : "create"))
                         .setProperty("hibernate.current_session_context_class", "thread")
                         .setProperty("hibernate.jdbc.batch_size", "50")
                         .addClass(SubjectInfo.class)
                         .addClass(SessionInfo.class)
                         .addClass(Response.class)
                         .setInterceptor(SubjectTestModel.getInstance())
                         .buildSessionFactory();
    }

    public static Session getCurrentSession()
    {
        // Meant for use inside @Transactional methods, where beforeTransaction has already begun a
        // transaction on this thread's session.
        return Aspects.aspectOf(TransactionalAspect.class).sessions.getCurrentSession();
    }

    public static <E> List<E> query(Class<E> entity, Criterion query)
    {
        // The Criteria result is unchecked but holds instances of the given entity class.
        Criteria c = getCurrentSession().createCriteria(entity).add(query);
        return c.list();
    }

    /**
     * Matches the execution of any method carrying db.Transactional, private methods included.
     */
    @Pointcut("execution(@db.Transactional * *(..))")
    void transaction()
    {}

    @Before("transaction()")
    public void beforeTransaction()
    {
        sessions.getCurrentSession().beginTransaction();
    }

    @AfterReturning("transaction()")
    public void afterReturningTransaction()
    {
        // With the thread session context, commit also closes the session, so lazy data must be
        // touched before the advised method returns.
        sessions.getCurrentSession().getTransaction().commit();
    }

    @AfterThrowing("transaction()")
    public void afterThrowingTransaction()
    {
        // Rolls back only; the exception still propagates to the caller.
        sessions.getCurrentSession().getTransaction().rollback();
    }
}
