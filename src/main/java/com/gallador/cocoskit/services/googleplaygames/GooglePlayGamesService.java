/*
 * Bridges Google Play Games sign-in, achievements and leaderboards to native code through one
 * static GameHelper. init must run before any other method, because it creates the helper that
 * every static call reaches through getAPIClient; onStart, onStop and onActivityResult pass the
 * activity lifecycle on to it. Sign-in outcomes arrive in GameListener, which calls the native
 * onConnected or onSignInError. Leaderboard loads return through LeaderboardListener, which hands
 * names and raw scores to native code on the GL thread. Achievement and score calls do nothing
 * while disconnected, except the two show methods, which start a sign-in instead.
 */
package com.gallador.cocoskit.services.googleplaygames;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.ThreadHelper;
import com.gallador.cocoskit.services.Service;

public class GooglePlayGamesService extends Service
{
	/**
	 * Shared callback for both leaderboard loads; a fresh instance is registered per request and
	 * it holds no state.
	 */
	static class LeaderboardListener implements ResultCallback<Leaderboards.LoadScoresResult>
	{
		private LeaderboardListener()
		{
		}

		final native void onLeaderboardResult(String[] inDisplayNames, float[] inScores);
		
		@Override
		public void onResult(Leaderboards.LoadScoresResult result)
		{
			// Open scores.
			LeaderboardScoreBuffer scores = result.getScores();
			
			// Both arrays are sized from the buffer count, so names[i] and rawScores[i] describe
			// the same entry when native code receives them.
			final String[] names = new String[scores.getCount()];
			final float[] rawScores = new float[scores.getCount()];
			
			for (int i=0; i < scores.getCount(); i++)
			{
				LeaderboardScore currentScore = scores.get(i);
				names[i] = currentScore.getScoreHolder().getDisplayName();
				// The long raw score is narrowed to float to match the native signature.
				rawScores[i] = currentScore.getRawScore();
			}
			
			// Release buffer.
			scores.close();
			
			// The buffer is already closed here, so only the copied arrays cross to the GL thread.
			ThreadHelper.callOnGLThread(new Runnable()
			{
				public void run()
				{
					onLeaderboardResult(names, rawScores);
				}
			});
			
		}
	}
	
	private class GameListener implements GameHelper.GameHelperListener
	{
		@Override
		public void onSignInFailed()
		{

			// In order for us to perhaps recover from the error we need to utilize an UI thread.
			if (mHelper.hasSignInError())
			{
				Log.d(LOG_TAG, "Sign in did NOT succeed with error!");
				// Captured as final so the UI-thread runnable can still read it after this method
				// returns.
				final GameHelper.SignInFailureReason reason = mHelper.getSignInError();
				// The dialog must be shown on the UI thread; the native error report below runs at
				// once on the current thread without waiting for the dialog.
				ThreadHelper.callOnUIThread(new Runnable()
				{
					public void run()
					{
						GameHelper.showFailureDialog(OutplayActivity.getActivity(), reason.getActivityResultCode(), reason.getServiceErrorCode());
					}
				});

				onSignInError(reason.getServiceErrorCode(), reason.toString());
			}
			else
			{
				Log.d(LOG_TAG, "Sign in did NOT succeed!");
			}
		}

		@Override
		public void onSignInSucceeded()
		{
			onConnected();
			Log.d(LOG_TAG, "Sign in did succeed!");
		}
	}

	/**
	 * Static so the static exported methods can reach it; it is set by init and must exist before
	 * any of them is called.
	 */
	protected static GameHelper mHelper; 
	protected GameListener mGameListener;

	// Requested clients.
	protected int m_RequestedClients = CLIENT_GAMES;			// Default request client.
	public static final int CLIENT_GAMES = 1;		// GamesClient

	private String[] m_AdditionalScopes;						// Additional scopes needing authorization.

	private static final String LOG_TAG = "GooglePlayServices_java";

	/*
	 * Private methods.
	 */
	private static GoogleApiClient getAPIClient()
	{
		return mHelper.getApiClient();
	}

	/*
	 * Overriding methods.
	 */
	public GooglePlayGamesService()
	{

	}

