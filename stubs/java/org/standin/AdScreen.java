/*
 * The plain full-screen placeholder that the ad SDK stand-ins show in place of an ad: a coloured
 * panel to click and a Close button. Either one takes the ad away and tells the listener.
 */
package org.standin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdScreen
{
    public interface Listener
    {
        void onClick();

        void onClose();
    }

    private final Dialog m_dialog;
    private final Listener m_listener;

    public AdScreen(Context inContext, String inNetwork, Listener inListener)
    {
        m_listener = inListener;
        m_dialog = new Dialog(inContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        TextView panel = new TextView(inContext);
        panel.setText(inNetwork + " ad");
        panel.setTextColor(Color.WHITE);
        panel.setBackgroundColor(0xFF2E6FB7);
        panel.setGravity(Gravity.CENTER);
        panel.setOnClickListener(v -> {
            m_dialog.dismiss();
            m_listener.onClick();
        });

        Button close = new Button(inContext);
        close.setText("Close");
        close.setOnClickListener(v -> close());

        LinearLayout layout = new LinearLayout(inContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        m_dialog.setContentView(layout);
        m_dialog.setOnCancelListener(d -> m_listener.onClose());
    }

    public void show()
    {
        m_dialog.show();
    }

    public boolean isShowing()
    {
        return m_dialog.isShowing();
    }

    public void close()
    {
        m_dialog.dismiss();
        m_listener.onClose();
    }
}
