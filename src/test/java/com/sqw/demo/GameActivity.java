package com.sqw.demo;

import android.app.Activity;
import android.os.Bundle;

import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.SelfCheckManager;

/**
 * The example game's launcher activity.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // What the SDK's GameUSDK.onCreate reports for a game.
        EventManager.sendEvent(new EventManager.Event(2001, null));
        // Only one activity gets the button; a second GameActivity gets none, as SelfCheckTest
        // checks.
        SelfCheckManager.showSelfCheckFloatButton(this);
    }

    @Override
    public void onBackPressed() {
        // While tips or the list are open, back closes them instead. Only a press with nothing
        // open finishes.
        if (SelfCheckManager.canExit()) {
            finish();
        }
    }
}
