/*
 * Shows a native Yes/No alert on the UI thread and reports the choice to native code through
 * onResult. Yes reports true, while No, Back or a tap outside report false. showConfirmationDialog
 * returns before the dialog appears, so the answer arrives later through the callback.
 */
package com.gallador.cocoskit.nativeui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gallador.cocoskit.OutplayActivity;

public class ConfirmationDialog
{
    public static void showConfirmationDialog(final String title, final String text)
    {
        Activity mActivity = OutplayActivity.getActivity();
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The builder uses the activity that is current when the runnable runs, which may
                // differ from mActivity above if the activity changed in between.
                AlertDialog.Builder builder = new AlertDialog.Builder(OutplayActivity.getActivity());
                builder.setMessage(text)
                    .setTitle(title);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // dismiss does not fire the cancel listener, so each button press
                            // leads to exactly one onResult call.
                            dialog.dismiss();
                            onResult(true);
                        }
                    });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            onResult(false);
                        }
                    });
                // Back or a tap outside answers No.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            onResult(false);
                        }
                    });

                AlertDialog dialog = builder.create();
                dialog.show();
            }

        });
    }

    /**
     * Implemented in native code and called on the UI thread, since every dialog listener here
     * runs there.
     */
    static native void onResult(boolean result);
}
