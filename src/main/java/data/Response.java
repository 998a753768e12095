/*
 * Holds the kept response times of one stimulus, as Tova7File builds it when at least one time
 * passes its threshold.
 */
package data;

import java.util.List;

public class Response
{
    private Long id;
    /** Response times in ms. */
    private List<Integer> time;

    Response()
    {}

    public Response(List<Integer> time)
    {
        this.time = time;
    }

    public List<Integer> getTime()
    {
        return time;
    }
}
