/*
 * Exercises MainUnityPlayerActivity under Robolectric, with the stub SDKs standing in for Unity,
 * Google Play Games, Facebook and the security module. Each test launches the activity the way the
 * manifest's launcher intent names it, then calls the static entry points that Unity uses. Results
 * are checked through Robolectric shadows and through the log tags that the stubs write: "Unity"
 * for UnitySendMessage, "Games" for Play Games calls and "FacebookSDK.AppEvents" for Facebook. The
 * static calls act on the most recently launched activity, and log indexes count from the start of
 * each test. launch and logged are shared with the package's other tests.
 */
package com.zalvovan.epic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.google.android.gms.games.quest.Quest;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.zalvovan.NMUnityPlayerActivity;
import nmss.app.NmssSa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainUnityPlayerActivityTest {

    /** Starts the activity that the manifest's launcher intent names, as Android does. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainUnityPlayerActivity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // This is null when the manifest names no launcher activity, and getComponent then throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<MainUnityPlayerActivity> launched =
                (Class<MainUnityPlayerActivity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the stub's onStart sign-in
        // has already connected before a test body runs.
        return Robolectric.buildActivity(launched, intent).setup();
    }

    /** What was logged under a tag so far; under "Unity", the messages sent to Unity. */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Facebook's SDK logs each app event it makes. */
    @Before
    public void logFacebookEvents() {
        // Both settings are needed, because the SDK logs a behavior only while debug is on.
        com.facebook.Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        com.facebook.Settings.setIsDebugEnabled(true);
    }

    @Test
    public void launchHidesSystemBarsAndActivatesFacebook() throws Exception {
        ActivityController<MainUnityPlayerActivity> controller = launch();
        View decor = controller.get().getWindow().getDecorView();
        // Only these three bits are compared, so any other flags the activity sets do not matter.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        // Facebook's SDK activates the app on its own background thread: the first launch in a
        // run makes the activate-app event, later ones resume that session.
        String activated = "(?s).*(fb_mobile_activate_app|Resume for active app).*";
        // Polls for up to 100 × 50 ms, which is 5 seconds, for the SDK's background thread.
        for (int wait = 0; wait < 100 && !ShadowLog.getLogs().toString().matches(activated); wait++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogs().toString().matches(activated));

        // Overwriting the flags and then regaining focus must bring the hidden flags back while
        // keeping LAYOUT_STABLE. 0x100 becomes 0x100 | 0x2 | 0x4 | 0x1000 = 0x1106, so the
        // activity ORs the flags in rather than replacing them.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        controller.windowFocusChanged(true);
        assertEquals(hidden | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, decor.getSystemUiVisibility());
    }

    @Test
    public void billingBroadcastReachesUnityWhileTheActivityLives() throws Exception {
        ActivityController<MainUnityPlayerActivity> controller = launch();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_UPDATED"));
        // sendBroadcast only queues the delivery, and idling the main looper runs the receiver
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is the ReceiveQuestAccepted message sent at sign-in, so the billing message is
        // the second Unity line.
        assertEquals(Collections.singletonList("AndroidJavaClass.OnIAPPromotionReceive()"), logged("Unity").subList(1, 2));

        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 2 after destroy, so the receiver no longer gets broadcasts once the
        // activity is gone.
        assertEquals(2, logged("Unity").size());
    }

    @Test
    public void signInRegistersForQuestsAndCompletedQuestIsClaimed() throws Exception {
        MainUnityPlayerActivity activity = launch().get();
        // The stub sign-in calls onConnected at launch, which must register this activity as the
        // quest listener and tell Unity.
        assertEquals("SDK_MANAGER.ReceiveQuestAccepted()", logged("Unity").get(0));
        assertTrue(logged("Games").contains("Quests.registerQuestUpdateListener MainUnityPlayerActivity"));

        // The stub Quest's constructor stands in for a quest that the service reports as
        // completed.
        activity.onQuestCompleted(new Quest("quest-7", "milestone-2"));
        assertTrue(logged("Games").contains("Quests.claim quest-7 milestone-2"));
        assertEquals("SDK_MANAGER.ReceiveQuestCompleted()", logged("Unity").get(1));
    }

    @Test
    public void googleScreensOpenForResultAndError10001Disconnects() throws Exception {
        MainUnityPlayerActivity activity = launch().get();
        MainUnityPlayerActivity.ShowAchievement();
        MainUnityPlayerActivity.ShowLeaderBoard();
        MainUnityPlayerActivity.ShowQuests();
        List<Intent> screens = new ArrayList<>();
        // The three screens use request codes 100 to 102, and screens.get(0) holds the intent
        // started with code 102.
        for (int code = 102; code >= 100; code--) {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(code, started.requestCode);
            screens.add(started.intent);
        }
        // With result code 10001, codes 102 and 101 each disconnect. Code 100 with result 0 does
        // nothing, and code 103 with 10001 does nothing either, which leaves two
        // DisconnectGooglePlus lines in the expected list.
        shadowOf(activity).receiveResult(screens.get(0), 10001, null);
        shadowOf(activity).receiveResult(screens.get(1), 10001, null);
        shadowOf(activity).receiveResult(screens.get(2), 0, null);
        activity.onActivityResult(103, 10001, null);
        assertEquals(Arrays.asList("SDK_MANAGER.ReceiveQuestAccepted()", "SDK_MANAGER.DisconnectGooglePlus()",
                "SDK_MANAGER.DisconnectGooglePlus()"), logged("Unity"));
    }

    @Test
    public void googleReportsReachGamesOnlyWhileConnected() throws Exception {
        ActivityController<MainUnityPlayerActivity> controller = launch();
        MainUnityPlayerActivity.ReportAchievementIncrease("ach-1", 3);
        MainUnityPlayerActivity.ReportAchievementUnlock("ach-2");
        MainUnityPlayerActivity.ReportLeaderBoard("board-1", 1200);
        MainUnityPlayerActivity.ReportGoogleEvent("event-1", 5);
        assertTrue(logged("Games").containsAll(Arrays.asList("Achievements.increment ach-1 3",
                "Achievements.unlock ach-2", "Leaderboards.submitScore board-1 1200", "Events.increment event-1 5")));

        // The stub's onStop disconnects the client, so every later report and screen call must be
        // skipped without reaching Games.
        controller.pause().stop();
        int before = logged("Games").size();
        MainUnityPlayerActivity.ReportAchievementIncrease("ach-1", 3);
        MainUnityPlayerActivity.ReportAchievementUnlock("ach-2");
        MainUnityPlayerActivity.ReportLeaderBoard("board-1", 1200);
        MainUnityPlayerActivity.ReportGoogleEvent("event-1", 5);
        MainUnityPlayerActivity.ShowAchievement();
        MainUnityPlayerActivity.ShowLeaderBoard();
        MainUnityPlayerActivity.ShowQuests();
        assertEquals(before, logged("Games").size());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void permissionRequestsAndResults() throws Exception {
        MainUnityPlayerActivity activity = launch().get();
        // Kind 1 answers at once with callback(1), which is the second Unity line after the
        // sign-in message.
        MainUnityPlayerActivity.requestPermission(1, "granted");
        assertEquals("SDK_MANAGER.RequestPermission_callback(1)", logged("Unity").get(1));

        // The user has not granted them yet.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[] {android.Manifest.permission.INTERNET};
        // The rationale flag is what makes the activity show the caller's text as a toast. The
        // storage request below has no rationale, and the toast count stays at 1.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.GET_ACCOUNTS, true);
        MainUnityPlayerActivity.requestPermission(1, "accounts please");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Kind 1 asks for GET_ACCOUNTS under request code 200, and kind 3 asks for storage under
        // 201.
        assertEquals(200, request.requestCode);
        assertEquals(android.Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        assertEquals("accounts please", ShadowToast.getTextOfLatestToast());
        // Android takes one request at a time, so storage is asked for from a new launch.
        activity = launch().get();
        MainUnityPlayerActivity.requestPermission(3, "storage please");
        assertEquals(201, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, ShadowToast.shownToastCount());

        int granted = android.content.pm.PackageManager.PERMISSION_GRANTED;
        int denied = android.content.pm.PackageManager.PERMISSION_DENIED;
        // Five results arrive, including an empty grant array and the code 202, which the activity
        // never used. They must cause no exception and leave the four callbacks 1 to 4 as the last
        // Unity lines.
        activity.onRequestPermissionsResult(200, new String[0], new int[] {granted});
        activity.onRequestPermissionsResult(200, new String[0], new int[] {denied});
        activity.onRequestPermissionsResult(201, new String[0], new int[] {granted});
        activity.onRequestPermissionsResult(201, new String[0], new int[0]);
        activity.onRequestPermissionsResult(202, new String[0], new int[] {granted});
        List<String> unity = logged("Unity");
        assertEquals(Arrays.asList("SDK_MANAGER.RequestPermission_callback(1)", "SDK_MANAGER.RequestPermission_callback(2)",
                "SDK_MANAGER.RequestPermission_callback(3)", "SDK_MANAGER.RequestPermission_callback(4)"),
                unity.subList(unity.size() - 4, unity.size()));
    }

    @Test
    public void clipboardAndToast() throws Exception {
        launch();
        MainUnityPlayerActivity.copyToClipboard("text");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read back from the shadow clipboard's primary clip.
        assertEquals("text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        MainUnityPlayerActivity.onShowToast("msg");
        assertEquals("msg", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void facebookEventsAndPurchases() throws Exception {
        launch();
        // Clearing the log drops the events from launch, so only the calls below are searched.
        ShadowLog.clear();
        MainUnityPlayerActivity.facebookEventLog("level_up", 2.5f, "{\"level\":3}");
        MainUnityPlayerActivity.facebookEventLog("no_params", 1f, null);
        MainUnityPlayerActivity.facebookEventLog("empty_params", 1f, "");
        MainUnityPlayerActivity.facebookEventLog("bad_params", 1f, "{level");
        MainUnityPlayerActivity.facebookPurchaseLog(0.99f, "USD", "{\"item\":\"gem\"}");
        String events = logged("FacebookSDK.AppEvents").toString();
        assertTrue(events, events.contains("\"_eventName\":\"level_up\""));
        assertTrue(events, events.contains("\"_valueToSum\":2.5"));
        // A JSON number in the parameters is stored as a string, so 3 shows up as "3".
        assertTrue(events, events.contains("\"level\":\"3\""));
        for (String name : new String[] {"no_params", "empty_params", "bad_params"}) {
            // Null, empty and malformed parameter text all still log the event, with only its name
            // and value and no nested parameter object.
            assertTrue(events, events.matches("(?s).*\"_eventName\":\"" + name + "\",[^{}]*\"_valueToSum\":1}.*"));
        }
        assertTrue(events, events.contains("\"fb_currency\":\"USD\""));
        try {
            // The currency code is not ISO 4217, so java.util.Currency refuses it, and the
            // IllegalArgumentException propagates out of facebookPurchaseLog.
            MainUnityPlayerActivity.facebookPurchaseLog(0.99f, "DOLLARS", null);
            fail("a code that is not ISO 4217 is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void deviceFacts() throws Exception {
        // With no context set, getAndroidID must return null instead of throwing. launch sets the
        // context again.
        MainUnityPlayerActivity.context = null;
        assertNull(MainUnityPlayerActivity.getAndroidID());
        MainUnityPlayerActivity activity = launch().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", MainUnityPlayerActivity.getAndroidID());

        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals("en", MainUnityPlayerActivity.getLanguage());
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // Chinese is told apart by country: zh_CN maps to "zh-hans" and zh_TW maps to
            // "zh-hant".
            assertEquals("zh-hans", MainUnityPlayerActivity.getLanguage());
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zh-hant", MainUnityPlayerActivity.getLanguage());
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
            // The offset is written as a sign, two-digit hours and two-digit minutes. Seoul is 9
            // hours ahead with no daylight saving, which gives "+09:00".
            assertEquals("+09:00", MainUnityPlayerActivity.getTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
            assertEquals("-05:00", MainUnityPlayerActivity.getTimeZone());
        } finally {
            // The default locale and time zone belong to the whole JVM, so restoring them keeps
            // later tests unaffected.
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB, which is 3,221,225,472 bytes.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3L << 30, MainUnityPlayerActivity.getTotalMemorySize());
        // ShadowStatFs uses 4096-byte blocks, and 1000 available blocks hold 4,096,000 bytes. The
        // expected 4000 therefore means the size is reported in KiB (4,096,000 / 1024).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 1000, 1000);
        assertEquals(4000, MainUnityPlayerActivity.getAvailableStorageSize());

        // GetDataDirPath is expected to return the package code path, not the data directory.
        assertEquals(activity.getPackageCodePath(), MainUnityPlayerActivity.GetDataDirPath());
        assertEquals(activity.getFilesDir().getPath(), MainUnityPlayerActivity.GetFileDirPath());
        assertEquals(activity.getCacheDir().getPath(), MainUnityPlayerActivity.GetCacheDirPath());
    }

    /** Where the store page's https address is served from in these tests: a server on this machine. */
    private static volatile int storePort;

    @Test
    public void storeVersionIsReadFromTheStorePage() throws Exception {
        // A JVM accepts only one URL stream handler factory and throws an Error on a second call,
        // so only one test per run may do this. Returning null for protocols other than https
        // keeps their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Only the store host is redirected, and any other https address fails as if there
                // were no network.
                if (!"play.google.com".equals(url.getHost())) {
                    throw new IOException("no network in tests");
                }
                // Keeps the path and query and sends them over plain http to the local server.
                return new URL("http", "127.0.0.1", storePort, url.getFile()).openConnection();
            }
        });
        launch();
        // "1.2" is the app's own version as the activity reports it, and the store pages below are
        // compared with it.
        assertEquals("1.2", MainUnityPlayerActivity.GetBuildVersion());

        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the handler lambda see each new page that the test sets.
        String[] page = {""};
        server.createContext("/store/apps/details", exchange -> {
            byte[] body = page[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        storePort = server.getAddress().getPort();
        try {
            // The version is taken from the softwareVersion itemprop and trimmed, so " 1.0 " gives
            // "1.0".
            page[0] = "<div itemprop=\"softwareVersion\"> 1.0 </div>";
            assertEquals("1.0", MainUnityPlayerActivity.getLatestAppVersion());
            assertFalse(MainUnityPlayerActivity.hasNewApp());
            page[0] = "<div itemprop=\"softwareVersion\"> 1.2 </div>";
            assertTrue(MainUnityPlayerActivity.hasNewApp());
            page[0] = "<div itemprop=\"version\">1.2</div>";
            // A page without that itemprop gives null.
            assertNull(MainUnityPlayerActivity.getLatestAppVersion());
        } finally {
            server.stop(0);
        }
        // Once the server is stopped, the refused connection must also give null and no new app,
        // not an exception.
        assertNull(MainUnityPlayerActivity.getLatestAppVersion());
        assertFalse(MainUnityPlayerActivity.hasNewApp());
    }

    @Test
    public void localAddressesOfThisMachine() throws Exception {
        List<String> ipv4 = new ArrayList<>();
        List<String> ipv6 = new ArrayList<>();
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                // Loopback addresses are skipped, and the rest are split by address family.
                if (!address.isLoopbackAddress()) {
                    (address instanceof Inet4Address ? ipv4 : ipv6).add(address.getHostAddress());
                }
            }
        }
        // No launch happens here. Between them the three calls must send the first IPv4 address
        // twice and the first IPv6 address once. A family that the machine lacks sends nothing.
        MainUnityPlayerActivity.getLocalIpAddress(1);
        MainUnityPlayerActivity.setPhoneInfo();
        MainUnityPlayerActivity.getLocalIpAddress(2);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 2 && !ipv4.isEmpty(); i++) {
            expected.add("SDK_MANAGER.MyIp4Address_callback(" + ipv4.get(0) + ")");
        }
        if (!ipv6.isEmpty()) {
            expected.add("SDK_MANAGER.MyIp6Address_callback(" + ipv6.get(0) + ")");
        }
        assertEquals(expected, logged("Unity"));
    }

    @Test
    public void securityModuleCertifiesTheGameToken() throws Exception {
        launch();
        // The expected certificate is rebuilt the same way: run the module with the same argument,
        // then certify the first 16 characters of the session's game token.
        String cert = MainUnityPlayerActivity.runSecureModule("1");
        NmssSa.getInstObj().run("1");
        assertEquals(NmssSa.getInstObj().getCertValue(NMUnityPlayerActivity.nm_session_getGameToken().substring(0, 16)), cert);
        assertFalse(MainUnityPlayerActivity.GetUseSecurity());
    }
}
