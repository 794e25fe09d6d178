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

public final class PushUtils
{
  private static final String[] strings;
  private static List<String> excludedNames;
  private static final ArrayList<String> optionalServices;
  private static final String deviceIdFilePath;
  private static final ArrayList<String> requiredServices;
  private static final ArrayList<String> requiredReceivers;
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
    deviceIdFilePath = Environment.getExternalStorageDirectory().getPath() + xorDecrypt(xorToChars(""));
    requiredServices = new ArrayList<String>();
    requiredReceivers = new ArrayList<String>();
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredServices.add(xorDecrypt(xorToChars("")));
    requiredReceivers.add(xorDecrypt(xorToChars("")));
    optionalServices = new ArrayList<String>();
    optionalServices.add(xorDecrypt(xorToChars("")));
    optionalServices.add(xorDecrypt(xorToChars("")));
    optionalServices.add(xorDecrypt(xorToChars("")));
    optionalServices.add(xorDecrypt(xorToChars("")));
  }

  public static int toUnsignedInt(byte paramByte)
  {
    return paramByte & 0xFF;
  }

  public static int dipToPx(Context paramContext, float paramFloat)
  {
    float f = paramContext.getResources().getDisplayMetrics().density;
    return (int)(paramFloat * f);
  }

  public static int parsePacketFlag(byte[] paramArrayOfByte)
  {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 6))
      return -1;
    int firstWord = 0;
    for (int k = 0; k < 2; k++)
      firstWord = (firstWord << 8) + (paramArrayOfByte[k] & 0xFF);
    int thirdByte = paramArrayOfByte[2] & 0xFF;
    int flag = paramArrayOfByte[3] & 0xFF;
    int lastWord = 0;
    for (int k = 0; k < 2; k++)
      lastWord = (lastWord << 8) + (paramArrayOfByte[k + 4] & 0xFF);
    new StringBuilder(strings[38]).append(firstWord).append(strings[35]).append(thirdByte).append(strings[37]).append(flag).append(strings[36]).append(lastWord).toString();
    PushLogger.debug();
    return flag;
  }

  public static Intent createPushIntent(Context paramContext, PushMessage paramPushMessage2, boolean paramBoolean)
  {
    Intent localIntent = new Intent();
    String str = strings[47];
    localIntent.putExtra(str, paramBoolean);
    str = strings[46];
    localIntent.putExtra(str, paramPushMessage2);
    str = strings[45];
    localIntent.setAction(str);
    str = paramContext.getPackageName();
    localIntent.addCategory(str);
    localIntent.addFlags(268435456);
    return localIntent;
  }

  public static String getUserAgent(Context paramContext, String paramString)
  {
    String str1 = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
    String str2 = Build.MODEL;
    String str3 = MetaDataReader.read(paramContext, strings[22], strings[17]);
    String str4 = Build.DEVICE;
    String str5 = StringUtils.isEmpty(AppConfig.channel) ? " " : AppConfig.channel;
    StringBuilder localStringBuilder = new StringBuilder().append(str1).append(strings[88]).append(str2).append(strings[88])
      .append(str3).append(strings[88]).append(str4).append(strings[88]).append(str5).append(strings[88])
      .append(paramString).append(strings[88]);
    String sourceDir = paramContext.getApplicationInfo().sourceDir;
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
    localStringBuilder.append(i).append(strings[88]);
    DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
    return localStringBuilder.append(localDisplayMetrics == null ? strings[84]
      : localDisplayMetrics.widthPixels + "" + localDisplayMetrics.heightPixels).toString();
  }

  public static void sendMessageBroadcast(Context paramContext, PushMessage paramPushMessage2)
  {
    try
    {
      Intent localIntent = new Intent(strings[58]);
      localIntent.putExtra(strings[56], paramPushMessage2.target);
      localIntent.putExtra(strings[63], paramPushMessage2.key);
      localIntent.putExtra(strings[60], paramPushMessage2.title);
      localIntent.putExtra(strings[57], paramPushMessage2.content);
      localIntent.putExtra(strings[62], paramPushMessage2.extraData);
      if (paramPushMessage2.isLocalReady())
        localIntent.putExtra(strings[61], paramPushMessage2.tag);
      localIntent.addCategory(paramPushMessage2.iconUrl);
      paramContext.sendBroadcast(localIntent, String.format(strings[59], paramPushMessage2.iconUrl));
      new StringBuilder(strings[55]).append(String.format(strings[59], paramPushMessage2.iconUrl)).toString();
      PushLogger.debug();
      ServiceInterface.reportAction(paramPushMessage2.messageId, 1018, paramContext);
    }
    catch (Exception localException)
    {
      localException.getMessage();
      PushLogger.error();
    }
  }

  public static void addExcludedName(String paramString)
  {
    excludedNames.add(paramString);
  }

  public static boolean isExternalStorageUsable()
  {
    boolean bool = Environment.getExternalStorageState().equals(strings[14]);
    if (!bool)
      PushLogger.verbose();
    return bool;
  }

  public static boolean isNetworkConnected(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(strings[2])).getActiveNetworkInfo();
    return (localNetworkInfo != null) && (localNetworkInfo.isConnected());
  }

  public static boolean startTargetActivity(Context paramContext, String paramString1, String paramString2)
  {
    if (paramContext == null)
      throw new IllegalArgumentException(strings[8]);
    if (TextUtils.isEmpty(paramString1))
    {
      new StringBuilder(strings[7]).append(paramString1).toString();
      PushLogger.warn();
      return false;
    }
    Intent localIntent = getLaunchIntent(paramContext, paramString1);
    try
    {
      if (localIntent == null)
      {
        if (TextUtils.isEmpty(paramString2))
        {
          PushLogger.verbose();
          return false;
        }
        localIntent = new Intent();
        localIntent.setClassName(paramString1, paramString2);
        localIntent.addCategory(strings[9]);
      }
      localIntent.setFlags(268435456);
      paramContext.startActivity(localIntent);
      return true;
    }
    catch (Exception localException)
    {
      PushLogger.warn();
      return false;
    }
  }

  public static boolean hasBroadcastReceiver(Context paramContext, String paramString, boolean paramBoolean)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    Intent localIntent = new Intent(paramString);
    localIntent.addCategory(paramContext.getPackageName());
    return !localPackageManager.queryBroadcastReceivers(localIntent, 0).isEmpty();
  }

  public static String buildDeviceInfoJson(Context paramContext, String paramString)
  {
    String str1 = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
    String str2 = Build.MODEL;
    String str3 = MetaDataReader.read(paramContext, strings[22], strings[17]);
    String str4 = Build.DEVICE;
    String str5 = StringUtils.isEmpty(AppConfig.channel) ? " " : AppConfig.channel;
    String str6 = getNetworkTypeName(paramContext);
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put(strings[20], str1);
      localJSONObject.put(strings[18], str2);
      localJSONObject.put(strings[17], str3);
      localJSONObject.put(strings[16], str4);
      localJSONObject.put(strings[21], str5);
      localJSONObject.put(strings[19], str6);
      localJSONObject.put(strings[15], paramString);
    }
    catch (JSONException localJSONException)
    {
    }
    return localJSONObject.toString();
  }

  private static String hashHex(String paramString)
  {
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance(strings[89]);
      char[] arrayOfChar = paramString.toCharArray();
      byte[] arrayOfByte = new byte[arrayOfChar.length];
      for (int i = 0; i < arrayOfChar.length; i++)
        arrayOfByte[i] = (byte)arrayOfChar[i];
      byte[] digest = localMessageDigest.digest(arrayOfByte);
      StringBuffer localStringBuffer = new StringBuffer();
      for (int i = 0; i < digest.length; i++)
      {
        int k = digest[i] & 0xFF;
        if (k < 16)
          localStringBuffer.append("");
        localStringBuffer.append(Integer.toHexString(k));
      }
      return localStringBuffer.toString();
    }
    catch (Exception localException)
    {
      PushLogger.verbose();
      return "";
    }
  }

  public static short getStoredShort(Context paramContext)
  {
    return PushPrefs.nextSequence(paramContext);
  }

  public static void releaseWakeLock()
  {
    PowerManager.WakeLock localWakeLock = WakeLockManager.getInstance().getWakeLock();
    if (localWakeLock != null)
    {
      if (localWakeLock.isHeld())
        localWakeLock.release();
      PushLogger.verbose();
    }
  }

  private static boolean isReceiverRegistered(Context paramContext, String paramString1, String paramString2)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    Intent localIntent = new Intent(paramString2);
    localIntent.setPackage(paramContext.getPackageName());
    boolean bool = false;
    for (ResolveInfo localResolveInfo : localPackageManager.queryBroadcastReceivers(localIntent, 0))
    {
      ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
      if ((localActivityInfo != null) && (localActivityInfo.name.equals(paramString1)))
      {
        bool = true;
        break;
      }
    }
    return bool;
  }

  private static boolean hasServiceForAction(Context paramContext, String paramString, boolean paramBoolean)
  {
    return !paramContext.getPackageManager().queryIntentServices(new Intent(paramString), 0).isEmpty();
  }

  public static String getNetworkTypeName(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(strings[2])).getActiveNetworkInfo();
    if (localNetworkInfo == null)
      return strings[28];
    String str = localNetworkInfo.getTypeName();
    String subtypeName = localNetworkInfo.getSubtypeName();
    if (str == null)
      return strings[28];
    return subtypeName != null ? str + "" + subtypeName : str;
  }

  public static boolean hasPermission(Context paramContext, String paramString)
  {
    if ((paramContext == null) || (TextUtils.isEmpty(paramString)))
      throw new IllegalArgumentException(strings[6]);
    return paramContext.getPackageManager().checkPermission(paramString, paramContext.getPackageName()) == 0;
  }

  private static boolean isValidDeviceId(String paramString)
  {
    if (StringUtils.isEmpty(paramString))
      return false;
    if (paramString.length() < 10)
      return false;
    for (int i = 0; i < excludedNames.size(); i++)
    {
      if (paramString.equals(excludedNames.get(i)))
        return false;
      if (paramString.startsWith(excludedNames.get(i)))
        return false;
    }
    return true;
  }

  public static String getNetworkTypeUpper(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(strings[2])).getActiveNetworkInfo();
    if (localNetworkInfo == null)
      return "";
    return localNetworkInfo.getTypeName().toUpperCase(Locale.getDefault());
  }

  public static boolean isReceiverDeclared(Context paramContext, String paramString)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    ComponentName localComponentName = new ComponentName(paramContext.getPackageName(), paramString);
    try
    {
      localPackageManager.getReceiverInfo(localComponentName, 128);
      return true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      return false;
    }
  }

  public static void launchOwnActivity(Context paramContext)
  {
    Intent localIntent = new Intent(strings[64]);
    String str = paramContext.getPackageName();
    localIntent.setPackage(str);
    if (!StringUtils.isEmpty(null))
      localIntent.putExtra(strings[62], (String)null);
    localIntent.addCategory(strings[9]);
    ResolveInfo localResolveInfo = paramContext.getPackageManager().resolveActivity(localIntent, 0);
    if (localResolveInfo == null)
      return;
    new StringBuilder(strings[65]).append(localResolveInfo.activityInfo.name).toString();
    PushLogger.debug();
    localIntent.setClassName(str, localResolveInfo.activityInfo.name);
    localIntent.setFlags(268435456);
    paramContext.startActivity(localIntent);
  }

  public static void startFileActivity(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.addFlags(268435456);
    localIntent.setAction(strings[44]);
    localIntent.setDataAndType(Uri.fromFile(new File(paramString)), strings[43]);
    paramContext.startActivity(localIntent);
  }

  public static boolean isScreenOn2(Context paramContext)
  {
    return ((PowerManager)paramContext.getSystemService(strings[0])).isScreenOn();
  }

  public static boolean isPackageInstalled(Context paramContext, String paramString)
  {
    try
    {
      paramContext.getPackageManager().getApplicationInfo(paramString, 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      return false;
    }
  }

  public static int readStickyValue(Context paramContext)
  {
    Intent localIntent = paramContext.registerReceiver(null, new IntentFilter(strings[4]));
    int i = localIntent.getIntExtra(strings[5], -1);
    if ((i != 2) && (i != 5))
      return -1;
    return localIntent.getIntExtra(strings[3], -1);
  }

  private static boolean isPermissionDeclared(Context paramContext, String paramString)
  {
    if ((paramContext == null) || (TextUtils.isEmpty(paramString)))
      throw new IllegalArgumentException(strings[6]);
    PackageManager localPackageManager = paramContext.getPackageManager();
    try
    {
      localPackageManager.getPermissionInfo(paramString, 128);
      return true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      return false;
    }
  }

  public static String getStoredDeviceId(Context paramContext)
  {
    String str1 = PushPrefs.readString(paramContext, strings[54], "");
    if ((!StringUtils.isEmpty(str1)) && (isValidDeviceId(str1)))
      return str1;
    String str2 = getDeviceId2(paramContext);
    PushPrefs.writeString(paramContext, strings[54], str2);
    return str2;
  }

  private static boolean isServiceDeclared(Context paramContext, String paramString)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    ComponentName localComponentName = new ComponentName(paramContext.getPackageName(), paramString);
    try
    {
      localPackageManager.getServiceInfo(localComponentName, 128);
      return true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      return false;
    }
  }

  public static void acquireWakeLock(Context paramContext)
  {
    PowerManager.WakeLock localWakeLock = ((PowerManager)paramContext.getSystemService(strings[0])).newWakeLock(536870913, strings[1]);
    WakeLockManager.getInstance().setWakeLock(localWakeLock);
    if (!WakeLockManager.getInstance().getWakeLock().isHeld())
      WakeLockManager.getInstance().getWakeLock().acquire();
    PushLogger.verbose();
  }

  private static boolean isActivityDeclared(Context paramContext, String paramString)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    ComponentName localComponentName = new ComponentName(paramContext.getPackageName(), paramString);
    try
    {
      localPackageManager.getActivityInfo(localComponentName, 128);
      return true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      return false;
    }
  }

  private static Intent getLaunchIntent(Context paramContext, String paramString)
  {
    try
    {
      PackageManager localPackageManager = paramContext.getPackageManager();
      if (localPackageManager.getPackageInfo(paramString, 256) != null)
        return localPackageManager.getLaunchIntentForPackage(paramString);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return null;
  }

  public static boolean isInPushTime(Context paramContext)
  {
    try
    {
      if (PushPrefs.readString(paramContext, strings[51], "").equals(""))
      {
        PushLogger.debug();
        return false;
      }
      String str1 = PushPrefs.readString(paramContext, strings[50], "");
      if (StringUtils.isEmpty(str1))
      {
        PushLogger.debug();
        return true;
      }
      new StringBuilder(strings[52]).append(str1).toString();
      PushLogger.debug();
      String[] parts = str1.split("");
      String days = parts[0];
      String hours = parts[1];
      char[] arrayOfChar = days.toCharArray();
      String[] hourRange = hours.split(strings[53]);
      Calendar localCalendar = Calendar.getInstance();
      int dayOfWeek = localCalendar.get(Calendar.DAY_OF_WEEK);
      int hourOfDay = localCalendar.get(Calendar.HOUR_OF_DAY);
      // Each character is a day index; the window applies to the listed days only
      for (char day : arrayOfChar)
      {
        if (dayOfWeek == Integer.valueOf(String.valueOf(day)).intValue() + 1)
        {
          int startHour = Integer.valueOf(hourRange[0]);
          int endHour = Integer.valueOf(hourRange[1]);
          if ((hourOfDay >= startHour) && (hourOfDay <= endHour))
            return true;
        }
      }
      return false;
    }
    catch (Exception localException)
    {
      return true;
    }
  }

  public static boolean isInQuietTime(Context paramContext)
  {
    String str = PushPrefs.readString(paramContext, strings[27], "");
    if (TextUtils.isEmpty(str))
      return false;
    try
    {
      JSONObject localJSONObject = new JSONObject(str);
      int startHour = localJSONObject.optInt(strings[25], -1);
      int startMinute = localJSONObject.optInt(strings[24], -1);
      int endHour = localJSONObject.optInt(strings[26], -1);
      int endMinute = localJSONObject.optInt(strings[23], -1);
      if ((startHour >= 0) && (startMinute >= 0) && (endHour >= 0) && (endMinute >= 0) && (startMinute <= 59)
        && (endMinute <= 59) && (endHour <= 23))
      {
        if (startHour > 23)
          return false;
        Calendar localCalendar = Calendar.getInstance();
        int hour = localCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = localCalendar.get(Calendar.MINUTE);
        if (startHour < endHour)
          return ((hour > startHour) && (hour < endHour)) || ((hour == startHour) && (minute >= startMinute))
            || ((hour == endHour) && (minute <= endMinute));
        if (startHour == endHour)
          return (hour == startHour) && (minute >= startMinute) && (minute <= endMinute);
        // The period spans midnight
        if ((startHour > endHour) && (((hour > startHour) && (hour <= 23)) || ((hour >= 0) && (hour < endHour))
          || ((hour == startHour) && (minute >= startMinute)) || ((hour == endHour) && (minute <= endMinute))))
          return true;
      }
    }
    catch (JSONException localJSONException)
    {
    }
    return false;
  }

  public static boolean checkPushSetup(Context paramContext)
  {
    PushLogger.verbose(strings[76], strings[69]);
    boolean componentsOk = false;
    check:
    {
      if (!isServiceDeclared(paramContext, PushService.class.getCanonicalName()))
      {
        PushLogger.error(strings[76], new StringBuilder(strings[81]).append(PushService.class.getCanonicalName()).toString());
        break check;
      }
      if (!hasServiceForAction(paramContext, strings[68], false))
      {
        PushLogger.error(strings[76], strings[74]);
        break check;
      }
      if (!hasServiceForAction(paramContext, strings[78], false))
      {
        PushLogger.error(strings[76], strings[73]);
        break check;
      }
      isServiceDeclared(paramContext, DownloadService.class.getCanonicalName());
      if (isReceiverDeclared(paramContext, PushReceiver.class.getCanonicalName()))
      {
        if (isReceiverRegistered(paramContext, PushReceiver.class.getCanonicalName(), strings[79]))
          PushLogger.warn(strings[76], strings[66]);
        if (!hasBroadcastReceiver(paramContext, strings[31], true))
        {
          PushLogger.error(strings[76], strings[83]);
          break check;
        }
        if (!isReceiverDeclared(paramContext, AlarmReceiver.class.getCanonicalName()))
        {
          PushLogger.error(strings[76], new StringBuilder(strings[82]).append(AlarmReceiver.class.getCanonicalName()).toString());
          break check;
        }
        isActivityDeclared(paramContext, PushActivity.class.getCanonicalName());
        PackageManager localPackageManager = paramContext.getPackageManager();
        Intent localIntent = new Intent(strings[45]);
        localIntent.addCategory(paramContext.getPackageName());
        localPackageManager.queryIntentActivities(localIntent, 0).isEmpty();
        String permission = paramContext.getPackageName() + strings[71];
        if (!isPermissionDeclared(paramContext, permission))
        {
          PushLogger.error(strings[76], new StringBuilder(strings[77]).append(permission).toString());
          break check;
        }
        requiredServices.add(permission);
        for (String str : requiredServices)
        {
          if (!hasPermission(paramContext.getApplicationContext(), str))
          {
            PushLogger.error(strings[76], new StringBuilder(strings[75]).append(str).toString());
            break check;
          }
        }
        for (String str : requiredReceivers)
        {
          if (!hasPermission(paramContext.getApplicationContext(), str))
            PushLogger.warn(strings[76], new StringBuilder(strings[80]).append(str).toString());
        }
        for (String str : optionalServices)
        {
          if (!hasPermission(paramContext.getApplicationContext(), str))
            PushLogger.warn(strings[76], new StringBuilder(strings[80]).append(str).append(strings[70]).toString());
        }
      }
      else
      {
        PushLogger.error(strings[76], new StringBuilder(strings[82]).append(PushReceiver.class.getCanonicalName()).toString());
        registerPushReceivers(paramContext);
      }
      componentsOk = true;
    }
    boolean configOk;
    if (!StringUtils.isEmpty(AppConfig.appKey))
    {
      configOk = true;
    }
    else
    {
      PushLogger.warn(strings[76], strings[72]);
      configOk = false;
    }
    if ((!AppConfig.skipActivityCheck) && (!isResolvedActivityInstrumented(paramContext)))
      PushLogger.warn(strings[76], strings[67]);
    return configOk && componentsOk;
  }

  public static void unregisterPushReceiver(Context paramContext)
  {
    if ((pushReceiver != null) && (!isReceiverDeclared(paramContext, PushReceiver.class.getCanonicalName())))
    {
      try
      {
        paramContext.unregisterReceiver(pushReceiver);
      }
      catch (Exception localException)
      {
        localException.getMessage();
        PushLogger.error();
      }
    }
  }

  private static String getMacAddressId(Context paramContext)
  {
    try
    {
      String str = ((WifiManager)paramContext.getSystemService(strings[49])).getConnectionInfo().getMacAddress();
      if (str != null)
      {
        if (str.equals(""))
          return null;
        new StringBuilder(strings[48]).append(str).toString();
        PushLogger.debug();
        return hashHex(str + Build.MODEL);
      }
      return null;
    }
    catch (Exception localException)
    {
      PushLogger.error();
      return null;
    }
  }

  private static String getDeviceId2(Context paramContext)
  {
    String str1 = "";
    try
    {
      if (hasPermission(paramContext, strings[42]))
        str1 = ((TelephonyManager)paramContext.getSystemService(strings[39])).getDeviceId();
      if (isValidDeviceId(str1))
        return str1;
      String str2 = Settings.Secure.getString(paramContext.getContentResolver(), strings[41]);
      if ((!StringUtils.isEmpty(str2)) && (isValidDeviceId(str2))
        && (!strings[40].equals(str2.toLowerCase(Locale.getDefault()))))
        return str2;
      String str3 = getMacAddressId(paramContext);
      if ((!StringUtils.isEmpty(str3)) && (isValidDeviceId(str3)))
        return str3;
      String str4 = getOrCreateUuid(paramContext);
      return str4 == null ? " " : str4;
    }
    catch (Exception localException)
    {
      PushLogger.error();
      return getOrCreateUuid(paramContext);
    }
  }

  private static String getOrCreateUuid(Context paramContext)
  {
    PushLogger.verbose();
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(strings[10], 0);
    String str1 = localSharedPreferences.getString(strings[13], null);
    if (!StringUtils.isEmpty(str1))
      return str1;
    if (!isExternalStorageUsable())
    {
      SharedPreferences localSharedPreferences2 = paramContext.getSharedPreferences(strings[10], 0);
      String str2 = localSharedPreferences2.getString(strings[13], null);
      if (str2 == null)
      {
        str2 = UUID.randomUUID().toString();
        SharedPreferences.Editor localEditor = localSharedPreferences2.edit();
        localEditor.putString(strings[13], str2);
        localEditor.commit();
      }
      return str2;
    }
    String str3 = PushPrefs.readString(paramContext, strings[11], null);
    if (str3 != null)
      return str3;
    File localFile = new File(deviceIdFilePath);
    if (localFile.exists())
    {
      try
      {
        ArrayList<String> lines = FileUtils.readLines(new FileInputStream(localFile));
        if (lines.size() > 0)
        {
          String str4 = lines.get(0);
          PushPrefs.writeString(paramContext, strings[11], str4);
          new StringBuilder(strings[12]).append(str4).toString();
          PushLogger.debug();
          return str4;
        }
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
      }
    }
    String str5 = StringUtils.encode(UUID.nameUUIDFromBytes(("" + System.currentTimeMillis()).getBytes()).toString());
    PushPrefs.writeString(paramContext, strings[11], str5);
    try
    {
      localFile.createNewFile();
    }
    catch (IOException localIOException)
    {
      PushLogger.error();
      return str5;
    }
    FileOutputStream localFileOutputStream = null;
    try
    {
      localFileOutputStream = new FileOutputStream(localFile);
      localFileOutputStream.write(str5.getBytes());
      localFileOutputStream.flush();
      PushLogger.debug();
    }
    catch (IOException localIOException)
    {
      PushLogger.error();
    }
    finally
    {
      if (localFileOutputStream != null)
      {
        try
        {
          localFileOutputStream.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
    return str5;
  }

  private static boolean isResolvedActivityInstrumented(Context paramContext)
  {
    try
    {
      Intent localIntent = new Intent(strings[64]);
      localIntent.setPackage(paramContext.getPackageName());
      localIntent.addCategory(strings[9]);
      ActivityInfo localActivityInfo = paramContext.getPackageManager().resolveActivity(localIntent, 0).activityInfo;
      if (localActivityInfo != null)
      {
        Class<?> localClass = Class.forName(localActivityInfo.name);
        if (localClass == null)
          return false;
        return (InstrumentedActivity.class.isAssignableFrom(localClass))
          || (InstrumentedListActivity.class.isAssignableFrom(localClass));
      }
    }
    catch (Exception localException)
    {
    }
    return false;
  }

  private static void registerPushReceivers(Context paramContext)
  {
    PushLogger.debug();
    if (pushReceiver == null)
      pushReceiver = new PushReceiver();
    paramContext.registerReceiver(pushReceiver, new IntentFilter(strings[34]));
    paramContext.registerReceiver(pushReceiver, new IntentFilter(strings[33]));
    try
    {
      IntentFilter localIntentFilter1 = new IntentFilter(strings[29]);
      localIntentFilter1.addDataScheme(strings[32]);
      IntentFilter localIntentFilter2 = new IntentFilter(strings[30]);
      localIntentFilter2.addDataScheme(strings[32]);
      IntentFilter localIntentFilter3 = new IntentFilter(strings[31]);
      localIntentFilter3.setPriority(1000);
      localIntentFilter3.addCategory(paramContext.getPackageName());
      paramContext.registerReceiver(pushReceiver, localIntentFilter1);
      paramContext.registerReceiver(pushReceiver, localIntentFilter2);
      paramContext.registerReceiver(pushReceiver, localIntentFilter3);
    }
    catch (Exception localException)
    {
    }
  }

  // Single-character constants carry an extra XOR on their only char
  private static char[] xorToChars(String paramString)
  {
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
    return new String(paramArrayOfChar).intern();
  }
}
