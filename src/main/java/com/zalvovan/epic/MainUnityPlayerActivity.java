/*
 * Unity-facing Android activity that, on creation, stores itself and its base context in static
 * fields, turns on immersive full-screen mode and registers a billing broadcast receiver, which it
 * unregisters on destroy. Its static methods are called from the Unity side. They either return
 * device data (ID, language, time zone, paths, memory, storage, versions) or act on Google Play
 * Games, Facebook app events, the clipboard, toasts and runtime permissions. Results that arrive
 * later go back through UnityPlayer.UnitySendMessage, mostly to the SDK_MANAGER object. Static
 * helpers that dereference context or activity need onCreate to have run first; getAndroidID
 * instead returns null.
 */
package com.zalvovan.epic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.facebook.AppEventsLogger;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import net.zalvovan.GooglePlus;
import net.zalvovan.NMUnityPlayerActivity;

import nmss.app.NmssSa;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUnityPlayerActivity extends NMUnityPlayerActivity implements GoogleApiClient.ConnectionCallbacks, QuestUpdateListener{
		
	/**
	 * Set in onCreate and used by the static Play Games screens and permission requests to start
	 * activities and ask for permissions.
	 */
	private static Activity activity = null;
	/**
	 * Base context captured in onCreate. It is package-visible so ClipboardCopier and ToastShower
	 * can read it alongside the static helpers.
	 */
	static Context context = null;
	private static boolean useSecurity = false;
	/**
	 * Created lazily by the first Facebook logging call and then reused by both facebookEventLog
	 * and facebookPurchaseLog.
	 */
	public	static AppEventsLogger facebookLogger = null;
	
	private IabBroadcastReceiver iabReceiver;
	/**
	 * Built at construction around this activity; onCreate wraps it in iabReceiver so that
	 * purchase-updated broadcasts reach Unity.
	 */
	private IabBroadcastReceiver.IabBroadcastListener iabListener = new IapPromotionListener(this);
	
	
	@Override
	protected void onResume() {
		// Facebook activation runs before the superclass resume each time the activity returns to
		// the foreground.
		AppEventsLogger.activateApp(this);
		super.onResume();
	}
	
	@Override
	public void onConnectionSuspended(int cause) {}

	@Override 
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {	
		try{
			if(isGoogleConnected()){
				Games.Quests.registerQuestUpdateListener(getGoogleApiClient(), this);
				UnityPlayer.UnitySendMessage("SDK_MANAGER", "ReceiveQuestAccepted", "");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(iabReceiver);
		super.onDestroy();
	}
	
	
	static public void DetectAppFalsification(){
	}		
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		applyImmersiveMode(this);
        activity = this;
        // These static fields are overwritten on every onCreate, so they refer to the most
        // recently created instance.
        context = getBaseContext();
        iabReceiver = new IabBroadcastReceiver(iabListener);
		// Only the billing purchase-updated action is filtered, so iabReceiver reacts to nothing
		// else.
		IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASE_UPDATED");
		this.registerReceiver(iabReceiver, broadcastFilter);
    }
    /**
     * Builds the flag set by OR-ing onto the current visibility and adds each flag only from the
     * API level that introduced it: hide navigation from 14, fullscreen from 16 and sticky
     * immersive from 19. Below 11, nothing changes.
     */
    private static void applyImmersiveMode(Activity activity){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    View decorView = activity.getWindow().getDecorView();
	        int uiFlag = decorView.getSystemUiVisibility();
	
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	            uiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	        }
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	            uiFlag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
	        }	        
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	            uiFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	        }
	        
	        decorView.setSystemUiVisibility(uiFlag);
		}
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus reapplies the flags, because the system can clear them while another
		// window or dialog has focus.
		if (hasFocus) {
			applyImmersiveMode(this);
		}
	}
	 
	// A missing configuration file means security is enabled
	private boolean readSecurityConfig() {
		String text = "";
		try {
			InputStream is = getAssets().open("configuration/nmsecurityconfiguration.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			text = new String(buffer);
		} catch (FileNotFoundException e) {
			return true;
		} catch (IOException e) {
		}
		
		// Only the text true, in any letter case, gives true; an empty file or an IOException
		// gives false.
		return text.length() > 0 ? Boolean.parseBoolean(text) : false;
	}
	
	private static GoogleApiClient getGoogleApiClient() {
		return GooglePlus.getGoogleAPIClient();
	}

	//파라미터를 클립보드에 복사
	public static void copyToClipboard(String str){
		
		// Uses Unity's current activity rather than the static field and posts the copy to its UI
		// thread, so the copy happens after this method returns.
		Activity mainActivity = UnityPlayer.currentActivity;
		mainActivity.runOnUiThread(new ClipboardCopier(str));
	}
	
	/**
	 * True only when a client exists and reports itself connected. Every Play Games call in this
	 * class checks this first and silently does nothing otherwise.
	 */
	private static Boolean isGoogleConnected(){
		if(getGoogleApiClient() != null)
		if(getGoogleApiClient().isConnected())
			return true;
		
		return false;
	}
	
    public static void facebookEventLog(String eventName, float valueToSum, String jsonParameters){

        Bundle parameters = null;
        // jsonParameters is a JSON object string. Null or empty text logs the event with no
        // parameters.
        if(jsonParameters != null && !jsonParameters.isEmpty())
        	parameters = jsonToBundle(jsonParameters);
        
        if(facebookLogger == null)
        	facebookLogger = AppEventsLogger.newLogger(context);
    
        facebookLogger.logEvent(eventName, valueToSum, parameters);
    }
    
    public static void facebookPurchaseLog(float purchaseAmount, String currencyCode, String jsonParameters){

    	Bundle parameters = null;
        if(jsonParameters != null && !jsonParameters.isEmpty()){
        	parameters = jsonToBundle(jsonParameters);
        }

        if(facebookLogger == null)
        	facebookLogger = AppEventsLogger.newLogger(context);
        
        // Currency.getInstance needs an ISO 4217 code such as USD and throws
        // IllegalArgumentException for an unknown one.
        facebookLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode), parameters);
        
    }
    
	//Json 형태의 String을 Android Log Param Type으로 캐스팅
    private static Bundle jsonToBundle(String jsonStr){
    	
    	
    	// Every value is read with getString, so numbers and booleans arrive as strings; for
    	// example, {"level":3} yields key level with value "3". Malformed JSON prints the stack
    	// trace and yields an empty Bundle, so the event is still logged, just without parameters.
    	Bundle bundle = new Bundle();
    	
    	try {
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> jsonKeys = json.keys();
			
			while (jsonKeys.hasNext()){
				String key = jsonKeys.next();
				String value = json.getString(key);
				bundle.putString(key, value);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request codes 100, 101 and 102 are the ones used by ShowAchievement, ShowLeaderBoard and
		// ShowQuests. A result code of 10001 from any of those screens makes Unity drop its Google
		// Plus connection, and the superclass still receives every result.
		if((requestCode == 101 || requestCode == 100 || requestCode == 102)  && resultCode == 10001){
			UnityPlayer.UnitySendMessage("SDK_MANAGER", "DisconnectGooglePlus", "");
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    //Get ANDROID_ID;
    public static String getAndroidID(){
 
        // Returns null until onCreate has stored the context.
        if(context == null)
        return null;
 
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
 
    //Get Current Language;
    public static String getLanguage(){
        String lang = Locale.getDefault().getLanguage();
 
        // Chinese is split by full locale: exactly zh_CN becomes zh-hans, and any other zh locale,
        // such as zh_TW, becomes zh-hant. Other languages return the bare code, such as en.
        if (lang.equals("zh")){
            if (Locale.getDefault().toString().equals("zh_CN")){
            	lang = "zh-hans";
 
            }else{
            	lang =  "zh-hant";
            }
        }    
        
        return lang;
        	
    }

	@Override
	public void onQuestCompleted(Quest quest) {
		try{
			if(isGoogleConnected()){
				// Claims the milestone the quest is currently on, then tells Unity that the quest
				// was completed.
				Games.Quests.claim(getGoogleApiClient(), quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
				UnityPlayer.UnitySendMessage("SDK_MANAGER", "ReceiveQuestCompleted", "");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	//퀘스트 창 호출
	public static void ShowQuests(){
		try {
			if(isGoogleConnected()){
				Intent questIntent = Games.Quests.getQuestsIntent(getGoogleApiClient(), Quests.SELECT_ALL_QUESTS);
				// Request code 102 is what onActivityResult matches for this screen.
				activity.startActivityForResult(questIntent, 102);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Get Current Device TimeZone
	public static String getTimeZone(){
		
		Calendar calendar = Calendar.getInstance();
		Date deviceDate = calendar.getTime();
		String format = "Z";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
		String dateString = simpleDateFormat.format(deviceDate);
		// The Z pattern gives a sign and four digits, such as +0900 or -0530; splitting after the
		// third character inserts a colon, giving +09:00 or -05:30.
		return dateString.substring(0,3) + ":" + dateString.substring(3);
	}
    
	public static boolean GetUseSecurity() {
		useSecurity = false;
		return false;
	}


	//Push Notification
	public static String GetRegistrationID(){
		return GCMRegistrar.getRegistrationId(context);
	}
	
	//업적창 호출
	public static void ShowAchievement(){
		try {
			if(isGoogleConnected()){
				Intent i =  Games.Achievements.getAchievementsIntent(getGoogleApiClient());
				// Request code 100 is what onActivityResult matches for this screen.
				activity.startActivityForResult(i, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//리더보드창 호출
	public static void ShowLeaderBoard(){
		try {
			if(isGoogleConnected()){
				Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(getGoogleApiClient());				
				// Request code 101 is what onActivityResult matches for this screen.
				activity.startActivityForResult(intent, 101);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//업적 증가
	public static void ReportAchievementIncrease(String achievementId, int numSteps){
		try {
			if(isGoogleConnected())
				Games.Achievements.increment(getGoogleApiClient(), achievementId, numSteps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//업적 수행 / 달성
	public static void ReportAchievementUnlock(String achievementId){
		try {
			if(isGoogleConnected()){
				Games.Achievements.unlock(getGoogleApiClient(), achievementId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//리더보드 스코어 등록
	public static void ReportLeaderBoard(String leaderboardId, int score){
		try {
			if(isGoogleConnected()){
				Games.Leaderboards.submitScore(getGoogleApiClient(), leaderboardId, score);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//보안 모듈을 호출
	public static String runSecureModule(String _fileIndex){
		String _certValue = null;
		// The module runs for the given file index first. Its certificate value is then requested,
		// keyed by the first 16 characters of the superclass game token, and a token shorter than
		// 16 characters throws StringIndexOutOfBoundsException to the caller.
		NmssSa.getInstObj().run(_fileIndex);
		String _gt = nm_session_getGameToken().substring(0, 16);
		_certValue = NmssSa.getInstObj().getCertValue(_gt);
		return _certValue;
	}
	
	//Get the current app version.
	public static String GetBuildVersion(){
		return getCurrentAppVersion();
	}
	
	//Get the package code path.
	public static String GetDataDirPath(){
		// getPackageCodePath gives the path of this app's installed package file.
		return context.getPackageCodePath();
	}
	
	//Get the file directory path.
	public static String GetFileDirPath(){
		return context.getFilesDir().getPath();
	}

	//Get the cache directory path.
	public static String GetCacheDirPath(){
		return context.getCacheDir().getPath();
	}
	
	//Get whether current app version is latest version.
	public static boolean hasNewApp() {
		// Makes a blocking network request through getLatestAppVersion; a null store version gives
		// false.
		String savedLatestVersion = getLatestAppVersion();

		if (savedLatestVersion == null)
			return false;

		String currentVersion = getCurrentAppVersion();

		return currentVersion.equals(savedLatestVersion);
	}
	
	//Get total memory size of device.
	public static long getTotalMemorySize() { 
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo(); 
		activityManager.getMemoryInfo(mem); 
		// totalMem is measured in bytes.
		return mem.totalMem;
	}

	//Get available storage size of data directory as KB.
	public static long getAvailableStorageSize() {
		long available = 0;
		
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			// From KitKat the long-returning getters are used. Older devices use the int getters,
			// whose results are stored as longs, so the byte product is computed in long
			// arithmetic.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				long rawAvailable = stat.getAvailableBlocksLong();
				long rawSize = stat.getBlockSizeLong();
				available = rawAvailable * rawSize;
			} else {
				long rawAvailable = stat.getAvailableBlocks();
				long rawSize = stat.getBlockSize();
				available = rawAvailable * rawSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Bytes are turned into KB by integer division; for example, 1000 free blocks of 4096
		// bytes give 4,096,000 bytes, or 4000 KB. A failure leaves available at 0, so 0 is
		// returned.
		return available / 1024;
	}

	//Get current app's version.
	public static String getCurrentAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return  packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Fallback used when the package manager cannot find this app's own package.
		return "1.0";
	}

	//Get last version of market.
	public static String getLatestAppVersion() {
		String newVersion = null;
		HttpURLConnection conn = null;
		
		try {
			String strMarketURL = "https://play.google.com/store/apps/details?id=com.zalvovan.epic";

			URL marketURL = new URL(strMarketURL);

			conn = (HttpURLConnection) marketURL.openConnection();
			if (conn == null)
				return null;
			// The connect timeout is 1000 ms, and caches are turned off so each call fetches the
			// page again.
			conn.setConnectTimeout(1000);
			conn.setUseCaches(false);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String s;
				while ((s = br.readLine()) != null) {
					sb.append(s + '\n');
				}
				br.close();

				// The value is taken from 2 characters after "softwareVersion" up to the next
				// "</div>", with spaces removed. If the page lacks either, null is returned.
				int markerIndex = sb.indexOf("softwareVersion");
				if (markerIndex < 0)
					return null;
				// For example, with the marker at index 500, reading starts at 517, skipping the
				// 15 marker characters and the 2 characters after them.
				int beginIndex = markerIndex + "softwareVersion".length() + 2;
				int endIndex = sb.indexOf("</div>", beginIndex);
				newVersion = sb.substring(beginIndex, endIndex);
				newVersion = newVersion.replace(" ", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is released on every path, including the early returns and
			// exceptions.
			if (conn != null)
				conn.disconnect();
		}
		
		return newVersion;
	}
	
	public static void onShowToast(String msg){
		// Posted to the UI thread of Unity's current activity, where the toast is created and
		// shown.
		UnityPlayer.currentActivity.runOnUiThread(new ToastShower(msg));
	}
	
	public static void SendRegistrationID(String regID){
		UnityPlayer.UnitySendMessage("SDK_MANAGER", "GetRegistrationID_callback", regID);
	}

	/**
	 * MyReceiver calls this with true only when the active network is Wi-Fi, and the flag is sent
	 * as the text true or false.
	 */
	public static void SendNetworkChange(boolean isWiFi){
		try {
			UnityPlayer.UnitySendMessage("SDK_MANAGER", "ReceiveNetworkChange", String.valueOf(isWiFi));
		} catch (UnsatisfiedLinkError e) {
			// ignored while the Unity player library is not loaded
		}
	}

	//For Get IPAddress IPv4 : 1, IPv6 : 2
	public static void getLocalIpAddress(int nType) {
		// Walks every interface and address, skips loopback, and reports only the first address of
		// the requested family. Any other nType, no address of that family, or a SocketException
		// sends nothing.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						switch (nType) {
						case 1:
							if(inetAddress instanceof Inet4Address) {
								UnityPlayer.UnitySendMessage("SDK_MANAGER", "MyIp4Address_callback", inetAddress.getHostAddress());
								return;
							}
							break;
						case 2:
							if(inetAddress instanceof Inet6Address) {
								UnityPlayer.UnitySendMessage("SDK_MANAGER", "MyIp6Address_callback", inetAddress.getHostAddress());
								return;
							}
							break;
						default:
							break;
	
						}
					}
				}
			}
		} catch (SocketException ex) {
		}
	}
	
	/**
	 * The result reaches Unity through MyIp4Address_callback, not through a return value.
	 */
	public static void setPhoneInfo() {
		// current IP address
		getLocalIpAddress(1);
	}
	
	public static void ReportGoogleEvent(String EventName, int increment) {
		try {
			if (isGoogleConnected()) {
				// EventName is passed as the Play Games event ID, and increment is added to that
				// event's count.
				Games.Events.increment(getGoogleApiClient(), EventName, increment);
			}
		} catch (Exception e) {
		 e.printStackTrace();
		}

	}

    // Permission Request start
    public static void requestPermission(int _type, String _toastMsg) {
    	String _permission = null;
		int requestCode = 0;
		
    	
    	// Only a _type equal to GET_ACCOUNT_PERMISSION's ordinal (1) asks for GET_ACCOUNTS, with
    	// code 200. Every other value, including 0, asks for READ_EXTERNAL_STORAGE, with code 201.
    	if (_type == PermissionType.GET_ACCOUNT_PERMISSION.ordinal()) {
			_permission = android.Manifest.permission.GET_ACCOUNTS;
			requestCode = 200;
		}
    	else {
    		_permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
			requestCode = 201;
		}
    		
		int permissionCheck = context.getPackageManager().checkPermission(_permission, context.getPackageName());

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// The toast is shown only when the system says a rationale is due, and the request is
			// made either way.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, _permission)) {
				onShowToast(_toastMsg);
			}
			
			ActivityCompat.requestPermissions(activity, new String[]{_permission}, requestCode);
		}
		else {
			// When the permission is already granted, the caller's _type is sent back at once
			// instead of waiting for onRequestPermissionsResult.
			UnityPlayer.UnitySendMessage("SDK_MANAGER", "RequestPermission_callback", String.valueOf(_type));
		}
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	int _res = 0;
    	
    	// Maps request codes 200 and 201 from requestPermission to PermissionType ordinals:
    	// granted gives 1 or 3, and denied or cancelled (empty grantResults) gives 2 or 4. Any
    	// other code leaves _res at 0, NONE, and nothing is sent.
    	switch (requestCode) {
    	case 200:
    		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			_res = PermissionType.GET_ACCOUNT_PERMISSION.ordinal();
    		else
    			_res = PermissionType.GET_ACCOUNT_PERMISSION_DENIED.ordinal();
			break;
    	case 201:
    		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			_res = PermissionType.READ_EXTERNAL_STORAGE_PERMISSION.ordinal();
    		else
    			_res = PermissionType.READ_EXTERNAL_STORAGE_PERMISSION_DENIED.ordinal();
			break;
		}
    	
    	
    	if (_res != 0)
    		UnityPlayer.UnitySendMessage("SDK_MANAGER", "RequestPermission_callback", String.valueOf(_res));
    }
    // Permission Request end
}
