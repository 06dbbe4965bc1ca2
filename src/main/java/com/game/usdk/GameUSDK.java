package com.game.usdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's entry point; here only the parameters that the game sets as meta-data in its
 * AndroidManifest.xml.
 */
public class GameUSDK {

    /**
     * Created eagerly, so getInstance never returns null, but the context only arrives later
     * through setApplication.
     */
    private static final GameUSDK sInstance = new GameUSDK();

    private Context mContext;

    public static GameUSDK getInstance() {
        return sInstance;
    }

    /**
     * GameUSDKApplication.onCreate calls this first; getMetaData reads mContext, so the getters
     * need it to have run.
     */
    void setApplication(Context context) {
        mContext = context;
    }

    public String getAppId() {
        return getMetaData("SQH5SDK.appid");
    }

    public String getSQGameId() {
        return getMetaData("SDK.GAMEID");
    }

    /**
     * A numeric android:value arrives as an Integer, so the value is read whatever its type and
     * given back as text, or null when it is absent.
     */
    private String getMetaData(String name) {
        try {
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An application with no meta-data at all has a null bundle, which is read as every
            // name being absent.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
