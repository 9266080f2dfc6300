package com.gallador.cocoskit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Runs work on the engine's GL thread, where native callbacks belong, or on the UI thread.
 */
public class ThreadHelper
{
    public static void callOnGLThread(Runnable inRunnable)
    {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(inRunnable);
    }

    public static void callOnUIThread(Runnable inRunnable)
    {
        // getActivity is null until the first onCreate, so a call made earlier throws
        // NullPointerException.
        OutplayActivity.getActivity().runOnUiThread(inRunnable);
    }
}
