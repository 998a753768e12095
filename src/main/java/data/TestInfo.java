package data;

import java.util.Date;
import java.util.List;

public class TestInfo extends SessionInfo
{
    private RawData rawData;

    TestInfo()
    {}

    public TestInfo(SubjectInfo subject, Date date, List<String> medications, RawData rawData)
    {
        super(subject, date, medications);
        this.rawData = rawData;
    }

    public RawData getRawData()
    {
        return rawData;
    }

    /**
     * A stored date comes back as a java.sql.Timestamp, so the moments are compared.
     */
    public boolean same(SessionInfo other)
    {
        return other instanceof TestInfo && other.getDate().getTime() == getDate().getTime();
    }
}
