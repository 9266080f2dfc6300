/*
 * Stand-in for the Play Games Player: the signed-in Google account.
 */
package com.google.android.gms.games;

public class Player
{
    private final String m_displayName;

    public Player(String inDisplayName)
    {
        m_displayName = inDisplayName;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }
}
