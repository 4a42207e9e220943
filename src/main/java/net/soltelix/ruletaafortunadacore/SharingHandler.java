/*
 * Opens the system share chooser with a plain-text score message whenever a message arrives. The
 * score travels in msg.what and is formatted into the game_sharing_score string resource.
 */
package net.soltelix.ruletaafortunadacore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.badlogic.androidgames.framework.impl.AndroidGame;

public class SharingHandler extends Handler
{
    AndroidGame game;
    Context context;

    public SharingHandler(AndroidGame game)
    {
        this.game = game;
        context = game.getApplicationContext();
    }

    @Override
    public void handleMessage(Message msg)
    {
        int highestScore = msg.what;
        String shareScoreMsg = String.format(context.getString(R.string.game_sharing_score), highestScore);

        Intent shareScoreInt = new Intent(Intent.ACTION_SEND);
        shareScoreInt.setType("text/plain");
        shareScoreInt.putExtra(Intent.EXTRA_TEXT, shareScoreMsg);
        shareScoreInt.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.game_sharing_subject));

        // The chooser is started from the game activity and lets the user pick the app that
        // receives the text.
        game.startActivity(Intent.createChooser(shareScoreInt, context.getString(R.string.game_sharing_score_title)));
    }
}
