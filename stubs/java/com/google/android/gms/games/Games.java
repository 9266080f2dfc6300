/*
 * Stand-in for the Play Games entry point: its achievements and leaderboards, kept in memory.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games
{
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
}
