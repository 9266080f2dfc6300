/*
 * Stand-in for Adjust 3's tracking result. No attribution server answers here, so the tracker
 * fields are null, as Adjust leaves them before attribution.
 */
package com.adjust.sdk;

public class ResponseData
{
    private final String m_eventToken;
    private final Double m_revenueCents;
    private final String m_error;

    ResponseData(String inEventToken, Double inRevenueCents, String inError)
    {
        m_eventToken = inEventToken;
        m_revenueCents = inRevenueCents;
        m_error = inError;
    }

    public boolean wasSuccess()
    {
        return m_error == null;
    }

    public String getError()
    {
        return m_error;
    }

    public String getEventToken()
    {
        return m_eventToken;
    }

    /** The tracked revenue in cents, or null for a plain event. */
    public Double getRevenueCents()
    {
        return m_revenueCents;
    }

    public String getTrackerToken()
    {
        return null;
    }

    public String getTrackerName()
    {
        return null;
    }

    public String getNetwork()
    {
        return null;
    }

    public String getCampaign()
    {
        return null;
    }

    public String getAdgroup()
    {
        return null;
    }

    public String getCreative()
    {
        return null;
    }
}
