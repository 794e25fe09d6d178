/*
 * Static helpers used across a push-messaging client: they build intents and broadcasts for
 * incoming messages, describe the device and network for outgoing requests, check the app's
 * manifest and permissions, hold a shared wake lock, and derive a persistent device identifier.
 * Every text constant comes from the `strings` table, which the static initializer fills once at
 * class load by running each literal through xorToChars and then xorDecrypt. Other members refer
 * to these constants only by index, so the order of that table must stay fixed. The device id path
 * runs getStoredDeviceId → getDeviceId → getMacAddressId/getOrCreateUuid, and it caches results in
 * preferences and in a file on external storage. checkPushSetup is the one entry that may call
 * registerPushReceivers, and unregisterPushReceiver undoes that registration later.
 */
package cn.jpush.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.AppConfig;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.InstrumentedListActivity;
import cn.jpush.android.message.PushMessage;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.MetaDataReader;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.service.WakeLockManager;
import cn.jpush.android.ui.PushActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final class with only static members and shared static state, so callers from any component see
 * the same receiver, lists and constant table.
 */
public final class PushUtils
{
  /**
   * Constant table indexed by position; every method reads its keys, actions and messages from
   * here, so inserting or removing an entry shifts every later index.
   */
  private static final String[] strings;
  /**
   * Prefixes and values that isValidDeviceId rejects; addExcludedName can extend it at runtime.
   */
  private static List<String> excludedNames;
  private static final ArrayList<String> optionalServices;
  /**
   * Fixed at class load from the external storage root plus a suffix; getOrCreateUuid reads and
   * writes the id file here.
   */
  private static final String deviceIdFilePath;
  /**
   * Names checked with hasPermission in checkPushSetup; any missing one fails the check.
   */
  private static final ArrayList<String> requiredServices;
  /**
   * Names checked with hasPermission in checkPushSetup; a missing one only logs a warning.
   */
  private static final ArrayList<String> requiredReceivers;
  /**
   * Single receiver instance created lazily by registerPushReceivers and unregistered by
   * unregisterPushReceiver.
   */
  private static PushReceiver pushReceiver;

