/*
 * Starts GameActivity under Robolectric before each test and judges the self-check only by what it
 * shows: row texts read from the list's adapter, tips, toasts, started intents and the exported
 * file. Tests feed game events through EventManager and break manifest rules by editing the
 * package info the shadow package manager serves. After each test resetStatics wipes static state
 * by reflection, so the next launch registers the handler and adds the button afresh.
 */
package com.sqw.demo;

import static com.sqw.demo.ExampleGameStart.views;
import static com.sqw.demo.ExampleGameStart.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.SelfCheckManager;
import com.game.usdk.weidget.FloatButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The self-check as the example game joins it: GameUSDKApplication starts it, GameActivity shows
 * its button and reports its onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {

    /**
     * Kept so buttonIsAddedOnce can recreate this very activity and inspect its successor.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so GameActivity.onCreate
        // has already sent event 2001 and asked for the button.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void debugPropertiesSwitchSelfCheckOnOrLeaveItOff() throws Exception {
        // The normal start is pinned down first, one button and one handler, then the statics are
        // cleared so init runs again from nothing.
        assertEquals(1, views(content(), FloatButton.class).size());
        assertEquals(1, handlers().size());
        resetStatics();
        // The framework's own resources have no assets/debug.properties.
        SelfCheckManager.init(new ContextWrapper(activity.getApplication()) {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }

            // Returning the wrapper stops a call to getApplicationContext from reaching the real
            // application and its resources.
            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
        // With the self-check left off, a newly started activity gets no button and no handler is
        // registered.
        GameActivity another = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(views(another.findViewById(android.R.id.content), FloatButton.class).isEmpty());
        assertTrue(handlers().isEmpty());
    }

    /**
     * Only what was sent passes: init, login and onPause pass, while onStop, never sent, reads as
     * not passed.
     */
    @Test
    public void eventsTurnTheirRowsToPassed() {
        send(6010, null);
        send(6020, null);
        send(2005, null);
        List<String> rows = openList();
        assertTrue(rows.contains("【必接】游戏事件：初始化：通过"));
        assertTrue(rows.contains("【必接】游戏事件：登录：通过"));
        assertTrue(rows.contains("【必接】Activity事件：onPause：通过"));
        assertTrue(rows.contains("【必接】Activity事件：onStop：不通过"));
    }

    @Test
    public void eventsCountOnlyInTheirOrderWithTheirParameters() {
        // Login before init, level-up before entering the game, and a recharge in that state all
        // stay not passed.
        send(6020, null);
        send(6010, null);
        send(6104, role("10"));
        send(6040, null);
        List<String> rows = reopenList();
        assertTrue(rows.contains("【必接】游戏事件：登录：不通过"));
        assertTrue(rows.contains("【必接】游戏事件：角色升级：不通过"));
        assertTrue(rows.contains("【必接】游戏事件：充值：不通过"));

        send(6020, null);
        HashMap<String, String> zoneIdOnly = new HashMap<>();
        zoneIdOnly.put("zoneId", "1");
        // A select-server event with only zoneId is not enough; the full role map sent next makes
        // the row pass.
        send(6101, zoneIdOnly);
        rows = reopenList();
        assertTrue(rows.contains("【必接】游戏事件：登录：通过"));
        assertTrue(rows.contains("【必接】游戏事件：选择服务器：不通过"));

        send(6101, role("10"));
        // Create-role with an empty roleLevel and enter-game with a null one both leave their rows
        // not passed.
        send(6102, role(""));
        send(6103, role(null));
        rows = reopenList();
        assertTrue(rows.contains("【必接】游戏事件：选择服务器：通过"));
        assertTrue(rows.contains("【必接】游戏事件：创建角色：不通过"));
        assertTrue(rows.contains("【必接】游戏事件：进入游戏：不通过"));

        // Once the game is entered with a full role, level-up with roleLevel 11 and then a
        // recharge pass.
        send(6103, role("10"));
        send(6104, role("11"));
        send(6040, null);
        rows = reopenList();
        assertTrue(rows.contains("【必接】游戏事件：进入游戏：通过"));
        assertTrue(rows.contains("【必接】游戏事件：角色升级：通过"));
        assertTrue(rows.contains("【必接】游戏事件：充值：通过"));
    }

    @Test
    public void buttonIsAddedOnce() {
        // A second show on the same activity adds nothing, and a second activity gets no button of
        // its own.
        SelfCheckManager.showSelfCheckFloatButton(activity);
        GameActivity another = Robolectric.buildActivity(GameActivity.class).setup().get();
        List<FloatButton> buttons = views(content(), FloatButton.class);
        assertEquals(1, buttons.size());
        assertEquals("自检", buttons.get(0).getText().toString());
        // The width is 56 dp rounded to pixels at the activity's density, for example 56 × 2.0 =
        // 112 px.
        assertEquals(Math.round(56 * activity.getResources().getDisplayMetrics().density), buttons.get(0).getLayoutParams().width);
        assertTrue(views(another.findViewById(android.R.id.content), FloatButton.class).isEmpty());
        // recreate() destroys the activity and builds a new one, which does get the button again.
        GameActivity recreated = controller.recreate().get();
        assertEquals(1, views(recreated.findViewById(android.R.id.content), FloatButton.class).size());
    }

    @Test
    public void buttonTapListsTheExampleGamesChecks() {
        List<String> rows = openList();
        // The general header is row 0, then its seven rows, all passed for the example game, then
        // the Activity-events header.
        assertEquals(0, rows.indexOf("常规"));
        assertTrue(rows.indexOf("Activity事件") < rows.indexOf("游戏事件"));
        assertEquals(List.of("【必接】参数配置：通过", "【必接】包名：通过", "【必接】目标SDK版本：通过",
                "【必接】32位&64位架构：通过", "【必接】Support SDK：通过", "【必接】launchMode：通过",
                "【必接】继承GameUSDKApplication：通过", "Activity事件"), rows.subList(1, 9));
        assertTrue(rows.contains("【必接】Activity事件：onCreate：通过"));
    }

    @Test
    public void parameterRowNeedsTwoNumbersWithTheGameIdLarger() {
        for (String gameId : new String[]{"1001", "abc", null}) {
            // The bundle belongs to the stored package info, so reopenList sees the change; 1001,
            // a non-number and a missing id each fail.
            packageInfo().applicationInfo.metaData.putString("SDK.GAMEID", gameId);
            assertTrue(gameId, reopenList().contains("【必接】参数配置：不通过"));
        }
        packageInfo().applicationInfo.metaData.putString("SQH5SDK.appid", null);
        // putInt stores an Integer, which GameUSDK.getMetaData gives back as the text "1002", so
        // the game id is a valid number while the appid is null.
        packageInfo().applicationInfo.metaData.putInt("SDK.GAMEID", 1002);
        assertTrue(reopenList().contains("【必接】参数配置：不通过"));
    }

    @Test
    public void manifestRowsFailWhenTheGameBreaksTheirRule() throws Exception {
        PackageInfo packageInfo = packageInfo();
        // Three rules are broken at once: target SDK 28, an APK whose only native library is
        // arm64-v8a, and standard launchMode on every activity.
        packageInfo.applicationInfo.targetSdkVersion = 28;
        File apk = new File(activity.getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libgame.so"));
        }
        // The package now reports this zip as its APK, holding just the one 64-bit library entry.
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        for (ActivityInfo info : packageInfo.activities) {
            info.launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        }
        List<String> rows = openList();
        assertTrue(rows.contains("【必接】目标SDK版本：不通过"));
        assertTrue(rows.contains("【必接】32位&64位架构：不通过"));
        assertTrue(rows.contains("【必接】launchMode：不通过"));
    }

    @Test
    public void eventRowTapShowsTipsAndBackdropTapClosesThem() {
        openList();
        ListView list = views(content(), ListView.class).get(0);
        // Position 0 is the section header, so tapping it opens no tips; position 1 is the
        // parameter row, whose tips give the two meta-data lines.
        list.performItemClick(null, 0, 0);
        assertNull(withText(content(), "接口："));
        list.performItemClick(null, 1, 1);
        assertNotNull(withText(content(), "【必接】参数配置"));
        assertTrue(texts(content()).contains("<meta-data android:name=\"SDK.GAMEID\" android:value=\"\"/>\n\n<meta-data android:name=\"SQH5SDK.appid\" android:value=\"\"/>"));
        ViewGroup tips = (ViewGroup) withText(content(), "提示：").getParent();
        assertEquals(Color.parseColor("#008000"), ((TextView) tips.getChildAt(1)).getCurrentTextColor());
        // The last child of the content view is the backdrop behind the tips; tapping it closes
        // them.
        content().getChildAt(content().getChildCount() - 1).performClick();
        assertNull(withText(content(), "接口："));
    }

    @Test
    public void exportWritesTheReportAndSharesItThroughTheFileProvider() throws Exception {
        Robolectric.setupContentProvider(FileProvider.class);
        openList();
        withText(content(), "导出报告").performClick();
        File[] reports = new File(activity.getExternalCacheDir(), "selfcheck").listFiles();
        assertEquals(1, reports.length);
        // The report is named SelfCheckResult, fourteen digits and .html, inside the selfcheck
        // folder of the external cache.
        assertTrue(reports[0].getName().matches("SelfCheckResult\\d{14}\\.html"));
        String html = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("<h2 style=\"text-align: center\">常规</h2><ol>"));
        assertTrue(html.contains("<h2 style=\"text-align: center\">Activity事件</h2><ol>"));
        assertTrue(html.contains("<h2 style=\"text-align: center\">游戏事件</h2><ol>"));
        // In the HTML the tip's markup is escaped and its two line breaks appear as a single <br
        // />.
        assertTrue(html.contains("&lt;meta-data android:name=&quot;SDK.GAMEID&quot; android:value=&quot;&quot;/&gt;<br />&lt;meta-data"));
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The chooser carries FLAG_ACTIVITY_NEW_TASK and wraps an ACTION_SEND of text/html whose
        // stream URI uses the game package's fileprovider authority and ends in the report's name.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.sqw.demo.fileprovider", uri.getAuthority());
        assertEquals(reports[0].getName(), uri.getLastPathSegment());
    }

    @Test
    public void exportWithoutFileProviderAsksForOne() {
        openList();
        withText(content(), "导出报告").performClick();
        // resetStatics empties FileProvider's cache, so no provider from an earlier test is found
        // and export only toasts.
        assertEquals("请先配置FileProvider", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void testLifecycleClosesTheListAndGoesHome() {
        openList();
        // The lifecycle button closes the list and starts the home intent from the activity.
        withText(content(), "测试生命周期").performClick();
        assertTrue(views(content(), ListView.class).isEmpty());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void closeClosesTheList() {
        openList();
        withText(content(), "关闭").performClick();
        assertTrue(views(content(), ListView.class).isEmpty());
    }

    @Test
    public void backKeyClosesTipsThenListThenExits() {
        // Back closes the innermost layer first, the tips, then the list, and only with both
        // closed does canExit let GameActivity finish.
        openList();
        views(content(), ListView.class).get(0).performItemClick(null, 1, 1);
        activity.onBackPressed();
        assertNull(withText(content(), "接口："));
        assertFalse(views(content(), ListView.class).isEmpty());
        activity.onBackPressed();
        assertTrue(views(content(), ListView.class).isEmpty());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * SelfCheckManager, EventManager and FileProvider keep their state in static fields, which
     * live as long as Robolectric's sandbox; each test starts the example game anew.
     */
    @After
    public void resetStatics() throws Exception {
        for (String name : new String[]{"sContext", "sFloatButton", "sSelfCheckResultDialog", "sTipsDialog"}) {
            field(SelfCheckManager.class, name).set(null, null);
        }
        field(SelfCheckManager.class, "sEnabled").set(null, false);
        // Each field of sEvent holds an object whose fields are all set back to false as booleans,
        // so every check reads as not passed again.
        Object event = field(SelfCheckManager.class, "sEvent").get(null);
        for (Field part : event.getClass().getDeclaredFields()) {
            part.setAccessible(true);
            Object flags = part.get(event);
            for (Field flag : flags.getClass().getDeclaredFields()) {
                flag.setAccessible(true);
                flag.setBoolean(flags, false);
            }
        }
        // Emptying the handler map lets debugPropertiesSwitchSelfCheckOnOrLeaveItOff see whether
        // init registers anything.
        handlers().clear();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Map<?, ?> handlers() throws Exception {
        return (Map<?, ?>) field(EventManager.class, "sEventHandlers").get(null);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private PackageInfo packageInfo() {
        // Robolectric's stored PackageInfo, the one its package manager hands out, so edits to it
        // are seen by later lookups.
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
    }

    private static void send(int flag, HashMap<String, String> extra) {
        EventManager.sendEvent(new EventManager.Event(flag, extra));
    }

    /**
     * A full role map in which only roleLevel varies; a null argument stores a null value under
     * that key.
     */
    private static HashMap<String, String> role(String roleLevel) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("zoneId", "1");
        extra.put("zoneName", "一服");
        extra.put("roleId", "100");
        extra.put("roleName", "英雄");
        extra.put("RoleCreateTime", "1700000000");
        extra.put("roleLevel", roleLevel);
        return extra;
    }

    /**
     * Taps the button and gives the list's rows as they read.
     */
    private List<String> openList() {
        // Tapping the first FloatButton opens the list, taken as the first ListView in the
        // content.
        views(content(), FloatButton.class).get(0).performClick();
        ListView list = views(content(), ListView.class).get(0);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row built from several TextViews reads as their texts joined without a separator.
            rows.add(String.join("", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    private List<String> reopenList() {
        // canExit closes the open list, as the back-key test shows, so the tap that follows builds
        // it afresh from the current state.
        SelfCheckManager.canExit();
        return openList();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }
}
