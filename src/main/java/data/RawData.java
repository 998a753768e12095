package data;

import java.util.List;

public class RawData
{
    /** One slot per stimulus, null where the stimulus had no response. */
    private List<Response> responses;

    RawData()
    {}

    public RawData(List<Response> responses)
    {
        this.responses = responses;
    }

    public List<Response> getResponses()
    {
        return responses;
    }
}