  // All constants are stored obfuscated and decoded once when the class is loaded
  static
  {
    strings = new String[] {
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")),
      xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars("")), xorDecrypt(xorToChars(""))
    };
    excludedNames = new ArrayList<String>();
    excludedNames.add(xorDecrypt(xorToChars("")));
    excludedNames.add(xorDecrypt(xorToChars("")));
    excludedNames.add(xorDecrypt(xorToChars("")));
    excludedNames.add(xorDecrypt(xorToChars("")));
    // Evaluated once, so a storage mount that changes after class load does not change this path.
    deviceIdFilePath = Environment.getExternalStorageDirectory().getPath() + xorDecrypt(xorToChars(""));
    requiredServices = new ArrayList<String>();
    requiredReceivers = new ArrayList<String>();
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredReceivers.add(xorDecrypt(xorToChars("")));
    // The optional list is filled last; a missing name from it only logs a warning, with an extra
    // suffix.
    optionalServices = new ArrayList<String>();
    optionalServices.add(xorDecrypt(xorToChars("")));
    optionalServices.add(xorDecrypt(xorToChars("")));
    optionalServices.add(xorDecrypt(xorToChars("")));
    optionalServices.add(xorDecrypt(xorToChars("")));
  }

  /**
   * Masks off sign extension so a byte of -1 becomes 255 instead of -1.
   */
  public static int toUnsignedInt(byte value)
  {
    return value & 0xFF;
  }

  /**
   * Multiplies by the display density and truncates toward zero, e.g. 10.5 dip at density 1.5
   * gives 15.75 and returns 15.
   */
  public static int dipToPx(Context context, float dip)
  {
    float density = context.getResources().getDisplayMetrics().density;
    return (int)(dip * density);
  }

  /**
   * Reads a header of at least six bytes: two big-endian bytes, one byte, the flag byte, then two
   * more big-endian bytes; shorter or null input returns -1.
   */
  public static int parsePacketFlag(byte[] packet)
  {
    if ((packet == null) || (packet.length < 6))
      return -1;
    int firstWord = 0;
    // Big-endian fold: for bytes 0x01,0x02 the word is (1 << 8) + 2 = 258.
    for (int k = 0; k < 2; k++)
      firstWord = (firstWord << 8) + (packet[k] & 0xFF);
    int thirdByte = packet[2] & 0xFF;
    // Only this byte is returned, e.g. {0x01,0x02,0x03,0x04,0x00,0x10} gives 4 while the words
    // parse to 258 and 16 for logging.
    int flag = packet[3] & 0xFF;
    int lastWord = 0;
    for (int k = 0; k < 2; k++)
      lastWord = (lastWord << 8) + (packet[k + 4] & 0xFF);
    new StringBuilder(strings[38]).append(firstWord).append(strings[35]).append(thirdByte).append(strings[37]).append(flag).append(strings[36]).append(lastWord).toString();
    PushLogger.debug();
    return flag;
  }

  /**
   * The intent targets only receivers or activities that carry the caller's package as a category,
   * and it carries the message plus the boolean flag as extras.
   */
  public static Intent createPushIntent(Context context, PushMessage message, boolean extraFlag)
  {
    Intent intent = new Intent();
    intent.putExtra(strings[47], extraFlag);
    intent.putExtra(strings[46], message);
    intent.setAction(strings[45]);
    intent.addCategory(context.getPackageName());
    // Needed because the intent may be started from a non-activity context, where the platform
    // requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * Joins OS release and SDK level, model, a meta-data value, device, channel, the caller's extra,
   * an install-location digit and screen size, with strings[88] placed after each field except the
   * last.
   */
  public static String getUserAgent(Context context, String extra)
  {
    String osVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
    String model = Build.MODEL;
    String metaData = MetaDataReader.read(context, strings[22], strings[17]);
    String device = Build.DEVICE;
    // A single space stands in for a missing channel so the field count between separators stays
    // the same.
    String channel = StringUtils.isEmpty(AppConfig.channel) ? " " : AppConfig.channel;
    StringBuilder builder = new StringBuilder().append(osVersion).append(strings[88]).append(model).append(strings[88])
      .append(metaData).append(strings[88]).append(device).append(strings[88]).append(channel).append(strings[88])
      .append(extra).append(strings[88]);
    String sourceDir = context.getApplicationInfo().sourceDir;
    // Install-location digit: 1 when the APK path starts with strings[87], otherwise 0; a path
    // matching neither strings[87] nor strings[86] is also logged.
    int i = 0;
    if (StringUtils.isEmpty(sourceDir))
    {
      PushLogger.error();
    }
    else
    {
      new StringBuilder(strings[85]).append(sourceDir).toString();
      PushLogger.verbose();
      if (sourceDir.startsWith(strings[87]))
        i = 1;
      else if (!sourceDir.startsWith(strings[86]))
        PushLogger.debug();
    }
    builder.append(i).append(strings[88]);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Falls back to strings[84] when no display metrics are available, so the last field is never
    // absent.
    return builder.append(metrics == null ? strings[84]
      : metrics.widthPixels + "" + metrics.heightPixels).toString();
  }

  /**
   * Broadcasts the message fields to receivers holding the permission built from strings[59] and
   * the icon url, then reports action code 1018 for the message id.
   */
  public static void sendMessageBroadcast(Context context, PushMessage message)
  {
    try
    {
      Intent intent = new Intent(strings[58]);
      intent.putExtra(strings[56], message.target);
      intent.putExtra(strings[63], message.key);
      intent.putExtra(strings[60], message.title);
      intent.putExtra(strings[57], message.content);
      intent.putExtra(strings[62], message.extraData);
      // The tag extra is added only when the message reports it is locally ready; receivers must
      // handle it being absent.
      if (message.isLocalReady())
        intent.putExtra(strings[61], message.tag);
      intent.addCategory(message.iconUrl);
      context.sendBroadcast(intent, String.format(strings[59], message.iconUrl));
      new StringBuilder(strings[55]).append(String.format(strings[59], message.iconUrl)).toString();
      PushLogger.debug();
      // Runs only after sendBroadcast returns, so any exception while building or sending skips
      // the report; the catch only logs.
      ServiceInterface.reportAction(message.messageId, 1018, context);
    }
    catch (Exception e)
    {
      e.getMessage();
      PushLogger.error();
    }
  }

  /**
   * Appends to the shared list without checks; duplicates are allowed and only widen what
   * isValidDeviceId rejects.
   */
  public static void addExcludedName(String name)
  {
    excludedNames.add(name);
  }

  public static boolean isExternalStorageUsable()
  {
    // Storage counts as usable only when its state equals strings[14] exactly.
    boolean usable = Environment.getExternalStorageState().equals(strings[14]);
    if (!usable)
      PushLogger.verbose();
    return usable;
  }

  public static boolean isNetworkConnected(Context context)
  {
    // No active network gives null, which counts as not connected.
    NetworkInfo info = ((ConnectivityManager)context.getSystemService(strings[2])).getActiveNetworkInfo();
    return (info != null) && (info.isConnected());
  }

  /**
   * Tries the package's launch intent first and falls back to an explicit component with category
   * strings[9]; returns true only when startActivity did not throw.
   */
  public static boolean startTargetActivity(Context context, String packageName, String className)
  {
    // A null context is a caller error and throws, while an empty package name only logs and
    // returns false.
    if (context == null)
      throw new IllegalArgumentException(strings[8]);
    if (TextUtils.isEmpty(packageName))
    {
      new StringBuilder(strings[7]).append(packageName).toString();
      PushLogger.warn();
      return false;
    }
    Intent intent = getLaunchIntent(context, packageName);
    try
    {
      if (intent == null)
      {
        // Without a launch intent and without a class name there is nothing to start.
        if (TextUtils.isEmpty(className))
        {
          PushLogger.verbose();
          return false;
        }
        intent = new Intent();
        intent.setClassName(packageName, className);
        intent.addCategory(strings[9]);
      }
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return true;
    }
    catch (Exception e)
    {
      PushLogger.warn();
      return false;
    }
  }

  /**
   * True when at least one receiver for the action also matches the caller's package category; the
   * boolean parameter is not read.
   */
  public static boolean hasBroadcastReceiver(Context context, String action, boolean unused)
  {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent(action);
    intent.addCategory(context.getPackageName());
    return !packageManager.queryBroadcastReceivers(intent, 0).isEmpty();
  }

  /**
   * Same device fields as getUserAgent, plus network type and the given url, as a JSON object.
   */
  public static String buildDeviceInfoJson(Context context, String url)
  {
    String osVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
    String model = Build.MODEL;
    String metaData = MetaDataReader.read(context, strings[22], strings[17]);
    String device = Build.DEVICE;
    String channel = StringUtils.isEmpty(AppConfig.channel) ? " " : AppConfig.channel;
    String networkType = getNetworkTypeName(context);
    JSONObject json = new JSONObject();
    try
    {
      json.put(strings[20], osVersion);
      json.put(strings[18], model);
      json.put(strings[17], metaData);
      json.put(strings[16], device);
      json.put(strings[21], channel);
      json.put(strings[19], networkType);
      json.put(strings[15], url);
    }
    catch (JSONException e)
    {
    }
    return json.toString();
  }

  /**
   * Digests the text with the algorithm named by strings[89] and returns the digest as lowercase
   * hex; any failure is logged and an empty string is returned.
   */
  private static String hashHex(String text)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance(strings[89]);
      char[] chars = text.toCharArray();
      byte[] bytes = new byte[chars.length];
      // Each char is cast to a byte, keeping only its low 8 bits, so chars above 0xFF lose their
      // high bits before hashing.
      for (int i = 0; i < chars.length; i++)
        bytes[i] = (byte)chars[i];
      byte[] digest = md.digest(bytes);
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < digest.length; i++)
      {
        int k = digest[i] & 0xFF;
        if (k < 16)
          hex.append("");
        hex.append(Integer.toHexString(k));
      }
      return hex.toString();
    }
    catch (Exception e)
    {
      PushLogger.verbose();
      return "";
    }
  }

  /**
   * Delegates to PushPrefs.nextSequence; the value comes from there.
   */
  public static short getStoredShort(Context context)
  {
    return PushPrefs.nextSequence(context);
  }

  /**
   * Releases the lock held by WakeLockManager, if any; the isHeld check avoids the runtime error
   * that releasing an unheld reference-counted lock raises.
   */
  public static void releaseWakeLock()
  {
    PowerManager.WakeLock wakeLock = WakeLockManager.getInstance().getWakeLock();
    if (wakeLock != null)
    {
      if (wakeLock.isHeld())
        wakeLock.release();
      PushLogger.verbose();
    }
  }

  /**
   * Limits the query to the caller's package and matches the receiver's exact class name, so a
   * subclass or another package never counts.
   */
  private static boolean isReceiverRegistered(Context context, String className, String action)
  {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent(action);
    intent.setPackage(context.getPackageName());
    boolean registered = false;
    for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(intent, 0))
    {
      ActivityInfo activityInfo = resolveInfo.activityInfo;
      if ((activityInfo != null) && (activityInfo.name.equals(className)))
      {
        registered = true;
        break;
      }
    }
    return registered;
  }

  /**
   * No package is set on the intent, so a service in any installed app that handles the action
   * makes this true; the boolean parameter is not read.
   */
  private static boolean hasServiceForAction(Context context, String action, boolean unused)
  {
    return !context.getPackageManager().queryIntentServices(new Intent(action), 0).isEmpty();
  }

  /**
   * Returns the type name followed by the subtype when one exists, or strings[28] when there is no
   * active network or no type name.
   */
  public static String getNetworkTypeName(Context context)
  {
    NetworkInfo info = ((ConnectivityManager)context.getSystemService(strings[2])).getActiveNetworkInfo();
    if (info == null)
      return strings[28];
    String typeName = info.getTypeName();
    String subtypeName = info.getSubtypeName();
    if (typeName == null)
      return strings[28];
    return subtypeName != null ? typeName + "" + subtypeName : typeName;
  }

  /**
   * Checks that the permission is granted to this package, unlike isPermissionDeclared, which
   * checks only that the permission is defined.
   */
  public static boolean hasPermission(Context context, String permission)
  {
    if ((context == null) || (TextUtils.isEmpty(permission)))
      throw new IllegalArgumentException(strings[6]);
    return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Rejects empty ids, ids shorter than 10 chars, and ids equal to or starting with any excluded
   * name; a 9-char id fails before the list is read.
   */
  private static boolean isValidDeviceId(String id)
  {
    if (StringUtils.isEmpty(id))
      return false;
    if (id.length() < 10)
      return false;
    for (int i = 0; i < excludedNames.size(); i++)
    {
      if (id.equals(excludedNames.get(i)))
        return false;
      if (id.startsWith(excludedNames.get(i)))
        return false;
    }
    return true;
  }

  /**
   * Unlike getNetworkTypeName, this returns an empty string when offline and omits the subtype.
   */
  public static String getNetworkTypeUpper(Context context)
  {
    NetworkInfo info = ((ConnectivityManager)context.getSystemService(strings[2])).getActiveNetworkInfo();
    if (info == null)
      return "";
    return info.getTypeName().toUpperCase(Locale.getDefault());
  }

  /**
   * Looks only at the manifest entry for the class in this package; a receiver registered at
   * runtime is not found here.
   */
  public static boolean isReceiverDeclared(Context context, String className)
  {
    PackageManager packageManager = context.getPackageManager();
    ComponentName component = new ComponentName(context.getPackageName(), className);
    try
    {
      packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }
  }

  /**
   * Resolves the activity in this package that handles action strings[64] with category strings[9]
   * and starts it in a new task; returns silently when none resolves.
   */
  public static void launchOwnActivity(Context context)
  {
    Intent intent = new Intent(strings[64]);
    String packageName = context.getPackageName();
    intent.setPackage(packageName);
    if (!StringUtils.isEmpty(null))
      intent.putExtra(strings[62], (String)null);
    intent.addCategory(strings[9]);
    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
    if (resolveInfo == null)
      return;
    new StringBuilder(strings[65]).append(resolveInfo.activityInfo.name).toString();
    PushLogger.debug();
    // Setting the class explicitly pins the intent to the resolved activity, so a later chooser
    // cannot appear.
    intent.setClassName(packageName, resolveInfo.activityInfo.name);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Opens the file with action strings[44] and MIME type strings[43]; the path is not checked for
   * existence before the activity starts.
   */
  public static void startFileActivity(Context context, String path)
  {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(strings[44]);
    intent.setDataAndType(Uri.fromFile(new File(path)), strings[43]);
    context.startActivity(intent);
  }

  /**
   * Reads the interactive state from the PowerManager service named by strings[0].
   */
  public static boolean isScreenOn(Context context)
  {
    return ((PowerManager)context.getSystemService(strings[0])).isScreenOn();
  }

  /**
   * Installed means getApplicationInfo finds the package; NameNotFoundException maps to false.
   */
  public static boolean isPackageInstalled(Context context, String packageName)
  {
    try
    {
      context.getPackageManager().getApplicationInfo(packageName, 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }
  }

  /**
   * Registering a null receiver returns the current sticky broadcast for the filter without
   * subscribing to later ones.
   */
  public static int readStickyValue(Context context)
  {
    Intent intent = context.registerReceiver(null, new IntentFilter(strings[4]));
    int i = intent.getIntExtra(strings[5], -1);
    // The strings[3] extra is returned only when the strings[5] extra is 2 or 5; any other value,
    // including a missing one (-1), returns -1.
    if ((i != 2) && (i != 5))
      return -1;
    return intent.getIntExtra(strings[3], -1);
  }

  /**
   * Checks whether the permission is defined on the device, not whether it is granted; null
   * context or empty name throws.
   */
  private static boolean isPermissionDeclared(Context context, String permission)
  {
    if ((context == null) || (TextUtils.isEmpty(permission)))
      throw new IllegalArgumentException(strings[6]);
    PackageManager packageManager = context.getPackageManager();
    try
    {
      packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }
  }

  /**
   * Trusts the cached id only if it still passes isValidDeviceId, so adding an excluded name later
   * forces a new id to be derived and stored on the next call.
   */
  public static String getStoredDeviceId(Context context)
  {
    String storedId = PushPrefs.readString(context, strings[54], "");
    if ((!StringUtils.isEmpty(storedId)) && (isValidDeviceId(storedId)))
      return storedId;
    String deviceId = getDeviceId(context);
    PushPrefs.writeString(context, strings[54], deviceId);
    return deviceId;
  }

  /**
   * Manifest lookup of a service class in this package; absent declarations return false.
   */
  private static boolean isServiceDeclared(Context context, String className)
  {
    PackageManager packageManager = context.getPackageManager();
    ComponentName component = new ComponentName(context.getPackageName(), className);
    try
    {
      packageManager.getServiceInfo(component, PackageManager.GET_META_DATA);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }
  }

  /**
   * Creates a new partial wake lock on each call and hands it to WakeLockManager, replacing any
   * earlier instance there before acquiring it.
   */
  public static void acquireWakeLock(Context context)
  {
    // ON_AFTER_RELEASE with PARTIAL_WAKE_LOCK keeps the CPU running without forcing the screen on.
    PowerManager.WakeLock wakeLock = ((PowerManager)context.getSystemService(strings[0])).newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, strings[1]);
    WakeLockManager.getInstance().setWakeLock(wakeLock);
    if (!WakeLockManager.getInstance().getWakeLock().isHeld())
      WakeLockManager.getInstance().getWakeLock().acquire();
    PushLogger.verbose();
  }

  /**
   * Manifest lookup of an activity class in this package; absent declarations return false.
   */
  private static boolean isActivityDeclared(Context context, String className)
  {
    PackageManager packageManager = context.getPackageManager();
    ComponentName component = new ComponentName(context.getPackageName(), className);
    try
    {
      packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }
  }

  /**
   * Returns null when the package is not installed; getLaunchIntentForPackage itself can also
   * return null when the package has no launcher entry.
   */
  private static Intent getLaunchIntent(Context context, String packageName)
  {
    try
    {
      PackageManager packageManager = context.getPackageManager();
      if (packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS) != null)
        return packageManager.getLaunchIntentForPackage(packageName);
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return null;
  }

  /**
   * Returns false when the strings[51] preference is empty, true when no push time is stored, and
   * otherwise true only when today is listed and the current hour falls within the stored range.
   */
  public static boolean isInPushTime(Context context)
  {
    try
    {
      if (PushPrefs.readString(context, strings[51], "").equals(""))
      {
        PushLogger.debug();
        return false;
      }
      String pushTime = PushPrefs.readString(context, strings[50], "");
      if (StringUtils.isEmpty(pushTime))
      {
        PushLogger.debug();
        return true;
      }
      new StringBuilder(strings[52]).append(pushTime).toString();
      PushLogger.debug();
      // The stored value is read as two parts: the first is a run of day digits, the second an
      // hour range split by strings[53].
      String[] parts = pushTime.split("");
      String days = parts[0];
      String hours = parts[1];
      char[] dayChars = days.toCharArray();
      String[] hourRange = hours.split(strings[53]);
      Calendar calendar = Calendar.getInstance();
      int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
      int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
      // Each character is a day index; the window applies to the listed days only
      for (char day : dayChars)
      {
        // Calendar numbers Sunday as 1, so digit d matches day d+1: '0' means Sunday and '6' means
        // Saturday.
        if (dayOfWeek == Integer.valueOf(String.valueOf(day)).intValue() + 1)
        {
          int startHour = Integer.valueOf(hourRange[0]);
          int endHour = Integer.valueOf(hourRange[1]);
          // Both ends are inclusive on whole hours, e.g. range 8 to 22 accepts 22:59 but rejects
          // 23:00.
          if ((hourOfDay >= startHour) && (hourOfDay <= endHour))
            return true;
        }
      }
      return false;
    }
    catch (Exception e)
    {
      // Any parse or index error yields true, so a malformed schedule never blocks delivery.
      return true;
    }
  }

  /**
   * Reads a JSON period of start and end hour and minute; a missing field defaults to -1, and any
   * out-of-range value yields false.
   */
  public static boolean isInQuietTime(Context context)
  {
    String quietTime = PushPrefs.readString(context, strings[27], "");
    if (TextUtils.isEmpty(quietTime))
      return false;
    try
    {
      JSONObject json = new JSONObject(quietTime);
      int startHour = json.optInt(strings[25], -1);
      int startMinute = json.optInt(strings[24], -1);
      int endHour = json.optInt(strings[26], -1);
      int endMinute = json.optInt(strings[23], -1);
      if ((startHour >= 0) && (startMinute >= 0) && (endHour >= 0) && (endMinute >= 0) && (startMinute <= 59)
        && (endMinute <= 59) && (endHour <= 23))
      {
        if (startHour > 23)
          return false;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Same-day period, e.g. 09:30–18:00: 09:29 is outside, 09:30 and 18:00 are inside, 18:01
        // is outside.
        if (startHour < endHour)
          return ((hour > startHour) && (hour < endHour)) || ((hour == startHour) && (minute >= startMinute))
            || ((hour == endHour) && (minute <= endMinute));
        // Single-hour period, e.g. 12:10–12:40, holds only while the hour matches and the minute
        // lies between both ends.
        if (startHour == endHour)
          return (hour == startHour) && (minute >= startMinute) && (minute <= endMinute);
        // The period spans midnight
        if ((startHour > endHour) && (((hour > startHour) && (hour <= 23)) || ((hour >= 0) && (hour < endHour))
          || ((hour == startHour) && (minute >= startMinute)) || ((hour == endHour) && (minute <= endMinute))))
          return true;
      }
    }
    catch (JSONException e)
    {
    }
    return false;
  }

  /**
   * Logs each setup problem it finds and returns true only when the manifest checks pass and an
   * app key is configured; the activity check never changes the result.
   */
  public static boolean checkPushSetup(Context context)
  {
    PushLogger.verbose(strings[76], strings[69]);
    boolean componentsOk = false;
    // Any break leaves componentsOk false; reaching the end of the block sets it true.
    check:
    {
      if (!isServiceDeclared(context, PushService.class.getCanonicalName()))
      {
        PushLogger.error(strings[76], new StringBuilder(strings[81]).append(PushService.class.getCanonicalName()).toString());
        break check;
      }
      if (!hasServiceForAction(context, strings[68], false))
      {
        PushLogger.error(strings[76], strings[74]);
        break check;
      }
      if (!hasServiceForAction(context, strings[78], false))
      {
        PushLogger.error(strings[76], strings[73]);
        break check;
      }
      isServiceDeclared(context, DownloadService.class.getCanonicalName());
      // When the receiver is missing from the manifest, the else branch registers it at runtime,
      // and the components still count as valid.
      if (isReceiverDeclared(context, PushReceiver.class.getCanonicalName()))
      {
        // A receiver registered for strings[79] only produces a warning; it does not fail the
        // check.
        if (isReceiverRegistered(context, PushReceiver.class.getCanonicalName(), strings[79]))
          PushLogger.warn(strings[76], strings[66]);
        if (!hasBroadcastReceiver(context, strings[31], true))
        {
          PushLogger.error(strings[76], strings[83]);
          break check;
        }
        if (!isReceiverDeclared(context, AlarmReceiver.class.getCanonicalName()))
        {
          PushLogger.error(strings[76], new StringBuilder(strings[82]).append(AlarmReceiver.class.getCanonicalName()).toString());
          break check;
        }
        isActivityDeclared(context, PushActivity.class.getCanonicalName());
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(strings[45]);
        intent.addCategory(context.getPackageName());
        packageManager.queryIntentActivities(intent, 0).isEmpty();
        // The permission name is this package's name plus strings[71], and it must be defined on
        // the device before any grants are checked.
        String permission = context.getPackageName() + strings[71];
        if (!isPermissionDeclared(context, permission))
        {
          PushLogger.error(strings[76], new StringBuilder(strings[77]).append(permission).toString());
          break check;
        }
        // The package permission is appended to the shared list and then checked for a grant along
        // with the other required names.
        requiredServices.add(permission);
        for (String name : requiredServices)
        {
          if (!hasPermission(context.getApplicationContext(), name))
          {
            PushLogger.error(strings[76], new StringBuilder(strings[75]).append(name).toString());
            break check;
          }
        }
        for (String name : requiredReceivers)
        {
          if (!hasPermission(context.getApplicationContext(), name))
            PushLogger.warn(strings[76], new StringBuilder(strings[80]).append(name).toString());
        }
        for (String name : optionalServices)
        {
          if (!hasPermission(context.getApplicationContext(), name))
            PushLogger.warn(strings[76], new StringBuilder(strings[80]).append(name).append(strings[70]).toString());
        }
      }
      else
      {
        PushLogger.error(strings[76], new StringBuilder(strings[82]).append(PushReceiver.class.getCanonicalName()).toString());
        registerPushReceivers(context);
      }
      componentsOk = true;
    }
    boolean configOk;
    // The app key check runs even when the component checks have already failed, so both problems
    // are logged.
    if (!StringUtils.isEmpty(AppConfig.appKey))
    {
      configOk = true;
    }
    else
    {
      PushLogger.warn(strings[76], strings[72]);
      configOk = false;
    }
    // The activity check is skipped when AppConfig.skipActivityCheck is set; otherwise a failure
    // is logged only as a warning.
    if ((!AppConfig.skipActivityCheck) && (!isResolvedActivityInstrumented(context)))
      PushLogger.warn(strings[76], strings[67]);
    return configOk && componentsOk;
  }

  /**
   * Unregisters only when registerPushReceivers created the receiver and the manifest does not
   * declare one, matching the path in checkPushSetup.
   */
  public static void unregisterPushReceiver(Context context)
  {
    if ((pushReceiver != null) && (!isReceiverDeclared(context, PushReceiver.class.getCanonicalName())))
    {
      try
      {
        // Throws if this context never registered the receiver; the exception is caught and
        // logged.
        context.unregisterReceiver(pushReceiver);
      }
      catch (Exception e)
      {
        e.getMessage();
        PushLogger.error();
      }
    }
  }

  /**
   * Hashes the WiFi MAC joined with the model; a missing MAC or any error returns null, so the
   * caller can fall back to the next source.
   */
  private static String getMacAddressId(Context context)
  {
    try
    {
      String mac = ((WifiManager)context.getSystemService(strings[49])).getConnectionInfo().getMacAddress();
      if (mac != null)
      {
        if (mac.equals(""))
          return null;
        new StringBuilder(strings[48]).append(mac).toString();
        PushLogger.debug();
        return hashHex(mac + Build.MODEL);
      }
      return null;
    }
    catch (Exception e)
    {
      PushLogger.error();
      return null;
    }
  }

  /**
   * Tries sources in order: telephony id (only with permission strings[42]), secure-settings id,
   * hashed MAC, then a stored or new UUID, keeping the first that passes isValidDeviceId.
   */
  private static String getDeviceId(Context context)
  {
    String deviceId = "";
    try
    {
      if (hasPermission(context, strings[42]))
        deviceId = ((TelephonyManager)context.getSystemService(strings[39])).getDeviceId();
      if (isValidDeviceId(deviceId))
        return deviceId;
      String secureId = Settings.Secure.getString(context.getContentResolver(), strings[41]);
      // The secure-settings id is also rejected when its lowercase form equals strings[40].
      if ((!StringUtils.isEmpty(secureId)) && (isValidDeviceId(secureId))
        && (!strings[40].equals(secureId.toLowerCase(Locale.getDefault()))))
        return secureId;
      String macId = getMacAddressId(context);
      if ((!StringUtils.isEmpty(macId)) && (isValidDeviceId(macId)))
        return macId;
      String uuid = getOrCreateUuid(context);
      // A single space is returned when no UUID could be produced.
      return uuid == null ? " " : uuid;
    }
    catch (Exception e)
    {
      PushLogger.error();
      // Any exception from the earlier sources skips straight to the UUID fallback.
      return getOrCreateUuid(context);
    }
  }

  /**
   * Looks for an id in the strings[10] preferences file, then PushPrefs, then the external id
   * file; only when all are missing does it make and store a new one.
   */
  private static String getOrCreateUuid(Context context)
  {
    PushLogger.verbose();
    SharedPreferences prefs = context.getSharedPreferences(strings[10], Context.MODE_PRIVATE);
    String uuid = prefs.getString(strings[13], null);
    if (!StringUtils.isEmpty(uuid))
      return uuid;
    // When external storage is unusable, a random UUID is kept in the private preferences file
    // only, and no file is written.
    if (!isExternalStorageUsable())
    {
      SharedPreferences uuidPrefs = context.getSharedPreferences(strings[10], Context.MODE_PRIVATE);
      String internalUuid = uuidPrefs.getString(strings[13], null);
      if (internalUuid == null)
      {
        internalUuid = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = uuidPrefs.edit();
        editor.putString(strings[13], internalUuid);
        editor.commit();
      }
      return internalUuid;
    }
    String savedId = PushPrefs.readString(context, strings[11], null);
    if (savedId != null)
      return savedId;
    File idFile = new File(deviceIdFilePath);
    if (idFile.exists())
    {
      try
      {
        // Only the first line of the file is used, and it is copied into PushPrefs so later calls
        // skip the file read.
        ArrayList<String> lines = FileUtils.readLines(new FileInputStream(idFile));
        if (lines.size() > 0)
        {
          String fileId = lines.get(0);
          PushPrefs.writeString(context, strings[11], fileId);
          new StringBuilder(strings[12]).append(fileId).toString();
          PushLogger.debug();
          return fileId;
        }
      }
      catch (FileNotFoundException e)
      {
      }
    }
    // A name-based UUID from the current time in milliseconds, passed through StringUtils.encode;
    // two calls in the same millisecond give the same value.
    String newId = StringUtils.encode(UUID.nameUUIDFromBytes(("" + System.currentTimeMillis()).getBytes()).toString());
    // Stored in preferences before the file write, so an I/O failure below still leaves the new id
    // cached.
    PushPrefs.writeString(context, strings[11], newId);
    try
    {
      idFile.createNewFile();
    }
    catch (IOException e)
    {
      PushLogger.error();
      return newId;
    }
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(idFile);
      out.write(newId.getBytes());
      out.flush();
      PushLogger.debug();
    }
    catch (IOException e)
    {
      PushLogger.error();
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    return newId;
  }

  /**
   * True only when this package's activity for action strings[64] and category strings[9] extends
   * InstrumentedActivity or InstrumentedListActivity.
   */
  private static boolean isResolvedActivityInstrumented(Context context)
  {
    try
    {
      Intent intent = new Intent(strings[64]);
      intent.setPackage(context.getPackageName());
      intent.addCategory(strings[9]);
      // When nothing resolves this line throws, and the catch below turns that into false.
      ActivityInfo activityInfo = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
      if (activityInfo != null)
      {
        Class<?> activityClass = Class.forName(activityInfo.name);
        if (activityClass == null)
          return false;
        return (InstrumentedActivity.class.isAssignableFrom(activityClass))
          || (InstrumentedListActivity.class.isAssignableFrom(activityClass));
      }
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Registers the shared receiver for five filters; the first two registrations sit outside the
   * try, so their exceptions reach the caller.
   */
  private static void registerPushReceivers(Context context)
  {
    PushLogger.debug();
    if (pushReceiver == null)
      pushReceiver = new PushReceiver();
    context.registerReceiver(pushReceiver, new IntentFilter(strings[34]));
    context.registerReceiver(pushReceiver, new IntentFilter(strings[33]));
    try
    {
      IntentFilter firstSchemeFilter = new IntentFilter(strings[29]);
      firstSchemeFilter.addDataScheme(strings[32]);
      IntentFilter secondSchemeFilter = new IntentFilter(strings[30]);
      secondSchemeFilter.addDataScheme(strings[32]);
      IntentFilter appFilter = new IntentFilter(strings[31]);
      // The app filter gets system-high priority and the package category so only this app's
      // ordered broadcasts on strings[31] reach it first.
      appFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
      appFilter.addCategory(context.getPackageName());
      context.registerReceiver(pushReceiver, firstSchemeFilter);
      context.registerReceiver(pushReceiver, secondSchemeFilter);
      context.registerReceiver(pushReceiver, appFilter);
    }
    catch (Exception e)
    {
    }
  }

  // Single-character constants carry an extra XOR on their only char
  private static char[] xorToChars(String paramString)
  {
    // Arrays of two or more chars come back unchanged; a one-char array gets an extra XOR with
    // 0x7B, so with the index-0 key 17 in xorDecrypt its net key is 0x7B ^ 17 = 106.
    char[] arrayOfChar = paramString.toCharArray();
    int length;
    do
    {
      length = arrayOfChar.length;
      if (length >= 2)
        return arrayOfChar;
    }
    while (length == 0);
    arrayOfChar[0] = (char)(arrayOfChar[0] ^ 0x7B);
    return arrayOfChar;
  }

  // XORs every char with a five-value repeating key and interns the result
  private static String xorDecrypt(char[] paramArrayOfChar)
  {
    // The key cycles by position: 17, 79, 75, 4, 123; e.g. index 7 uses 7 % 5 = 2, so key 75, and
    // 'A' (65) at index 0 becomes 65 ^ 17 = 80.
    int length = paramArrayOfChar.length;
    int i = 0;
    do
    {
      char c = paramArrayOfChar[i];
      int key;
      switch (i % 5)
      {
      case 0:
        key = 17;
        break;
      case 1:
        key = 79;
        break;
      case 2:
        key = 75;
        break;
      case 3:
        key = 4;
        break;
      default:
        key = 123;
        break;
      }
      paramArrayOfChar[i] = (char)(c ^ key);
      i++;
    }
    while (length > i);
    // Interning lets equal constants share one instance in the string pool.
    return new String(paramArrayOfChar).intern();
  }
}
