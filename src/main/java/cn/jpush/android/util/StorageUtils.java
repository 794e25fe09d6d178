package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

public final class StorageUtils
{
  private static final String[] strings = { decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("") };
  public static final String baseDir = File.separator + decodeString("") + File.separator;

  private static String appendSeparator(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return "";
    return paramString.lastIndexOf(File.separator) != 0 ? paramString + File.separator : paramString;
  }

  public static void cleanStaleFiles(Context paramContext)
  {
    for (File localFile : paramContext.getFilesDir().listFiles())
    {
      String str = localFile.getName();
      boolean bool = TextUtils.isEmpty(str) ? false : Pattern.compile(strings[6]).matcher(str).matches();
      if (bool)
        FileUtils.deleteRecursive(localFile.getAbsolutePath());
    }
  }

  // XORs each character with a five-step key; the first character is decoded before the length is checked
  private static String decodeString(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int i = 0;
    do
    {
      int j;
      switch (i % 5)
      {
      case 0:
        j = 46;
        break;
      case 1:
        j = 107;
        break;
      case 2:
        j = 18;
        break;
      case 3:
        j = 23;
        break;
      default:
        j = 35;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    return new String(arrayOfChar).intern();
  }

  public static void createExternalDirs(Context paramContext)
  {
    if (PushUtils.isExternalStorageUsable())
    {
      String str1 = getOrCreateFolderName(paramContext);
      String str2 = Environment.getExternalStorageDirectory().getAbsolutePath();
      File localFile = new File(str2 + str1);
      if (!localFile.isDirectory())
        localFile.mkdirs();
      File localFile1 = new File(str2 + str1 + strings[1]);
      if (!localFile1.isDirectory())
        localFile1.mkdirs();
      File localFile2 = new File(str2 + str1 + strings[0]);
      if (!localFile2.isDirectory())
        localFile2.mkdirs();
      File localFile3 = new File(str2 + str1 + File.separator + paramContext.getPackageName());
      if (!localFile3.isDirectory())
        localFile3.mkdirs();
      return;
    }
    PushLogger.warn();
  }

  private static boolean deleteRecursive(File paramFile)
  {
    try
    {
      if (!paramFile.exists())
        return false;
      if (paramFile.isFile())
        return paramFile.delete();
      String[] arrayOfString = paramFile.list();
      int j = arrayOfString.length;
      for (int k = 0; k < j; k++)
      {
        File localFile = new File(paramFile, arrayOfString[k]);
        if (localFile.isDirectory())
          deleteRecursive(localFile);
        else
          localFile.delete();
      }
      return paramFile.delete();
    }
    catch (Exception localException)
    {
      PushLogger.warn();
      return false;
    }
  }

  public static String getAppSubDir(Context paramContext, String paramString)
  {
    if (PushUtils.isExternalStorageUsable())
    {
      String str3 = Environment.getExternalStorageDirectory().getAbsolutePath() + strings[5] + paramContext.getPackageName() + File.separator + paramString + File.separator;
      File localFile2 = new File(str3);
      if (!localFile2.exists())
        localFile2.mkdirs();
      return str3;
    }
    String str1 = paramContext.getFilesDir() + baseDir;
    File localFile1 = new File(str1);
    if ((localFile1.exists()) && (localFile1.isDirectory()))
    {
      File[] arrayOfFile = localFile1.listFiles();
      // keep at most ten entries in internal storage
      if (arrayOfFile.length > 10)
      {
        Arrays.sort(arrayOfFile, new FileAgeComparator());
        deleteRecursive(arrayOfFile[(-1 + arrayOfFile.length)]);
      }
    }
    String str4 = paramContext.getFilesDir() + baseDir + paramString;
    File localFile3 = new File(str4);
    if (!localFile3.exists())
      localFile3.mkdirs();
    return str4 + "";
  }

  public static String getExternalCacheDir(Context paramContext)
  {
    if (PushUtils.isExternalStorageUsable())
    {
      String str1 = appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + getOrCreateFolderName(paramContext) + strings[0];
      if (!new File(str1).isDirectory())
        createExternalDirs(paramContext);
      return str1 + "";
    }
    return "";
  }

  public static String getExternalDir(Context paramContext)
  {
    if (PushUtils.isExternalStorageUsable())
    {
      String str1 = appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + getOrCreateFolderName(paramContext) + strings[1];
      if (!new File(str1).isDirectory())
        createExternalDirs(paramContext);
      return str1 + File.separator;
    }
    return "";
  }

  public static String getFilesSubDir(Context paramContext, String paramString)
  {
    String str1 = paramContext.getFilesDir() + "" + paramString;
    File localFile = new File(str1);
    if (!localFile.exists())
      localFile.mkdir();
    return str1 + "";
  }

  private static String getOrCreateFolderName(Context paramContext)
  {
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
    String str1 = localSharedPreferences.getString(strings[4], "");
    if (TextUtils.isEmpty(str1))
    {
      String str2 = Environment.getExternalStorageDirectory().getAbsolutePath() + strings[5];
      File localFile = new File(str2);
      String str3;
      if (localFile.exists())
      {
        ArrayList localArrayList = new ArrayList();
        for (File localFile2 : localFile.listFiles())
        {
          if (localFile2.isDirectory())
          {
            localArrayList.add(localFile2.getName());
            new StringBuilder(strings[2]).append(localFile2.getName()).toString();
            PushLogger.verbose();
          }
        }
        int k = localArrayList.size();
        // reuse the middle existing folder, else make up a new name
        if (k > 0)
          str3 = strings[5] + (String)localArrayList.get(k / 2);
        else
          str3 = strings[5] + UUID.randomUUID().toString().substring(0, 5);
      }
      else
      {
        localFile.mkdirs();
        str3 = strings[5] + UUID.randomUUID().toString().substring(0, 5);
      }
      new StringBuilder(strings[3]).append(str3).toString();
      PushLogger.info();
      localSharedPreferences.edit().putString(strings[4], str3).commit();
      str1 = str3;
    }
    return str1;
  }
}
