/*
 * A tested person, identified by name, group and subject numbers and birth date, together with a
 * set of their sessions. Every field but sessions is set only by the constructor, and the sessions
 * set can be changed only through its getter.
 */
package data;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SubjectInfo
{
    private Long id;
    private String firstName;
    private String middleName;
    private String lastName;
    private int group;
    private int subject;
    private Date birthDate;
    private Set<SessionInfo> sessions = new HashSet<SessionInfo>();

    SubjectInfo()
    {}

    public SubjectInfo(String firstName, String middleName, String lastName, int group,
                       int subject, Date birthDate)
    {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.group = group;
        this.subject = subject;
        this.birthDate = birthDate;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public int getGroup()
    {
        return group;
    }

    public int getSubject()
    {
        return subject;
    }

    public Set<SessionInfo> getSessions()
    {
        return sessions;
    }

    /**
     * Joins the names with single spaces and leaves out a null middle name: ("Ann", null,
     * "Import") gives "Ann Import" and ("Ann", "B", "Import") gives "Ann B Import"; an empty, not
     * null, middle name leaves two spaces.
     */
    public String getName()
    {
        return firstName + " " + (middleName == null ? "" : middleName + " ") + lastName;
    }
}