	@Override
	public void init()
	{
		Log.d(LOG_TAG, "init called");
		// Asks the helper for the games client only, via the CLIENT_GAMES flag.
		mHelper = new GameHelper(OutplayActivity.getActivity(), CLIENT_GAMES);
		
		// Create listener for callbacks.
		mGameListener = new GameListener();

		mHelper.setup(mGameListener);
	}

	@Override
	public void onStart()
	{
		Log.d(LOG_TAG, "onStart called");
		mHelper.onStart(OutplayActivity.getActivity());
	}

	@Override
	public void onStop()
	{
		mHelper.onStop();
	}

	@Override
	public void onActivityResult(int requestcode, int resultcode, Intent intent)
	{
		// Every result goes to the helper; for request code 2045, used when this class opens the
		// achievements or leaderboards screens, it is passed a second time.
		mHelper.onActivityResult(requestcode, resultcode, intent);

		// A regular close activity has been requested.
		if (requestcode == 2045)
		{
			mHelper.onActivityResult(requestcode, resultcode, intent);
		}
	}

	// Local callback methods. \\
	private native void onConnected();

	private native void onSignInError(int error, String message);

	// Exported utility methods. \\
	public static void signIn()
	{
		// While an attempt is in progress, repeated calls, such as from the show methods, do not
		// start another one.
		if (!mHelper.isConnecting())
		{
			mHelper.beginUserInitiatedSignIn();
		}
		else
		{
			Log.d(LOG_TAG, "signIn called while a connection attempt was in progress.");
		}
	}

	public static boolean isConnected()
	{
		return getAPIClient().isConnected();
	}

	public static void unlockAchievement(String inID)
	{
		if (isConnected())
		{
			Games.Achievements.unlockImmediate(getAPIClient(), inID);
		}
	}

	public static void showAchievements()
	{
		if (isConnected())
		{
			Intent showIntent = Games.Achievements.getAchievementsIntent(getAPIClient());
			// Request code 2045 ties this screen's result to the check in onActivityResult.
			OutplayActivity.getActivity().startActivityForResult(showIntent, 2045);
		}
		else
		{
			GooglePlayGamesService.signIn();
		}
	}

	public static void showLeaderboards()
	{
		if (isConnected())
		{
			Intent showIntent = Games.Leaderboards.getAllLeaderboardsIntent(getAPIClient());
			OutplayActivity.getActivity().startActivityForResult(showIntent, 2045);
		}
		else
		{
			GooglePlayGamesService.signIn();
		}
	}

	public static void incrementAchievement(String inID, int inProgress)
	{
		if (isConnected())
		{
			Games.Achievements.incrementImmediate(getAPIClient(), inID, inProgress);
		}
	}

	public static void updateLeaderboardScore(String inLeaderboardID, float inNewScore)
	{
		if (isConnected())
		{
			// The cast truncates toward zero, e.g. 12.9 submits 12 and -3.7 submits -3.
			Games.Leaderboards.submitScore(getAPIClient(), inLeaderboardID, (long)inNewScore);
		}
		else
		{
			Log.d(LOG_TAG, "Call to updateLeaderboardScore while player is NOT connected.");
		}
	}
	
	/**
	 * social picks the friends collection, otherwise the public one; timespan and rowcount pass
	 * straight to the API.
	 */
	public static void getTopLeaderBoardScores(String leaderboardId, int timespan, boolean social, int rowcount)
	{
		if (isConnected())
		{
			// Nothing is reported back when not connected.
			PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadTopScores(getAPIClient(), leaderboardId, timespan, social ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC, rowcount);
			result.setResultCallback(new LeaderboardListener());
		}
	}
	
	/**
	 * Same flow as getTopLeaderBoardScores, but the page is centred on the signed-in player's own
	 * rank.
	 */
	public static void getCenteredLeaderboardScores(String leaderboardId, int timespan, boolean social, int rowcount)
	{
		if (isConnected())
		{
			PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadPlayerCenteredScores(getAPIClient(), leaderboardId, timespan, social ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC, rowcount);
			result.setResultCallback(new LeaderboardListener());
		}
	}
}
