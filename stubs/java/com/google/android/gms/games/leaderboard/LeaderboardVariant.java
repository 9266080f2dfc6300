/*
 * Stand-in for the Play Games leaderboard variant constants: the collections a load can ask for.
 */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant
{
    public static final int COLLECTION_PUBLIC = 0;
    public static final int COLLECTION_SOCIAL = 1;
}
