/*
 * Stand-in for Google Play services' PendingResult: hands its result to the callback on the main
 * looper, as the real API answers.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
    private final R m_result;

    public PendingResult(R inResult)
    {
        m_result = inResult;
    }

    public void setResultCallback(final ResultCallback<R> inCallback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                inCallback.onResult(m_result);
            }
        });
    }
}
