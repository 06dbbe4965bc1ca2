/*
 * Runs an on-device self-check of how a game has integrated the SDK, switched on only when the
 * debug.properties asset sets DEBUG to true. init registers a handler with EventManager, and
 * handleEvent turns incoming event flags into boolean fields of sEvent that only ever change from
 * false to true. A floating button opens a full-screen panel. Each time it opens, ensureEventItems
 * rebuilds three static lists of EventItem from those flags and from live checks of the package,
 * manifest, APK contents and classpath, and EventAdapter shows them in a ListView with a title row
 * before each group. Tapping a row overlays a tips card, and the export button turns the same
 * lists into an HTML file shared through a FileProvider. canExit lets the host close these
 * overlays before its own back handling.
 */
package com.game.usdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.annotation.UiThread;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.weidget.FloatButton;
import com.game.usdk.xutils.FileUtils;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.game.usdk.xutils.tools.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds all self-check state in static fields, and every method of this class is static. The
 * nested classes are the data model and the list and overlay views.
 */
@SuppressWarnings("all")
public class SelfCheckManager {

    /**
     * Key under which sEventHandler is registered with EventManager.
     */
    private static final String NAME = "self_check";

    /**
     * Set only in init from debug.properties. While it is false no handler is registered, so every
     * flag in sEvent stays false, and showSelfCheckFloatButton returns at once.
     */
    private static boolean sEnabled;

    /**
     * Application context saved by the first init. Being non-null is what makes later init calls
     * return early. It is used for package queries, the external cache dir, toasts and starting
     * the share chooser.
     */
    private static Context sContext;

    /**
     * Button currently attached to an activity, or null before the first show and after its window
     * is detached. The detach listener clears it.
     */
    private static FloatButton sFloatButton;

    /**
     * Panel built by the last showSelfCheckResultDialog call. It is rebuilt on every open and is
     * not nulled when removed, so callers test getParent to see whether it is on screen.
     */
    private static LinearLayout sSelfCheckResultDialog;

    /**
     * Tips overlay while it is attached. The detach listener nulls it, so non-null means it is on
     * screen, which both canExit and showTipsDialog rely on.
     */
    private static FrameLayout sTipsDialog;

    /**
     * Rows of the general group. They are null until the panel first opens, then cleared and
     * refilled in place by ensureEventItems, and read again by exportSelfCheckResult.
     */
    private static List<EventItem> sCommonEventItems;

    /**
     * Rows for the lifecycle calls of the game's activity, filled from sEvent.ACTIVITY_EVENT in a
     * fixed order.
     */
    private static List<EventItem> sActivityEventItems;

    /**
     * Rows for the game-flow calls, filled from sEvent.GAME_EVENT in a fixed order.
     */
    private static List<EventItem> sGameEventItems;

    /**
     * Record of which calls have been seen. handleEvent only sets its flags to true and nothing
     * resets them, so once a check passes it stays passed for the life of the process.
     */
    private static final CheckEvent sEvent = new CheckEvent();

    /**
     * Forwards every event EventManager delivers under NAME to handleEvent. It is registered only
     * when sEnabled is true.
     */
    private static final EventManager.EventHandler sEventHandler = new EventManager.EventHandler() {
        @Override
        public void onEvent(EventManager.Event event) {
            handleEvent(event);
        }
    };

