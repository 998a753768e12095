/*
 * Parses a Properties test file into a TestInfo in the constructor: subject fields, session date,
 * medications and one response slot per stimulus. Required keys go through get, which turns a
 * missing key into an IOException naming it, while middleName and birthDate may be absent.
 * Response times below the static anticipatoryTime are dropped, and a stimulus left with no time
 * gets a null slot. The threshold is shared by every reader, so useAnticipatoryTime has to be
 * called before files are constructed.
 */
package file;

import data.RawData;
import data.Response;
import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Reads a test file, java.util.Properties text; the README gives its keys.
 */
public class Tova7File
{
    /**
     * Starts at zero, so until it is set every non-negative time is kept.
     */
    private static int anticipatoryTime;
    private final Properties props = new Properties();
    private final TestInfo test;

    /**
     * Response times below this many ms are dropped.
     */
    public static void useAnticipatoryTime(int ms)
    {
        anticipatoryTime = ms;
    }

    public Tova7File(InputStream in)
        throws IOException, ParseException
    {
        try
        {
            props.load(in);
        }
        finally
        {
            // The stream is closed even when loading fails, so the caller hands it over.
            in.close();
        }
        String birth = props.getProperty("birthDate");
        // A non-numeric group or subject throws NumberFormatException, which is unchecked and not
        // among the declared exceptions.
        SubjectInfo subject =
            new SubjectInfo(get("firstName"), props.getProperty("middleName"), get("lastName"),
                            Integer.parseInt(get("group")), Integer.parseInt(get("subject")),
                            birth == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(birth));
        Date date = new SimpleDateFormat(SessionInfo.DATE_FORMAT).parse(get("date"));
        List<Response> responses = new ArrayList<Response>();
        // stimuli fixes the slot count: response keys at or beyond it are ignored, and a missing
        // response.i splits to nothing and so yields a null slot.
        int stimuli = Integer.parseInt(get("stimuli"));
        for (int i = 0; i < stimuli; ++i)
        {
            List<Integer> times = new ArrayList<Integer>();
            for (String time : split(props.getProperty("response." + i)))
            {
                int ms = Integer.parseInt(time);
                // With a threshold of 150, "100,300" keeps only 300 and "120" keeps nothing.
                if (ms >= anticipatoryTime)
                {
                    times.add(ms);
                }
            }
            // Slots follow stimulus order, so index i in RawData is stimulus i.
            responses.add(times.isEmpty() ? null : new Response(times));
        }
        test = new TestInfo(subject, date, split(props.getProperty("medications")),
                            new RawData(responses));
    }

    private String get(String key)
        throws IOException
    {
        String value = props.getProperty(key);
        if (value == null)
        {
            throw new IOException("Missing " + key);
        }
        return value;
    }

    /**
     * The comma separated values, trimmed; none for a missing or empty value.
     */
    public static List<String> split(String values)
    {
        List<String> list = new ArrayList<String>();
        if (values != null)
        {
            for (String value : values.split(","))
            {
                // Blank pieces are skipped, so "a, ,b" gives [a, b] and "" gives an empty list.
                if (value.trim().length() > 0)
                {
                    list.add(value.trim());
                }
            }
        }
        return list;
    }

    public TestInfo getTestInfo()
    {
        return test;
    }
}
