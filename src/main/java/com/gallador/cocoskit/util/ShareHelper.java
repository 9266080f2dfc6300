package com.gallador.cocoskit.util;

import android.content.Intent;
import android.net.Uri;

import com.gallador.cocoskit.OutplayActivity;

/**
 * Lets the player pick an app to share text with.
 */
public class ShareHelper
{
    /**
     * Opens a chooser for sending the text; a non-null attachment is sent along as a stream.
     */
    public static void share(String inText, Uri inAttachment)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, inText);
        if (inAttachment != null)
        {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, inAttachment);
        }
        // The chooser is started from the activity OutplayActivity holds, which is null before its
        // first onCreate.
        OutplayActivity.getActivity().startActivity(Intent.createChooser(intent, "Share via..."));
    }
}
