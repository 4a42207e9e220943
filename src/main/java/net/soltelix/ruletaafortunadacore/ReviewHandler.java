/*
 * Shows a rate-the-game dialog for each message received, without reading the message. Either
 * answer closes the game through game.Close(true). Only the positive answer opens the rating
 * address and sets Settings.reviewRequestShown.
 */
package net.soltelix.ruletaafortunadacore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.badlogic.androidgames.framework.impl.AndroidGame;

public class ReviewHandler extends Handler {

	AndroidGame game;
    Context context;
	
	public ReviewHandler(AndroidGame game) {
		this.game = game;
		this.context = this.game.getApplicationContext();
	}
	
	public void handleMessage(Message msg) {

    	// The game activity, not the application context, backs the dialog. setCancelable(false)
    	// keeps the back key from dismissing it, so the user must choose one of the two buttons.
    	AlertDialog.Builder builder = new AlertDialog.Builder(game);
        builder.setMessage(R.string.game_rate_message)
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.game_rate_yes_button, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        		Intent i = new Intent(Intent.ACTION_VIEW);
    	        		i.setData(Uri.parse(context.getString(R.string.rating_url)));
    	        		game.startActivity(i);
    	        		Settings.reviewRequestShown = true;
    	        		game.Close(true);
    	           }
    	       })
    	       .setNegativeButton(R.string.game_rate_no_button, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	        		game.Close(true);
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
	
	}
}