    /**
     * Only the first call does any setup. It stores the application context, if there is one, so
     * no Activity is kept in the static field. It then reads the DEBUG key from the
     * debug.properties asset, and a missing asset or key leaves the tool off. The other methods
     * read sContext and sEnabled, so this must run first.
     */
    public static void init(Context context) {
        if (sContext != null) {
            return;
        }
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        sContext = context;
        // 读取是否开启了调试模式
        try {
            // If the asset cannot be opened or read, the IOException is only printed and sEnabled
            // keeps its default of false.
            InputStream is = sContext.getResources().getAssets().open("debug.properties");
            Properties properties = new Properties();
            properties.load(is);
            is.close();
            String value = properties.getProperty("DEBUG");
            if (value != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case. Any other
                // value turns the tool off.
                sEnabled = Boolean.parseBoolean(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (sEnabled) {
            // Events are recorded only from this point on, so calls that happen before init never
            // count.
            EventManager.registerEventHandler(NAME, sEventHandler);
        }
    }

    /**
     * Adds the floating button once while the activity that shows it lives; calls with another
     * activity do nothing until then, and the click opens the dialog on the activity that has it.
     */
    public static void showSelfCheckFloatButton(final Activity activity) {
        if (!sEnabled) {
            return;
        }
        if (sFloatButton == null) {
            sFloatButton = new FloatButton(activity);
            // The button is a 56 dp square, converted to pixels for the layout params.
            int dp56 = ViewUtils.dp2px(56);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(dp56, dp56);
            sFloatButton.setText("自检");
            sFloatButton.setBorderWidth(ViewUtils.dp2px(1));
            sFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this activity, so the panel always opens on the
                    // activity that owns the button.
                    showSelfCheckResultDialog(activity);
                }
            });
            sFloatButton.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The activity's window is gone, so the button is let go and the next
                    // activity that asks gets its own.
                    sFloatButton = null;
                }
            });
            // addContentView layers the button over the activity's own content. The params give
            // only a size and no margins.
            activity.addContentView(sFloatButton, layoutParams);
        }
    }

    /**
     * Back-press helper. It closes the topmost self-check overlay and returns false, or returns
     * true when neither overlay is on screen. The tips overlay is checked first because it sits
     * above the panel, so with both open the first press closes the tips, the second the panel,
     * and the third is let through. When the tool is off neither overlay exists, so this always
     * returns true.
     */
    public static boolean canExit() {
        if (sTipsDialog != null) {
            hideTipsDialog();
            return false;
        }
        if (sSelfCheckResultDialog != null && sSelfCheckResultDialog.getParent() != null) {
            hideSelfCheckResultDialog();
            return false;
        }
        return true;
    }

    /**
     * Builds a new panel on every call: an orange toolbar with the lifecycle-test, export and
     * close buttons, over a list of every check row, added full size over the activity content.
     * The panel is clickable and focusable so touches do not reach the game views beneath it.
     */
    @UiThread
    private static void showSelfCheckResultDialog(final Activity activity) {
        sSelfCheckResultDialog = new LinearLayout(activity);
        sSelfCheckResultDialog.setOrientation(LinearLayout.VERTICAL);
        sSelfCheckResultDialog.setBackgroundColor(Color.WHITE);
        sSelfCheckResultDialog.setClickable(true);
        sSelfCheckResultDialog.setFocusable(true);
        // Dividers draw a line between the toolbar and the list.
        sSelfCheckResultDialog.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        sSelfCheckResultDialog.setDividerDrawable(new ColorDrawable(Color.parseColor("#FF8200")));
        FrameLayout toolbar = new FrameLayout(activity);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(40)));
        toolbar.setBackgroundColor(Color.parseColor("#FF8200"));
        sSelfCheckResultDialog.addView(toolbar);
        TextView titleView = new TextView(activity);
        titleView.setText("自检");
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        toolbar.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button testLifecycleButton = new Button(activity);
        testLifecycleButton.setBackgroundColor(Color.TRANSPARENT);
        testLifecycleButton.setTextColor(Color.WHITE);
        testLifecycleButton.setText("测试生命周期");
        testLifecycleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel and sends the user to the home screen. The game goes to the
                // background, so the pause and stop flags, and later the restart flag when the
                // game is reopened, can be produced as the tips for those rows describe.
                hideSelfCheckResultDialog();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(intent);
            }
        });
        toolbar.addView(testLifecycleButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        Button exportButton = new Button(activity);
        exportButton.setBackgroundColor(Color.TRANSPARENT);
        exportButton.setTextColor(Color.WHITE);
        exportButton.setText("导出报告");
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportSelfCheckResult();
            }
        });
        // Export and close both align to the end edge. The 56 dp right margin moves export inward
        // so the two buttons do not overlap.
        FrameLayout.LayoutParams eblp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        eblp.rightMargin = ViewUtils.dp2px(56);
        toolbar.addView(exportButton, eblp);
        Button closeButton = new Button(activity);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelfCheckResultDialog();
            }
        });
        toolbar.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        ListView listView = new ListView(activity);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.parseColor("#EEEEEE"));
        divider.setSize(0, ViewUtils.dp2px(1));
        listView.setDivider(divider);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Recomputes every check now, so the panel shows the flags received up to this moment.
        ensureEventItems();
        // Flat list for the adapter: a title row, then that group's rows, for the general,
        // activity and game groups in turn.
        List<EventItem> eventItems = new ArrayList<>();
        eventItems.add(EventItem.obtainEventTitleItem("常规"));
        eventItems.addAll(sCommonEventItems);
        eventItems.add(EventItem.obtainEventTitleItem("Activity事件"));
        eventItems.addAll(sActivityEventItems);
        eventItems.add(EventItem.obtainEventTitleItem("游戏事件"));
        eventItems.addAll(sGameEventItems);
        EventAdapter eventAdapter = new EventAdapter(eventItems);
        listView.setAdapter(eventAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match eventItems because the ListView has no header rows. Taps on
                // title rows are ignored.
                EventItem eventItem = eventItems.get(position);
                if (eventItem.type == EventItem.TYPE_EVENT) {
                    showTipsDialog(activity, eventItem);
                }
            }
        });
        sSelfCheckResultDialog.addView(listView);
        activity.addContentView(sSelfCheckResultDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Detaches the panel from its parent but keeps the reference, so canExit can test getParent
     * afterwards. The panel must currently be attached when this is called.
     */
    @UiThread
    private static void hideSelfCheckResultDialog() {
        ViewGroup viewGroup = (ViewGroup) sSelfCheckResultDialog.getParent();
        viewGroup.removeView(sSelfCheckResultDialog);
    }

    /**
     * Writes an HTML report to <external cache dir>/selfcheck/SelfCheckResult<timestamp>.html and
     * offers it through the share chooser. It renders the lists as built at the last panel open
     * and does not run the checks again, so flags received since then are not in the report.
     */
    private static void exportSelfCheckResult() {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>");
        sb.append("<html lang=\"en\">");
        sb.append("<head>");
        sb.append("<meta charset=\"utf-8\"><title>SDK接入自检报告</title></head>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>");
        sb.append("<meta name=\"applicable-device\" content=\"mobile\">");
        sb.append("<body>");
        sb.append("<h1 style=\"text-align: center\">").append("SDK接入自检报告").append("</h1>");
        sb.append("<br />");
        linkEvents("常规", sCommonEventItems, sb);
        linkEvents("Activity事件", sActivityEventItems, sb);
        linkEvents("游戏事件", sGameEventItems, sb);
        sb.append("</body>");
        sb.append("</html>");
        // yyyyMMddHHmmss gives a 14-digit name part, so reports made in different seconds get
        // different files.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String htmlFilePath = sContext.getExternalCacheDir().getAbsolutePath() + "/selfcheck/SelfCheckResult" + timestamp + ".html";
        FileUtils.saveFile(htmlFilePath, sb.toString());
        try {
            // Reads FileProvider's private static sCache map by reflection and tries each of its
            // keys as an authority for the report file.
            Field sCacheField = FileProvider.class.getDeclaredField("sCache");
            sCacheField.setAccessible(true);
            HashMap<String, Object> sCache = (HashMap<String, Object>) sCacheField.get(null);
            Set<String> authorities = sCache.keySet();
            Uri htmlFileUri = null;
            // Every key is tried and the last one that maps the file wins. Keys that throw are
            // printed and skipped.
            for (String authority : authorities) {
                try {
                    htmlFileUri = FileProvider.getUriForFile(sContext, authority, new File(htmlFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // No authority could map the file. A toast asks for a FileProvider to be configured,
            // and nothing is shared, although the file has already been written.
            if (htmlFileUri == null) {
                ToastUtil.toast(sContext, "请先配置FileProvider");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, htmlFileUri);
            // Lets the app that receives the share read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is taken from the provider that owns the URI.
            intent.setType(sContext.getContentResolver().getType(htmlFileUri));
            // The chooser is started from the application context, which needs a new task.
            sContext.startActivity(Intent.createChooser(intent, "导出SDK接入自检报告").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // Any reflection or start failure ends the export with only a stack trace. The HTML
            // file saved above stays on disk.
            e.printStackTrace();
        }
    }

    /**
     * Appends a centered heading and an ordered list for one group. Each row is a details block
     * that starts collapsed when ready and open when not. Text is green when ready, otherwise
     * black for optional rows and red for required ones. The api and tips text go through
     * handleEscapeCharacters, so both must be non-null, while the label and the group name are
     * appended unescaped.
     */
    private static void linkEvents(String name, List<EventItem> eventItems, StringBuilder sb) {
        sb.append("<h2 style=\"text-align: center\">").append(name).append("</h2>");
        sb.append("<ol>");
        for (EventItem eventItem : eventItems) {
            sb.append("<li>");
            // The open attribute makes failing rows show their api and tips without a click.
            sb.append(eventItem.ready ? "<details>" : "<details open>");
            sb.append("<summary>");
            sb.append("<b>");
            // The color for the prefix and the result: for example a required row that is not
            // ready gets red, while the same row once ready gets green.
            sb.append(eventItem.ready ? "<a style=\"color: green\">" : (eventItem.optional ? "<a style=\"color: black\">" : "<a style=\"color: red\">"));
            sb.append(eventItem.optional ? "【选接】" : "【必接】");
            sb.append("</a>");
            sb.append(eventItem.label);
            sb.append("：");
            sb.append(eventItem.ready ? "<a style=\"color: green\">" : (eventItem.optional ? "<a style=\"color: black\">" : "<a style=\"color: red\">"));
            sb.append(eventItem.ready ? "通过" : "不通过");
            sb.append("</a>");
            sb.append("</b>");
            sb.append("</summary>");
            sb.append("<div>");
            sb.append("<table>");
            sb.append("<tr>");
            sb.append("<td style=\"font-weight: bold; vertical-align: top; white-space: nowrap\">接口：").append("</td>");
            sb.append("<td style=\"word-break:break-all;\">");
            sb.append(handleEscapeCharacters(eventItem.api));
            sb.append("</td>");
            sb.append("</tr>");
            sb.append("<tr>");
            sb.append("<td style=\"font-weight: bold; vertical-align: top; white-space: nowrap\">提示：").append("</td>");
            sb.append(eventItem.ready ? "<td style=\"color: green; word-break:break-all;\">" : (eventItem.optional ? "<td style=\"color: black; word-break:break-all;\">" : "<td style=\"color: red; word-break:break-all;\">"));
            sb.append(handleEscapeCharacters(eventItem.tips));
            sb.append("</td>");
            sb.append("</tr>");
            sb.append("</table>");
            sb.append("</div>");
            sb.append("</details>");
            sb.append("<br />");
            sb.append("</li>");
        }
        sb.append("</ol>");
    }

    /**
     * Escapes &, <, >, " and ' for HTML, then turns line breaks into <br />. The & is replaced
     * first so the entities added by the later steps are not escaped again. A blank line "\n\n"
     * becomes a single <br />, so "a\n\nb" renders as "a<br />b". content must not be null.
     */
    private static String handleEscapeCharacters(String content) {
        return content.replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;")
                .replaceAll("'", "&#39;")
                .replaceAll("\n\n", "<br />")
                .replaceAll("\n", "<br />");
    }

    /**
     * Overlays a dimmed full-screen layer holding a white card with the row's label, api and tips.
     * While one tips overlay is on screen, sTipsDialog is non-null and further taps do nothing
     * until it closes. A tap on the dim area closes it, and the card is clickable so taps on the
     * card do not reach the layer.
     */
    @UiThread
    private static void showTipsDialog(Activity activity, final EventItem eventItem) {
        if (sTipsDialog == null) {
            sTipsDialog = new FrameLayout(activity);
            // Alpha 125 out of 255 gives about half-transparent black.
            sTipsDialog.setBackgroundColor(Color.argb(125, 0, 0, 0));
            sTipsDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideTipsDialog();
                }
            });
            sTipsDialog.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Nulling here lets the next row tap build a new overlay, and makes canExit
                    // treat the tips as closed.
                    sTipsDialog = null;
                }
            });
            LinearLayout content = new LinearLayout(activity);
            FrameLayout.LayoutParams contentlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentlp.gravity = Gravity.CENTER_VERTICAL;
            contentlp.leftMargin = ViewUtils.dp2px(25);
            contentlp.rightMargin = ViewUtils.dp2px(25);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setLayoutParams(contentlp);
            content.setBackgroundColor(Color.WHITE);
            // There is no top padding because the 40 dp title row provides the top spacing.
            content.setPadding(ViewUtils.dp2px(15), 0, ViewUtils.dp2px(15), ViewUtils.dp2px(15));
            content.setFocusable(true);
            content.setClickable(true);
            content.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setSize(0, ViewUtils.dp2px(5));
            // A 5 dp tall, uncolored divider drawable serves only as spacing between the card's
            // lines.
            content.setDividerDrawable(gradientDrawable);
            sTipsDialog.addView(content);
            TextView titleView = new TextView(activity);
            // The prefix marks the row as optional or required, as in the list and the report.
            String label = eventItem.optional ? "【选接】" : "【必接】";
            label += eventItem.label;
            titleView.setText(label);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(40)));
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(15);
            titleView.setGravity(Gravity.CENTER);
            titleView.getPaint().setFakeBoldText(true);
            content.addView(titleView);
            TipItemView apiTipView = new TipItemView(activity);
            apiTipView.setLabelColor(Color.BLACK);
            apiTipView.setLabelSize(13);
            apiTipView.setLabel("接口：");
            apiTipView.setContentColor(Color.BLACK);
            apiTipView.setContentSize(13);
            apiTipView.setContent(eventItem.api);
            content.addView(apiTipView);
            TipItemView tipsView = new TipItemView(activity);
            tipsView.setLabelColor(Color.BLACK);
            tipsView.setLabelSize(13);
            tipsView.setLabel("提示：");
            // Tips text is green when the check passed and dark red otherwise. Unlike the list and
            // the report, optional rows get no separate color here.
            tipsView.setContentColor(Color.parseColor(eventItem.ready ? "#008000" : "#B22222"));
            tipsView.setContentSize(13);
            tipsView.setContent(eventItem.tips);
            content.addView(tipsView);
            // The overlay is added after the panel, so it is drawn above it.
            activity.addContentView(sTipsDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Removing the overlay fires its detach listener, which nulls sTipsDialog. The overlay must
     * currently be attached.
     */
    @UiThread
    private static void hideTipsDialog() {
        ViewGroup viewGroup = (ViewGroup) sTipsDialog.getParent();
        viewGroup.removeView(sTipsDialog);
    }

    /**
     * Rebuilds the three row lists from scratch on each call: it creates them on first use, clears
     * them otherwise, then appends one row per check in a fixed order. Environment checks run live
     * here, while the activity and game rows read the flags in sEvent. Every row is created with
     * optional set to false, so all are shown as required.
     */
    private static void ensureEventItems() {
        if (sCommonEventItems == null) {
            sCommonEventItems = new ArrayList<>();
        } else if (!sCommonEventItems.isEmpty()) {
            sCommonEventItems.clear();
        }
        if (sActivityEventItems == null) {
            sActivityEventItems = new ArrayList<>();
        } else if (!sActivityEventItems.isEmpty()) {
            sActivityEventItems.clear();
        }
        if (sGameEventItems == null) {
            sGameEventItems = new ArrayList<>();
        } else if (!sGameEventItems.isEmpty()) {
            sGameEventItems.clear();
        }
        {
            // Passes only when both ids are non-empty integers and the game id is numerically
            // greater than the app id. For example app id 100 with game id 1000 passes, 1000 with
            // 100 fails, and a non-numeric value is caught and leaves the row failing.
            String appId = GameUSDK.getInstance().getAppId();
            String gameId = GameUSDK.getInstance().getSQGameId();
            boolean ready = false;
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(gameId)) {
                try {
                    int id1 = Integer.parseInt(appId);
                    int id2 = Integer.parseInt(gameId);
                    ready = id2 > id1;
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
            String label = "参数配置";
            String api = "<meta-data android:name=\"SDK.GAMEID\" android:value=\"\"/>\n\n<meta-data android:name=\"SQH5SDK.appid\" android:value=\"\"/>";
            String tips = "1. 在AndroidManifest.xml清单文件中添加参数。\n\n2. 【SDK.GAMEID】是研发使用的GAME_ID\n\n3. 【SQH5SDK.appid】是游戏APP_ID。";
            EventItem eventItem = new EventItem(label, false, ready, api, tips);
            sCommonEventItems.add(eventItem);
        }
        {
            String packageName = sContext.getPackageName();
            String label = "包名";
            String api = "com.sqw.[游戏拼音首字母]";
            String tips = "1. 包名规则：com.sqw.[游戏拼音首字母] ，例如：王城英雄：com.sqw.wcyx";
            // This is only a prefix test on the package name. Anything that begins with the prefix
            // from the api text passes.
            EventItem eventItem = new EventItem(label, false, packageName.startsWith("com.sqw"), api, tips);
            sCommonEventItems.add(eventItem);
        }
        {
            ApplicationInfo applicationInfo = null;
            try {
                // Reads the package info with metadata. On NameNotFoundException the failure is
                // printed and applicationInfo stays null.
                applicationInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String label = "目标SDK版本";
            String api = "targetSdkVersion 26";
            String tips = "1. 在项目模块的build.gradle文件中，把targetSdkVersion的值设为26。";
            // Passes only for exactly 26. Any higher or lower target fails.
            EventItem eventItem = new EventItem(label, false, applicationInfo != null && applicationInfo.targetSdkVersion == 26, api, tips);
            sCommonEventItems.add(eventItem);
            // 检测是否支持32位&64位
            String sourceDir = applicationInfo.sourceDir;
            Set<String> libs = new HashSet<>();
            try {
                ZipFile zipFile = new ZipFile(sourceDir);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    String name = zipEntry.getName();
                    if (name.startsWith("lib/")) {
                        String arch = name.substring("lib/".length(), name.lastIndexOf("/"));
                        libs.add(arch);
                    }
                }
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            label = "32位&64位架构";
            api = "ndk {\n" +
                    "        abiFilters  \"armeabi-v7a\", \"arm64-v8a\"\n" +
                    "}";
            tips = "1. 在项目模块的build.gradle文件中的android.defaultConfig{}中添加对32位&64位架构的支持。\n\n";
            // Passes when the APK has no native libraries at all, or when both armeabi-v7a and
            // arm64-v8a are present. Other ABIs next to those two do not change the result.
            eventItem = new EventItem(label, false, libs.isEmpty() || (libs.contains("armeabi-v7a") && libs.contains("arm64-v8a")), api, tips);
            sCommonEventItems.add(eventItem);
        }
        {
            // Passes only when the v4 ActivityCompat class is found and the v7 AppCompatActivity
            // class is not. Each failed lookup is printed.
            boolean hasSupportSDK;
            // 需要存在Support V4，且存在AppCompat V7时视为不通过
            try {
                Class.forName("android.support.v4.app.ActivityCompat");
                hasSupportSDK = true;
            } catch (ClassNotFoundException e) {
                hasSupportSDK = false;
                e.printStackTrace();
            }
            if (hasSupportSDK) {
                try {
                    Class.forName("android.support.v7.app.AppCompatActivity");
                    hasSupportSDK = false;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            String label = "Support SDK";
            String api = "implementation 'com.android.support:support-v4:28.0.0'";
            String tips = "1. 在项目模块的build.gradle文件中，添加Support V4依赖。\n\n2. 不要使用AndroidX SDK。\n\n3. 不要使用AppCompat V7 SDK('com.android.support:appcompat-v7:x.x.x')。";
            EventItem eventItem = new EventItem(label, false, hasSupportSDK, api, tips);
            sCommonEventItems.add(eventItem);
        }
        {
            // Resolves the activity that launches this package and passes when its launchMode is
            // singleTop.
            Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(sContext.getPackageName());
            ActivityInfo activityInfo = intent.resolveActivityInfo(sContext.getPackageManager(), 0);
            String label = "launchMode";
            String api = "android:launchMode=\"singleTop\"";
            String tips = "1. 在AndroidManifest.xml清单文件中，把游戏的启动Actviity(如果有)或主Activity的启动模式改为singleTop。";
            EventItem eventItem = new EventItem(label, false, activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP, api, tips);
            sCommonEventItems.add(eventItem);
        }
        {
            // A row that only appears for Unity games. If UnityPlayer is not on the classpath, or
            // the metadata lookup throws, the catch skips the row entirely, so other games have
            // one fewer general row. A missing key reads as false.
            try {
                Class.forName("com.unity3d.player.UnityPlayer");
                ApplicationInfo applicationInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;
                boolean skipPermissionsDialog = metaData.getBoolean("unityplayer.SkipPermissionsDialog");
                String label = "禁用Unity权限申请";
                String api = "<meta-data android:name=\"unityplayer.SkipPermissionsDialog\" android:value=\"true\"/>\n\n<meta-data android:name=\"SQH5SDK.appid\" android:value=\"\"/>";
                String tips = "1. 在AndroidManifest.xml清单文件中添加参数。";
                EventItem eventItem = new EventItem(label, false, skipPermissionsDialog, api, tips);
                sCommonEventItems.add(eventItem);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        {
            String label = "继承GameUSDKApplication";
            String api = "com.game.usdk.GameUSDKApplication";
            String tips = "方法一：在AndroidManifest.xml清单文件的<application>节点中指定android:name=\"com.game.usdk.GameUSDKApplication\"。\n\n方法二：游戏自定义Application，必须继承GameUSDKApplication。";
            // Passes once flag 1001 has been received.
            EventItem eventItem = new EventItem(label, false, sEvent.APPLICATION_EVENT.isExtendsGameUSDKApplication, api, tips);
            sCommonEventItems.add(eventItem);
        }
        {
            // Each activity row passes once its lifecycle flag has been received at any time in
            // this process. handleEvent does not check which activity sent it.
            String label = "Activity事件：onCreate";
            String api = "GameUSDK.getInstance().onCreate(activity, savedInstanceState);";
            String tips = "1. 必须在游戏主Activity中调用。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnCreate, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onRestart";
            String api = "GameUSDK.getInstance().onRestart();";
            String tips = "1. 必须在游戏主Activity中调用。\n\n2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnRestart, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onStart";
            String api = "GameUSDK.getInstance().onStart();";
            String tips = "1. 必须在游戏主Activity中调用。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnStart, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onResume";
            String api = "GameUSDK.getInstance().onResume();";
            String tips = "1. 必须在游戏主Activity中调用。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnResume, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onPause";
            String api = "GameUSDK.getInstance().onPause();";
            String tips = "1. 必须在游戏主Activity中调用。\n\n2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnPause, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onStop";
            String api = "GameUSDK.getInstance().onStop();";
            String tips = "1. 必须在游戏主Activity中调用。\n\n2. 可点击左上角的【测试生命周期】按钮进行测试，游戏会退到后台，重新打开游戏即可。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnStop, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onDestroy";
            String api = "GameUSDK.getInstance().onDestroy();";
            String tips = "1. 必须在游戏主Activity中调用。\n\n2. 游戏已接入即可，自检结果显示红色可忽略。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnDestroy, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onActivityResult";
            String api = "GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);";
            String tips = "1. 必须在游戏主Activity中调用。\n\n2. 游戏已接入即可，自检结果显示红色可忽略。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnActivityResult, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onNewIntent";
            String api = "GameUSDK.getInstance().onNewIntent(intent);";
            String tips = "1. 必须在游戏主Activity中调用。\n\n2. 游戏已接入即可，自检结果显示红色可忽略。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnNewIntent, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onConfigurationChanged";
            String api = "GameUSDK.getInstance().onConfigurationChanged(newConfig);";
            String tips = "1. 必须在游戏主Activity中调用。\n\n2. 游戏已接入即可，自检结果显示红色可忽略。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnConfigurationChanged, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            String label = "Activity事件：onRequestPermissionsResult";
            String api = "GameUSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);";
            String tips = "1. 必须在游戏主Activity中调用。\n\n2. 测试此项，需清空游戏数据(部分手机可能需要卸载重装)。";
            EventItem eventItem = new EventItem(label, false, sEvent.ACTIVITY_EVENT.hasOnRequestPermissionsResult, api, tips);
            sActivityEventItems.add(eventItem);
        }
        {
            // The game rows mirror GAME_EVENT. Several of those flags can only become true after
            // an earlier one, as handleEvent enforces, so a failed early step also fails the later
            // rows.
            String label = "游戏事件：初始化";
            String api = "GameUSDK.getInstance().init(activity, GameUInitListener);";
            String tips = "1. 在游戏主Activity的onCreate()方法中调用。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasInit, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：登录";
            String api = "GameUSDK.getInstance().login(activity, GameULoginListener);";
            String tips = "1. 需要先调用init()进行初始化。\n\n2. 需要在主线程调用。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasLogin, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：获取客户端ID";
            String api = "GameUSDK.getInstance().getClientId();";
            String tips = "1. 在登录回调GameULoginListener.loginSuccess(GameUser)中调用。\n\n2. 传给服务端进行登录校验。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasGetClientId, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：获取平台ID(渠道PID)";
            String api = "GameUSDK.getInstance().getPlatformId();";
            String tips = "1. 在登录回调GameULoginListener.loginSuccess(GameUser)中调用。\n\n2. 传给服务端，服务端根据平台ID+子游戏ID进行配服。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasGetPlatformId, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：获取子游戏ID";
            String api = "GameUSDK.getInstance().getChildGameId();";
            String tips = "1. 在登录回调GameULoginListener.loginSuccess(GameUser)中调用。\n\n2. 传给服务端，服务端根据平台ID+子游戏ID进行配服。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasGetChildGameId, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：选择服务器";
            String api = "GameUSDK.getInstance().reportData(GameUGameData);";
            String tips = "1. 玩家进入服务器时调用。\n\n2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n3. 必填参数：服务器ID、服务器名称。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasChooseServer, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：创建角色";
            String api = "GameUSDK.getInstance().reportData(GameUGameData);";
            String tips = "1. 玩家创建角色时调用(玩家还没有角色)。\n\n2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n4. 参数【服务器ID、角色ID】建议使用纯数字。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasCreateRole, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：进入游戏";
            String api = "GameUSDK.getInstance().reportData(GameUGameData);";
            String tips = "1. 玩家角色进入游戏时调用。\n\n2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n4. 参数【服务器ID、角色ID】建议使用纯数字。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasEnterGame, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：角色升级";
            String api = "GameUSDK.getInstance().reportData(GameUGameData);";
            String tips = "1. 玩家角色升级时调用。\n\n2. 事件顺序：选服 -> 创角(没角色时) -> 进游 -> 升级\n\n3. 必填参数：服务器ID、服务器名称、角色ID、角色名称、角色等级、创角时间(秒)、战力值(用于部分渠道做活动)。\n\n4. 参数【服务器ID、角色ID】建议使用纯数字。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasRoleUpdate, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：充值";
            String api = "GameUSDK.getInstance().pay(GameUOrder);";
            String tips = "1. 需要登录并进入游戏才能调用。\n\n2. 需要在主线程调用。\n\n3. 必填参数：CP订单ID、商品ID、商品名称、金额(总价格)、比例(1人民币兑换多少元宝)、充值元宝数(本次充值)、服务器ID、服务器名称、角色ID、角色名称、角色等级、下单时间、签名(由服务器生成)。\n\n4. 为了安全，请不要在客户端进行签名和校验！！！";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasPay, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：注销登录";
            String api = "GameUSDK.getInstance().logout(activity, GameULogoutListener);";
            String tips = "1. 用于游戏内主动注销登录。\n\n2. 必须在登录之后。\n\n3. 游戏需在GameULogoutListener.logoutSuccess()回调中返回到游戏登录界面，并主动调用登录接口。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasLogout, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "游戏事件：退出游戏";
            String api = "GameUSDK.getInstance().exit(activity, GameUExitListener);";
            String tips = "1. 在游戏主Activity的onBackPressed()方法中调用。\n\n2. 需要删除代码：supper.onBackPressed()。";
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasExit, api, tips);
            sGameEventItems.add(eventItem);
        }
        {
            String label = "悬浮窗事件：切换账号";
            String api = "GameUSDK.getInstance().setSwitchAccountListener(GameUSwitchAccountListener);";
            String tips = "1. 在init()初始化接口前面调用。\n\n2. 游戏需在GameUSwitchAccountListener.logoutSuccess()回调中返回到游戏登录界面，并主动调用登录接口。";
            // Passes once flag 6131 has been received, which handleEvent records without any other
            // condition.
            EventItem eventItem = new EventItem(label, false, sEvent.GAME_EVENT.hasCallbackSwitchAccountListener, api, tips);
            sGameEventItems.add(eventItem);
        }
    }

    /**
     * Maps each EventManager flag to one boolean in sEvent, and unknown flags are ignored. Flags
     * 1001, 2001 to 2011, 6010, 6050 and 6131 are recorded without conditions. The rest need an
     * earlier flag: init, then login, then choose server, then create role or enter game, then
     * role update. Pay needs enter game, and logout and the three id getters need login. An event
     * that arrives before its prerequisite is dropped, not queued, so it must be repeated after
     * that step.
     */
    private static void handleEvent(EventManager.Event event) {
        switch (event.getFlag()) {
            case 1001:
                sEvent.APPLICATION_EVENT.isExtendsGameUSDKApplication = true;
                break;
            case 2001:
                sEvent.ACTIVITY_EVENT.hasOnCreate = true;
                break;
            case 2002:
                sEvent.ACTIVITY_EVENT.hasOnRestart = true;
                break;
            case 2003:
                sEvent.ACTIVITY_EVENT.hasOnStart = true;
                break;
            case 2004:
                sEvent.ACTIVITY_EVENT.hasOnResume = true;
                break;
            case 2005:
                sEvent.ACTIVITY_EVENT.hasOnPause = true;
                break;
            case 2006:
                sEvent.ACTIVITY_EVENT.hasOnStop = true;
                break;
            case 2007:
                sEvent.ACTIVITY_EVENT.hasOnDestroy = true;
                break;
            case 2008:
                sEvent.ACTIVITY_EVENT.hasOnActivityResult = true;
                break;
            case 2009:
                sEvent.ACTIVITY_EVENT.hasOnNewIntent = true;
                break;
            case 2010:
                // 2010 sets the permissions flag and 2011 the configuration flag, the reverse of
                // the order in which ActivityEvent declares them.
                sEvent.ACTIVITY_EVENT.hasOnRequestPermissionsResult = true;
                break;
            case 2011:
                sEvent.ACTIVITY_EVENT.hasOnConfigurationChanged = true;
                break;
            case 6010:
                sEvent.GAME_EVENT.hasInit = true;
                break;
            case 6020:
                if (sEvent.GAME_EVENT.hasInit) {
                    sEvent.GAME_EVENT.hasLogin = true;
                }
                break;
            case 6134:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasGetClientId = true;
                }
                break;
            case 6133:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasGetPlatformId = true;
                }
                break;
            case 6132:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasGetChildGameId = true;
                }
                break;
            case 6101:
                if (sEvent.GAME_EVENT.hasLogin) {
                    HashMap<String, String> extra = event.getExtra();
                    // Choose server also needs non-empty zoneId and zoneName in the event extras.
                    // Missing extras leave the flag unset.
                    if (extra != null && !TextUtils.isEmpty(extra.get("zoneId")) && !TextUtils.isEmpty(extra.get("zoneName"))) {
                        sEvent.GAME_EVENT.hasChooseServer = true;
                    }
                }
                break;
            case 6102:
                if (sEvent.GAME_EVENT.hasChooseServer) {
                    HashMap<String, String> extra = event.getExtra();
                    // Create role needs choose server plus non-empty zoneId, zoneName, roleId,
                    // roleName, RoleCreateTime and roleLevel. Any missing or empty value leaves it
                    // unset, and the keys must match exactly, including the capital R of
                    // RoleCreateTime.
                    if (extra != null && !TextUtils.isEmpty(extra.get("zoneId")) && !TextUtils.isEmpty(extra.get("zoneName"))) {
                        if (!TextUtils.isEmpty(extra.get("roleId")) && !TextUtils.isEmpty(extra.get("roleName"))) {
                            if (!TextUtils.isEmpty(extra.get("RoleCreateTime")) && !TextUtils.isEmpty(extra.get("roleLevel"))) {
                                sEvent.GAME_EVENT.hasCreateRole = true;
                            }
                        }
                    }
                }
                break;
            case 6103:
                if (sEvent.GAME_EVENT.hasChooseServer) {
                    HashMap<String, String> extra = event.getExtra();
                    // Enter game has the same six-field test as create role. It also depends only
                    // on choose server, so a player who already has a role can pass without a
                    // create event.
                    if (extra != null && !TextUtils.isEmpty(extra.get("zoneId")) && !TextUtils.isEmpty(extra.get("zoneName"))) {
                        if (!TextUtils.isEmpty(extra.get("roleId")) && !TextUtils.isEmpty(extra.get("roleName"))) {
                            if (!TextUtils.isEmpty(extra.get("RoleCreateTime")) && !TextUtils.isEmpty(extra.get("roleLevel"))) {
                                sEvent.GAME_EVENT.hasEnterGame = true;
                            }
                        }
                    }
                }
                break;
            case 6104:
                // Role update needs enter game, not create role, plus the same six non-empty
                // fields.
                if (sEvent.GAME_EVENT.hasEnterGame) {
                    HashMap<String, String> extra = event.getExtra();
                    if (extra != null && !TextUtils.isEmpty(extra.get("zoneId")) && !TextUtils.isEmpty(extra.get("zoneName"))) {
                        if (!TextUtils.isEmpty(extra.get("roleId")) && !TextUtils.isEmpty(extra.get("roleName"))) {
                            if (!TextUtils.isEmpty(extra.get("RoleCreateTime")) && !TextUtils.isEmpty(extra.get("roleLevel"))) {
                                sEvent.GAME_EVENT.hasRoleUpdate = true;
                            }
                        }
                    }
                }
                break;
            case 6040:
                // Pay counts only after enter game, and no extras are checked.
                if (sEvent.GAME_EVENT.hasEnterGame) {
                    sEvent.GAME_EVENT.hasPay = true;
                }
                break;
            case 6060:
                if (sEvent.GAME_EVENT.hasLogin) {
                    sEvent.GAME_EVENT.hasLogout = true;
                }
                break;
            case 6050:
                // Exit is recorded even before init.
                sEvent.GAME_EVENT.hasExit = true;
                break;
            case 6131:
                sEvent.GAME_EVENT.hasCallbackSwitchAccountListener = true;
                break;
        }
    }

    /**
     * Label and content text pair used for the api and tips lines of the tips card. It keeps
     * LinearLayout's default horizontal orientation, so the label sits before the content. Every
     * constructor calls init, so both children exist before any setter runs.
     */
    public static class TipItemView extends LinearLayout {

        private TextView labelView;
        private TextView contentView;

        public TipItemView(Context context) {
            super(context);
            init();
        }

        public TipItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public TipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public TipItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        /**
         * The label is added first, so it comes before the content in the row.
         */
        private void init() {
            {
                labelView = new TextView(getContext());
                addView(labelView);
            }
            {
                contentView = new TextView(getContext());
                addView(contentView);
            }
        }

        public void setLabel(String label) {
            labelView.setText(label);
        }

        public void setLabelColor(int color) {
            labelView.setTextColor(color);
        }

        public void setLabelSize(float size) {
            labelView.setTextSize(size);
        }

        public void setContent(String content) {
            contentView.setText(content);
        }

        public void setContentColor(int color) {
            contentView.setTextColor(color);
        }

        public void setContentSize(float size) {
            contentView.setTextSize(size);
        }
    }

    /**
     * Groups the three flag sets. The fields are final, so sEvent always holds the same
     * sub-objects and only their booleans change.
     */
    private static final class CheckEvent {
        public final ApplicationEvent APPLICATION_EVENT = new ApplicationEvent();
        public final ActivityEvent ACTIVITY_EVENT = new ActivityEvent();
        public final GameEvent GAME_EVENT = new GameEvent();
    }

    /**
     * Set by flag 1001 and read by the general group's last row.
     */
    private static final class ApplicationEvent {
        // 是否继承GameUSDKApplication
        private boolean isExtendsGameUSDKApplication;
    }

    /**
     * Set by flags 2001 to 2011 and read one to one by the activity rows.
     */
    private static final class ActivityEvent {
        // 是否调用了onCreate()
        private boolean hasOnCreate;
        // 是否调用了onRestart()
        private boolean hasOnRestart;
        // 是否调用了onStart()
        private boolean hasOnStart;
        // 是否调用了onResume()
        private boolean hasOnResume;
        // 是否调用了onPause()
        private boolean hasOnPause;
        // 是否调用了onStop()
        private boolean hasOnStop;
        // 是否调用了onDestroy()
        private boolean hasOnDestroy;
        // 是否调用了onActivityResult()
        private boolean hasOnActivityResult;
        // 是否调用了onNewIntent()
        private boolean hasOnNewIntent;
        // 是否调用了onConfigurationChanged()
        private boolean hasOnConfigurationChanged;
        // 是否调用了onRequestPermissionsResult()
        private boolean hasOnRequestPermissionsResult;
    }

    /**
     * Set by the 6xxx flags, several only after an earlier one is already true, and read one to
     * one by the game rows.
     */
    private static final class GameEvent {
        // 是否调用了GameUSDK.init()
        private boolean hasInit;
        // 是否调用了GameUSDK.login()
        private boolean hasLogin;
        // 是否调用了GameUSDK.getPlatformId()
        private boolean hasGetPlatformId;
        // 是否调用了GameUSDK.getClientId()
        private boolean hasGetClientId;
        // 是否调用了GameUSDK.getChildGameId()
        private boolean hasGetChildGameId;
        // 是否调用了GameUSDK.reportData(zoneId, zoneName)
        private boolean hasChooseServer;
        // 是否调用了GameUSDK.reportData(zoneId, zoneName, roleId, roleName, roleLevel, RoleCreateTime)
        private boolean hasCreateRole;
        // 是否调用了GameUSDK.reportData(zoneId, zoneName, roleId, roleName, roleLevel, RoleCreateTime)
        private boolean hasEnterGame;
        // 是否调用了GameUSDK.reportData(zoneId, zoneName, roleId, roleName, roleLevel, RoleCreateTime)
        private boolean hasRoleUpdate;
        // 是否调用了GameUSDK.pay()
        private boolean hasPay;
        // 是否调用了GameUSDK.logout()
        private boolean hasLogout;
        // 是否调用了GameUSDK.exit()
        private boolean hasExit;
        // 游戏回调切换账号事件
        private boolean hasCallbackSwitchAccountListener;
    }

    /**
     * Row view for one check: a padded vertical container holding a single 15 sp text that
     * showEvent fills.
     */
    private static class EventViewHolder implements ViewHolder {

        private final LinearLayout itemView;
        private final TextView labelView;

        public EventViewHolder(ViewGroup parent) {
            final Context context = parent.getContext();
            itemView = new LinearLayout(context);
            itemView.setPadding(ViewUtils.dp2px(15), ViewUtils.dp2px(7), ViewUtils.dp2px(15), ViewUtils.dp2px(7));
            itemView.setOrientation(LinearLayout.VERTICAL);
            labelView = new TextView(context);
            labelView.setTextSize(15);
            itemView.addView(labelView);
        }

        @Override
        public View getItemView() {
            return itemView;
        }
    }

    /**
     * Group heading row. The bold, centered 17 sp text, 50 dp tall, is itself the row view.
     */
    private static class TitleViewHolder implements ViewHolder {

        private final TextView labelView;

        public TitleViewHolder(ViewGroup parent) {
            final Context context = parent.getContext();
            labelView = new TextView(context);
            labelView.setTextSize(17);
            labelView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(50)));
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextColor(Color.BLACK);
            labelView.getPaint().setFakeBoldText(true);
        }

        @Override
        public View getItemView() {
            return labelView;
        }
    }

    /**
     * Supplies the mixed title and check list to the ListView. It reports two view types keyed by
     * EventItem.type, so the ListView only recycles a view into a row of the same type, which
     * keeps the holder casts in getView valid. The list is used as given and not copied.
     */
    private static class EventAdapter extends BaseAdapter {
        private final List<EventItem> items;

        public EventAdapter(List<EventItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public EventItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EventItem item = getItem(position);
            final ViewHolder holder;
            // With no recycled view, a holder matching the row's type is built and stored in the
            // view's tag. A recycled view brings its holder back from the tag.
            if (convertView == null) {
                switch (item.type) {
                    case EventItem.TYPE_TITLE:
                        holder = new TitleViewHolder(parent);
                        break;
                    case EventItem.TYPE_EVENT:
                        holder = new EventViewHolder(parent);
                        break;
                    default:
                        holder = null;
                        break;
                }
                convertView = holder.getItemView();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The same type switch picks how to fill the row, so the cast always matches the
            // holder created for that type.
            switch (item.type) {
                case EventItem.TYPE_TITLE:
                    showTitle(item, (TitleViewHolder) holder);
                    break;
                case EventItem.TYPE_EVENT:
                    showEvent(item, (EventViewHolder) holder);
                    break;
            }
            return convertView;
        }

        private void showTitle(EventItem data, TitleViewHolder viewHolder) {
            viewHolder.labelView.setText(data.label);
        }

        /**
         * Builds the row text as prefix, label, colon and result, then colors parts of it. For a
         * required row that passed, the prefix and the last 2 characters (the two-character pass
         * word) turn green. For one that failed, the prefix and the last 3 (the three-character
         * fail word) turn dark red. Optional rows color only the prefix green, and only when
         * ready.
         */
        private void showEvent(EventItem data, EventViewHolder viewHolder) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (!data.optional) {
                // 必接
                ssb.append("【必接】").append(data.label).append("：");
                if (data.ready) {
                    ssb.append("通过");
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, "【必接】".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), ssb.length() - 2, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    ssb.append("不通过");
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#B22222")), 0, "【必接】".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#B22222")), ssb.length() - 3, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else {
                // 选接
                ssb.append("【选接】").append(data.label).append("：");
                if (data.ready) {
                    ssb.append("已接入");
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, "【选接】".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    ssb.append("未接入");
                }
            }
            viewHolder.labelView.setTextColor(Color.BLACK);
            viewHolder.labelView.setText(ssb);
        }

        /**
         * TYPE_TITLE is 0 and TYPE_EVENT is 1, which lie in the range 0 to getViewTypeCount() - 1
         * that ListView requires.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Lets the adapter store any holder in a view's tag and get back the view that holder built.
     */
    private interface ViewHolder {
        View getItemView();
    }

    /**
     * One entry of the list and the report: either a title (TYPE_TITLE, only label set) or a check
     * (TYPE_EVENT) with its required flag, pass state, api snippet and tips.
     */
    private static class EventItem {
        static final int TYPE_TITLE = 0;
        static final int TYPE_EVENT = 1;
        int type;
        String label;
        boolean optional;
        boolean ready;
        boolean order;
        String api;
        String tips;
        String warning;

        /**
         * The only way to make a title row, which leaves every other field at its default.
         */
        public static EventItem obtainEventTitleItem(String name) {
            return new EventItem(name);
        }

        private EventItem(String name) {
            type = TYPE_TITLE;
            label = name;
        }

        /**
         * Builds a check row without tips, which stays null.
         */
        public EventItem(String label, boolean optional, boolean ready, String api) {
            type = TYPE_EVENT;
            this.label = label;
            this.optional = optional;
            this.ready = ready;
            this.api = api;
        }

        /**
         * Every row in ensureEventItems is built with this constructor, so the report always has
         * non-null api and tips to escape.
         */
        public EventItem(String label, boolean optional, boolean ready, String api, String tips) {
            type = TYPE_EVENT;
            this.label = label;
            this.optional = optional;
            this.ready = ready;
            this.api = api;
            this.tips = tips;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }
    }

}
