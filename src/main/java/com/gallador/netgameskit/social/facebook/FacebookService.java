/*
 * Connects the Facebook SDK session to native game code by forwarding activity lifecycle events to
 * a UiLifecycleHelper and exposing static calls for login, permissions, token access and logout.
 * State changes go back through native methods. The static action field records the last requested
 * operation, so onSessionStateChanged can choose which native callback to fire. onCreate must run
 * before the other lifecycle overrides, since they all use the helper it creates. The app id is
 * shared with FacebookDialog through a static field.
 */
package com.gallador.netgameskit.social.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.services.Service;

import java.util.LinkedList;
import java.util.List;

public class FacebookService extends Service {

	private static final String LOG_TAG = "FacebookManager_java";

	public static final String FacebookPrefs = "FacebookPrefs";
	/**
	 * Null until setFacebookAppId is called or onResume reads it from the activity metadata.
	 */
	public static String facebookAppId;

	public static native void nativeOnStateChanged(SessionState state);

	public static native void nativeOnReadPermissionsChanged();

	public static native void nativeOnPublishPermissionsChanged();

	private enum LastAction {
		NONE, LOGIN, REQUEST_READ, REQUEST_PUBLISH
	}

	/**
	 * Set by startLoginWithPermissions and requestPublishPermissions and never reset, so every
	 * later session callback is routed by the most recent request.
	 */
	private static LastAction action = LastAction.NONE;

	private UiLifecycleHelper mUILifecycleHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This callback passes each state it receives straight to native code without looking at
		// action.
		mUILifecycleHelper = new UiLifecycleHelper(OutplayActivity.getActivity(),
				new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						nativeOnStateChanged(state);
					}
				});
		mUILifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		mUILifecycleHelper.onResume();
		OutplayActivity activity = OutplayActivity.getActivity();
		// The metadata is read only if no id is set yet, so an id given through setFacebookAppId
		// takes priority. App activation is skipped while the id is still null.
		if (facebookAppId == null) {
			facebookAppId = activity
				.getMetadata("com.facebook.sdk.ApplicationId");
		}
		if (facebookAppId != null) {
			AppEventsLogger.activateApp(activity, facebookAppId);
		}
	}

	@Override
	public void onDestroy() {
		mUILifecycleHelper.onDestroy();
	}

	@Override
	public void onPause() {
		mUILifecycleHelper.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mUILifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	public static void setFacebookAppId(String inID) {
		facebookAppId = inID;
	}

	public static String getFacebookAppID() {
		return facebookAppId;
	}

	public static void startLoginWithPermissions(final String[] inPermissions,
			int arrayCount) {
		// Adds access tokens to the SDK's log output.
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Session session = Session.getActiveSession();
		Session.StatusCallback sessionCallBack = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				onSessionStateChanged(session, state, exception);
			}
		};
		action = LastAction.LOGIN;
		// An opened or closed session cannot be opened again, so openActiveSession creates a new
		// active session with login UI allowed. An unopened session is opened for read in place.
		if (session.isOpened() || session.isClosed()) {
			List<String> permissionList = new LinkedList<String>();
			for (String perm : inPermissions) {
				permissionList.add(perm);
			}
			Session.openActiveSession(OutplayActivity.getActivity(), true, permissionList, sessionCallBack);
		} else {
			Session.OpenRequest request = new Session.OpenRequest(OutplayActivity.getActivity());
			request.setPermissions(inPermissions);
			request.setCallback(sessionCallBack);
			session.openForRead(request);
		}
	}

	public static int getActiveSessionState() {
		// Maps the state to codes 0 to 6 in the order of the cases, so OPENED gives 3. Any state
		// not listed returns 0, the same as CREATED.
		SessionState state = Session.getActiveSession().getState();
		int toReturn = 0;
		switch (state) {
			case CREATED:
				toReturn = 0;
				break;
			case CREATED_TOKEN_LOADED:
				toReturn = 1;
				break;
			case OPENING:
				toReturn = 2;
				break;
			case OPENED:
				toReturn = 3;
				break;
			case OPENED_TOKEN_UPDATED:
				toReturn = 4;
				break;
			case CLOSED_LOGIN_FAILED:
				toReturn = 5;
				break;
			case CLOSED:
				toReturn = 6;
				break;
		}

		return toReturn;
	}

	public static String getAccessToken() {
		Session session = Session.getActiveSession();
		// Returns an empty string instead of null when there is no token.
		return (session.getAccessToken() != null) ? session.getAccessToken()
				: "";
	}

	public static boolean hasPermission(final String inPermission) {
		Session session = Session.getActiveSession();
		boolean toReturn = false;
		List<String> permList = session.getPermissions();
		for (String perm : permList) {
			// Compares for an exact, case-sensitive match against each granted permission.
			if (inPermission.equals(perm)) {
				toReturn = true;
				break;
			}
		}
		return toReturn;
	}

	public static void requestPublishPermissions(String[] permissions, int arrayCount) {
		Session session = Session.getActiveSession();
		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(OutplayActivity.getActivity(), permissions);

		action = LastAction.REQUEST_PUBLISH;
		// Uses request code 0, and anything published defaults to being visible to friends.
		newPermissionsRequest.setRequestCode(0);
		newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
		session.requestNewPublishPermissions(newPermissionsRequest);

	}

	public static void logout(final boolean clearCache) {
		Session session = Session.getActiveSession();
		// Only an open session is closed. With clearCache, the cached token is also removed, so
		// the next login cannot reuse it.
		if (session.isOpened()) {
			if (clearCache) {
				session.closeAndClearTokenInformation();
			} else {
				session.close();
			}
		}
	}

	private static void onSessionStateChanged(Session session,
			SessionState state, Exception exception) {
		// An exception is only logged, and the state is still passed on according to action. LOGIN
		// forwards the state, while the permission callbacks carry no arguments.
		if (exception != null) {
			Log.e(LOG_TAG, "Facebook Exception: " + exception.toString());
		}
		switch (action) {
			case LOGIN:
				nativeOnStateChanged(state);
				break;
	
			case REQUEST_READ:
				nativeOnReadPermissionsChanged();
				break;
	
			case REQUEST_PUBLISH:
				nativeOnPublishPermissionsChanged();
				break;
	
			case NONE:
	
			default:
				break;
		}
	}
}
