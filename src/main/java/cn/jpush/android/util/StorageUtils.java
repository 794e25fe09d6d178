/*
 * Chooses and creates the directories the push code stores files in: on external storage when
 * PushUtils reports it usable, otherwise under the app's internal files directory. The external
 * layout hangs off a folder name that getOrCreateFolderName picks once and saves in the default
 * SharedPreferences, so later calls reuse the same folder. createExternalDirs builds that folder
 * with its two fixed subfolders and a per-package one, and the external getters call it whenever
 * their directory is missing. Internal storage under baseDir is pruned by one entry per
 * getAppSubDir call once it holds more than ten entries, and cleanStaleFiles deletes internal
 * entries whose names match a stored pattern.
 */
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
  /**
   * Indexes 0 and 1 are the suffixes of the two fixed external subfolders, 4 the preference key
   * for the folder name, 5 the prefix put before folder and package names, and 6 the stale-name
   * pattern.
   */
  private static final String[] strings = { decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("") };
  /**
   * Path segment between the internal files directory and the subdirectories getAppSubDir creates;
   * it begins and ends with the separator.
   */
  public static final String baseDir = File.separator + decodeString("") + File.separator;

  private static String appendSeparator(String path)
  {
    if (TextUtils.isEmpty(path))
      return "";
    // The separator is added unless the last one in the path sits at index 0, as in "/" itself.
    return path.lastIndexOf(File.separator) != 0 ? path + File.separator : path;
  }

  public static void cleanStaleFiles(Context context)
  {
    // Only top-level entries of the files directory are tested; a match removes the whole entry,
    // including a directory's contents.
    for (File file : context.getFilesDir().listFiles())
    {
      String name = file.getName();
      // Empty names never match, and the pattern is compiled again for each entry.
      boolean stale = TextUtils.isEmpty(name) ? false : Pattern.compile(strings[6]).matcher(name).matches();
      if (stale)
        FileUtils.deleteRecursive(file.getAbsolutePath());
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

  public static void createExternalDirs(Context context)
  {
    if (PushUtils.isExternalStorageUsable())
    {
      String folderName = getOrCreateFolderName(context);
      String root = Environment.getExternalStorageDirectory().getAbsolutePath();
      File folder = new File(root + folderName);
      // Each isDirectory check lets repeated calls create only what is missing, and mkdirs also
      // builds any absent parents.
      if (!folder.isDirectory())
        folder.mkdirs();
      File mainDir = new File(root + folderName + strings[1]);
      if (!mainDir.isDirectory())
        mainDir.mkdirs();
      File cacheDir = new File(root + folderName + strings[0]);
      if (!cacheDir.isDirectory())
        cacheDir.mkdirs();
      File packageDir = new File(root + folderName + File.separator + context.getPackageName());
      if (!packageDir.isDirectory())
        packageDir.mkdirs();
      return;
    }
    // Without usable external storage nothing is created and only a warning is logged.
    PushLogger.warn();
  }

  private static boolean deleteRecursive(File file)
  {
    try
    {
      // Returns false for a missing file. Otherwise it returns the result of deleting the file or,
      // for a directory, of deleting it after its children; child failures are ignored, so a
      // directory left non-empty makes the result false.
      if (!file.exists())
        return false;
      if (file.isFile())
        return file.delete();
      String[] names = file.list();
      int j = names.length;
      for (int k = 0; k < j; k++)
      {
        File child = new File(file, names[k]);
        if (child.isDirectory())
          deleteRecursive(child);
        else
          child.delete();
      }
      return file.delete();
    }
    catch (Exception e)
    {
      // Any exception, such as a null listing, stops the deletion and yields false.
      PushLogger.warn();
      return false;
    }
  }

  public static String getAppSubDir(Context context, String subDir)
  {
    if (PushUtils.isExternalStorageUsable())
    {
      String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + strings[5] + context.getPackageName() + File.separator + subDir + File.separator;
      File externalDir = new File(externalPath);
      if (!externalDir.exists())
        externalDir.mkdirs();
      // The external path ends in a separator and is created with its parents when absent.
      return externalPath;
    }
    String internalBase = context.getFilesDir() + baseDir;
    File internalBaseDir = new File(internalBase);
    if ((internalBaseDir.exists()) && (internalBaseDir.isDirectory()))
    {
      File[] entries = internalBaseDir.listFiles();
      // keep at most ten entries in internal storage
      if (entries.length > 10)
      {
        // Only the one entry sorted last by FileAgeComparator goes per call, so 11 entries drop to
        // 10 but 13 drop only to 12. The pruning runs before subDir is created, which can add one
        // more.
        Arrays.sort(entries, new FileAgeComparator());
        deleteRecursive(entries[(-1 + entries.length)]);
      }
    }
    String internalPath = context.getFilesDir() + baseDir + subDir;
    File internalDir = new File(internalPath);
    if (!internalDir.exists())
      internalDir.mkdirs();
    // Unlike the external branch, the internal path is returned without a trailing separator.
    return internalPath + "";
  }

  public static String getExternalCacheDir(Context context)
  {
    if (PushUtils.isExternalStorageUsable())
    {
      String path = appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + getOrCreateFolderName(context) + strings[0];
      // A missing folder here triggers creation of the whole external layout, not just this
      // directory.
      if (!new File(path).isDirectory())
        createExternalDirs(context);
      // Returned without a trailing separator, and empty when external storage is unusable.
      return path + "";
    }
    return "";
  }

  public static String getExternalDir(Context context)
  {
    if (PushUtils.isExternalStorageUsable())
    {
      String path = appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + getOrCreateFolderName(context) + strings[1];
      if (!new File(path).isDirectory())
        createExternalDirs(context);
      // This getter adds a trailing separator, unlike getExternalCacheDir.
      return path + File.separator;
    }
    return "";
  }

  public static String getFilesSubDir(Context context, String subDir)
  {
    String path = context.getFilesDir() + "" + subDir;
    File dir = new File(path);
    // mkdir creates only the last level, so its parent must already exist.
    if (!dir.exists())
      dir.mkdir();
    return path + "";
  }

  private static String getOrCreateFolderName(Context context)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // A stored name skips everything below, so the folder stays fixed for as long as the
    // preference is kept.
    String folderName = prefs.getString(strings[4], "");
    if (TextUtils.isEmpty(folderName))
    {
      String parentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + strings[5];
      File parent = new File(parentPath);
      String newName;
      if (parent.exists())
      {
        ArrayList<String> names = new ArrayList<String>();
        for (File child : parent.listFiles())
        {
          if (child.isDirectory())
          {
            names.add(child.getName());
            new StringBuilder(strings[2]).append(child.getName()).toString();
            PushLogger.verbose();
          }
        }
        // Picks index k / 2 of the directories listed: five folders give index 2, and four give
        // index 2 as well. listFiles guarantees no order, so the name chosen depends on the
        // listing.
        int k = names.size();
        // reuse the middle existing folder, else make up a new name
        if (k > 0)
          newName = strings[5] + names.get(k / 2);
        else
          newName = strings[5] + UUID.randomUUID().toString().substring(0, 5);
      }
      else
      {
        parent.mkdirs();
        // The new name is the prefix plus the first five characters of a random UUID string, which
        // are hex digits.
        newName = strings[5] + UUID.randomUUID().toString().substring(0, 5);
      }
      new StringBuilder(strings[3]).append(newName).toString();
      PushLogger.info();
      // commit writes synchronously, so the name is saved before callers build paths from it.
      prefs.edit().putString(strings[4], newName).commit();
      folderName = newName;
    }
    return folderName;
  }
}
