package cn.jpush.android.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtils
{
  private static final String[] strings = { decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("") };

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
        j = 123;
        break;
      case 1:
        j = 127;
        break;
      case 2:
        j = 85;
        break;
      case 3:
        j = 92;
        break;
      default:
        j = 40;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    return new String(arrayOfChar).intern();
  }

  public static String getFileExtension(String paramString)
  {
    if (!StringUtils.isEmpty(paramString))
    {
      int i = paramString.lastIndexOf("");
      int j = paramString.length();
      if ((i > 0) && (i + 1 != j))
        return paramString.substring(i, paramString.length());
    }
    return "";
  }

  public static String getFileName(String paramString)
  {
    if (StringUtils.isEmpty(paramString))
      return "";
    int i = paramString.lastIndexOf("");
    return paramString.substring(i + 1, paramString.length());
  }

  public static ArrayList<String> readLines(InputStream paramInputStream)
  {
    ArrayList<String> localArrayList = new ArrayList<>();
    try
    {
      InputStreamReader localInputStreamReader = new InputStreamReader(paramInputStream, strings[4]);
      BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader, 2048);
      while (true)
      {
        String str = localBufferedReader.readLine();
        if (str == null)
          break;
        str = str.trim();
        if ("".equals(str))
          continue;
        localArrayList.add(str);
      }
      localInputStreamReader.close();
      localBufferedReader.close();
      return localArrayList;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return localArrayList;
    }
  }

  public static void deleteRecursive(String paramString)
  {
    File localFile1 = new File(paramString);
    if (localFile1.exists())
    {
      if (localFile1.isDirectory())
      {
        for (File localFile2 : localFile1.listFiles())
        {
          deleteRecursive(localFile2.getAbsolutePath());
          localFile2.delete();
        }
      }
      localFile1.delete();
    }
  }

  public static boolean writeBytesFile(String paramString, byte[] paramArrayOfByte, Context paramContext)
    throws IOException
  {
    StorageUtils.createExternalDirs(paramContext);
    if ((!TextUtils.isEmpty(paramString)) && (paramArrayOfByte.length > 0))
    {
      File localFile = new File(paramString);
      if (!localFile.exists())
        localFile.createNewFile();
      FileOutputStream localFileOutputStream = null;
      try
      {
        localFileOutputStream = new FileOutputStream(localFile);
        localFileOutputStream.write(paramArrayOfByte);
        localFileOutputStream.flush();
      }
      finally
      {
        if (localFileOutputStream != null)
          localFileOutputStream.close();
      }
      return true;
    }
    return false;
  }

  public static boolean writeTextFile(String paramString1, String paramString2, Context paramContext)
  {
    if (paramContext == null)
      throw new IllegalArgumentException(strings[3]);
    new StringBuilder(strings[2]).append(paramString1).append(strings[1]).append(paramString2).toString();
    PushLogger.verbose();
    if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2)))
    {
      try
      {
        File localFile = new File(paramString1);
        if (!localFile.exists())
          localFile.createNewFile();
        FileOutputStream localFileOutputStream = null;
        try
        {
          localFileOutputStream = new FileOutputStream(localFile);
          localFileOutputStream.write(paramString2.getBytes(strings[0]));
          localFileOutputStream.flush();
        }
        finally
        {
          if (localFileOutputStream != null)
            localFileOutputStream.close();
        }
        return true;
      }
      catch (IOException localIOException)
      {
        PushLogger.error();
      }
    }
    return false;
  }
}
