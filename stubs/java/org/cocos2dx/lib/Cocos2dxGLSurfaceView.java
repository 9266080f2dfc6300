/*
 * Stand-in for the cocos2d-x engine's view. The engine is not here: the view has no renderer and
 * so no GL thread, and queueEvent runs each event at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
    private static Cocos2dxGLSurfaceView s_instance;

    public Cocos2dxGLSurfaceView(Context inContext)
    {
        super(inContext);
        s_instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance()
    {
        return s_instance;
    }

    @Override
    public void queueEvent(Runnable inEvent)
    {
        inEvent.run();
    }
}
