/*
 * Stand-in for the Play Games leaderboards API: keeps each player's best score on each board in
 * memory and loads from that, highest first. Every score is in every time span and in the public
 * collection; the social one holds the player's own alone, as no one here is in the player's circles.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards
{
    public static class LoadScoresResult
    {
        private final LeaderboardScoreBuffer m_scores;

        LoadScoresResult(LeaderboardScoreBuffer inScores)
        {
            m_scores = inScores;
        }

        public LeaderboardScoreBuffer getScores()
        {
            return m_scores;
        }
    }

    /** Board id to player name to that player's best score. */
    private final Map<String, Map<String, LeaderboardScore>> m_boards = new HashMap<String, Map<String, LeaderboardScore>>();

    public void submitScore(GoogleApiClient inClient, String inBoardId, long inScore)
    {
        Map<String, LeaderboardScore> board = m_boards.get(inBoardId);
        if (board == null)
        {
            board = new HashMap<String, LeaderboardScore>();
            m_boards.put(inBoardId, board);
        }
        String name = inClient.getPlayer().getDisplayName();
        LeaderboardScore best = board.get(name);
        // A higher score always wins in this stub, unlike Play Games, where a board may rank
        // smaller scores as better.
        if (best == null || best.getRawScore() < inScore)
        {
            board.put(name, new LeaderboardScore(inClient.getPlayer(), inScore));
        }
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient inClient, String inBoardId, int inSpan, int inCollection, int inMaxResults)
    {
        List<LeaderboardScore> ranked = ranked(inClient, inBoardId, inCollection);
        return result(ranked.subList(0, Math.min(inMaxResults, ranked.size())));
    }

    /**
     * A window of up to inMaxResults entries around the player's own; the top ones when the player
     * has no score.
     */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient inClient, String inBoardId, int inSpan, int inCollection, int inMaxResults)
    {
        List<LeaderboardScore> ranked = ranked(inClient, inBoardId, inCollection);
        int own = 0;
        for (int i = 0; i < ranked.size(); i++)
        {
            if (ranked.get(i).getScoreHolder().getDisplayName().equals(inClient.getPlayer().getDisplayName()))
            {
                own = i;
            }
        }
        int start = Math.max(0, Math.min(own - inMaxResults / 2, ranked.size() - inMaxResults));
        return result(ranked.subList(start, Math.min(ranked.size(), start + inMaxResults)));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient inClient)
    {
        inClient.getPlayer();
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    private List<LeaderboardScore> ranked(GoogleApiClient inClient, String inBoardId, int inCollection)
    {
        String own = inClient.getPlayer().getDisplayName();
        List<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
        if (m_boards.containsKey(inBoardId))
        {
            for (LeaderboardScore score : m_boards.get(inBoardId).values())
            {
                if (inCollection != LeaderboardVariant.COLLECTION_SOCIAL || score.getScoreHolder().getDisplayName().equals(own))
                {
                    ranked.add(score);
                }
            }
        }
        Collections.sort(ranked, new Comparator<LeaderboardScore>()
        {
            public int compare(LeaderboardScore a, LeaderboardScore b)
            {
                return Long.compare(b.getRawScore(), a.getRawScore());
            }
        });
        return ranked;
    }

    private static PendingResult<LoadScoresResult> result(List<LeaderboardScore> inScores)
    {
        return new PendingResult<LoadScoresResult>(new LoadScoresResult(new LeaderboardScoreBuffer(inScores)));
    }
}
