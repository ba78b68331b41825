/*
 * Initialises the player settings, reads the comic's pages from the folder named by the intent,
 * and shows them in a new AFPlayerView set as the content view; if reading fails, a message is
 * shown and the activity closes.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvavan.playerscreen.screenview.AFPlayerView;
import com.ralvavan.playerscreen.screenview.ComicNavigationController.ComicPage;
import com.ralvavan.playerscreen.settings.PlayerSettings;

import java.io.File;
import java.util.List;

/**
 * Comic player: shows the pages of the comic folder given in the extra "AvePath" (see
 * ComicInfo) in an AFPlayerView.
 */
public class PlayerScreenActivity extends Activity
{
    protected AFPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Settings are initialised first because the error path below reads a string from them.
        PlayerSettings.init(this);
        List<ComicPage> pages;
        try
        {
            // A missing extra gives a null path, and new File(null) throws NullPointerException,
            // which this catch handles too.
            pages = ComicInfo.readPages(new File(getIntent().getStringExtra("AvePath")));
        }
        catch (Exception e)
        {
            Toast.makeText(this, PlayerSettings.getInstance().getString("afdpreaderengine_fatal_error_cant_parse_document"), Toast.LENGTH_LONG).show();
            finish();
            // Returning here keeps the view from being built for a finishing activity.
            return;
        }
        playerView = new AFPlayerView(this, pages);
        setContentView(playerView);
    }
}
