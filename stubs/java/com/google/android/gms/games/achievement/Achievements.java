/*
 * Stand-in for the Play Games achievements API: keeps each player's unlocks and steps in memory.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements
{
    private final Set<String> m_unlocked = new HashSet<String>();
    private final Map<String, Integer> m_steps = new HashMap<String, Integer>();

    private static String key(GoogleApiClient inClient, String inId)
    {
        return inClient.getPlayer().getDisplayName() + "/" + inId;
    }

    public void unlockImmediate(GoogleApiClient inClient, String inId)
    {
        m_unlocked.add(key(inClient, inId));
    }

    public void incrementImmediate(GoogleApiClient inClient, String inId, int inSteps)
    {
        // Steps grow without bound and never unlock the achievement; the real API caps them at the
        // achievement's total and unlocks it there.
        m_steps.put(key(inClient, inId), getSteps(inClient, inId) + inSteps);
    }

    public boolean isUnlocked(GoogleApiClient inClient, String inId)
    {
        return m_unlocked.contains(key(inClient, inId));
    }

    public int getSteps(GoogleApiClient inClient, String inId)
    {
        Integer steps = m_steps.get(key(inClient, inId));
        return steps != null ? steps : 0;
    }

    public Intent getAchievementsIntent(GoogleApiClient inClient)
    {
        inClient.getPlayer();
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
