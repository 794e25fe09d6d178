package cn.jpush.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Checker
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
        j = 81;
        break;
      case 1:
        j = 84;
        break;
      case 2:
        j = 27;
        break;
      case 3:
        j = 4;
        break;
      default:
        j = 52;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    return new String(arrayOfChar).intern();
  }

  public static boolean verifyMd5(String paramString, File paramFile)
  {
    new StringBuilder(strings[1]).append(paramString).toString();
    PushLogger.debug();
    if ((paramString == null) || ("".equals(paramString)))
    {
      // nothing to compare against, so the file is accepted
      new StringBuilder(strings[4]).append(paramString).append(strings[2]).toString();
      PushLogger.debug();
      return true;
    }
    if (paramFile.exists())
    {
      if (paramFile.length() == 0L)
        return false;
      String str1 = toHexDigest(paramFile);
      new StringBuilder(strings[3]).append(str1).toString();
      PushLogger.debug();
      if ((str1 != null) && (!"".equals(str1)) && (str1.equals(paramString)))
      {
        PushLogger.debug();
        return true;
      }
      PushLogger.debug();
    }
    return false;
  }

  private static byte[] digestFile(File paramFile)
  {
    InputStream localInputStream = null;
    MessageDigest localMessageDigest = null;
    try
    {
      localInputStream = new FileInputStream(paramFile);
      byte[] arrayOfByte = new byte[1024];
      localMessageDigest = MessageDigest.getInstance(strings[0]);
      int i;
      do
      {
        i = localInputStream.read(arrayOfByte);
        if (i > 0)
          localMessageDigest.update(arrayOfByte, 0, i);
      }
      while (i != -1);
    }
    catch (Exception localException)
    {
      PushLogger.error();
      localMessageDigest = null;
    }
    finally
    {
      if (localInputStream != null)
      {
        try
        {
          localInputStream.close();
        }
        catch (IOException localIOException)
        {
          PushLogger.error();
          return null;
        }
      }
    }
    return localMessageDigest == null ? null : localMessageDigest.digest();
  }

  private static String toHexDigest(File paramFile)
  {
    byte[] arrayOfByte = digestFile(paramFile);
    String str = "";
    if ((arrayOfByte != null) && (arrayOfByte.length > 0))
      for (int i = 0; i < arrayOfByte.length; i++)
        str = str + Integer.toString(256 + (0xFF & arrayOfByte[i]), 16).substring(1);
    return str;
  }
}
