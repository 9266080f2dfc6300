/*
 * Stand-in for a Play Games leaderboard entry: a player's best score.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
    private final Player m_holder;
    private final long m_rawScore;

    public LeaderboardScore(Player inHolder, long inRawScore)
    {
        m_holder = inHolder;
        m_rawScore = inRawScore;
    }

    public Player getScoreHolder()
    {
        return m_holder;
    }

    public long getRawScore()
    {
        return m_rawScore;
    }
}
