/*
 * Shows a Facebook web dialog for a given action and reports to native code whether the user went
 * through with it. show packs parallel key and value arrays into a Bundle, then builds and shows
 * the dialog on the UI thread. DialogListener turns the dialog's result into a canceled flag and
 * hands it to onDialogCompletes on the GL thread.
 */
package com.gallador.netgameskit.social.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.gallador.cocoskit.OutplayActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class FacebookDialog {
	
	private static final String LOG_TAG = "FacebookDialog_java";
	
	public static native void onDialogCompletes(boolean wasCanceled);
	
	static class DialogListener implements WebDialog.OnCompleteListener {

		private DialogListener() {}

		@Override
		public void onComplete(Bundle values, FacebookException error) {
			
			// If user cancel the Pop Up, the parameters should be empty
			// If the user publish the pop UP then @"request" key word is defined.
			boolean canceled = true;
			// An error or a null result counts as canceled. Otherwise any key containing
			// "request", "post_id" or "postId" marks success, so a result holding only "request"
			// gives wasCanceled false.
			if ((error == null) && (values != null)) {
				for (String key : values.keySet()) {
					if (key.contains("request") || key.contains("post_id") || key.contains("postId")) {
						canceled = false;
						break;
					}
				}
			}
			final boolean wasCanceled = canceled;
			// The listener is called on the UI thread, so the native callback is queued to run on
			// the GL thread instead.
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					onDialogCompletes(wasCanceled);
				}
			});
		}		
	}
	
	
	public static void show(final String action, final String[] inParameters, final String[] inKeys, int arrayCount) {
		
		final Bundle parameterBundle = new Bundle(arrayCount);
		// Both arrays need at least arrayCount elements. A repeated key keeps the later value.
		for (int iter = 0; iter < arrayCount; iter++) {
			parameterBundle.putString(inKeys[iter], inParameters[iter]);
		}
		
		final Context context = OutplayActivity.getContext();
		final DialogListener listener = new DialogListener();
		OutplayActivity.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {	
				WebDialog dialog;
				// A dialog built with the open active session is tied to the logged-in user.
				// Without one it falls back to the app id, which stays null until onResume or
				// setFacebookAppId sets it.
				if ((Session.getActiveSession() != null) && Session.getActiveSession().isOpened()) {
					dialog = new WebDialog.Builder(OutplayActivity.getActivity(), Session.getActiveSession(), action, parameterBundle).setOnCompleteListener(listener).build();
				}
				else {
					String appId = FacebookService.getFacebookAppID();
					dialog = new WebDialog.Builder(context, appId, action, parameterBundle).setOnCompleteListener(listener).build();
				}
				dialog.show();
			}
		});
		
	}
	

}
