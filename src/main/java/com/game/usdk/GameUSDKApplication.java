package com.game.usdk;

import android.app.Application;

import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.SelfCheckManager;

/**
 * The Application that a game names in its manifest, or extends, to start the SDK.
 */
public class GameUSDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This comes first so that GameUSDK's meta-data getters have a context from here on.
        GameUSDK.getInstance().setApplication(this);
        // init registers the self-check handler, so it comes before the event it should record.
        SelfCheckManager.init(this);
        EventManager.sendEvent(new EventManager.Event(1001, null));
    }
}
