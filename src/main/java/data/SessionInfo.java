/*
 * A session: the subject it belongs to, when it took place and the medications noted for it.
 * DATE_FORMAT is shared by the file reader, the report and the duplicate-resolution window, so
 * changing it changes both what import files must contain and how dates appear. The subject can be
 * replaced after construction, which ResolveDuplicatesFrame does when the user picks a stored
 * subject.
 */
package data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SessionInfo
{
    /** How every date is read and shown. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private Long id;
    private SubjectInfo subject;
    private Date date;
    private List<String> medications;

    SessionInfo()
    {}

    public SessionInfo(SubjectInfo subject, Date date, List<String> medications)
    {
        this.subject = subject;
        this.date = date;
        this.medications = medications;
    }

    public SubjectInfo getSubject()
    {
        return subject;
    }

    public void setSubject(SubjectInfo subject)
    {
        this.subject = subject;
    }

    public Date getDate()
    {
        return date;
    }

    public List<String> getMedications()
    {
        return medications;
    }

    /**
     * Gives name and minute-precision date, e.g. "Ann Import, 2026-01-01 10:00", which is the text
     * a JList shows by default for the element.
     */
    public String toString()
    {
        return subject.getName() + ", " + new SimpleDateFormat(DATE_FORMAT).format(date);
    }
}
