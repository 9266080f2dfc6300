/*
 * Stand-in for the Play Games score buffer: the loaded entries, until it is closed.
 */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer
{
    private final List<LeaderboardScore> m_scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> inScores)
    {
        m_scores = new ArrayList<LeaderboardScore>(inScores);
    }

    public int getCount()
    {
        return m_scores.size();
    }

    public LeaderboardScore get(int inIndex)
    {
        return m_scores.get(inIndex);
    }

    public void close()
    {
        m_scores.clear();
    }
}
