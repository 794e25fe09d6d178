/*
 * Checks a file against an expected hex digest string. verifyMd5 accepts at once when no expected
 * value is given and rejects missing or zero-length files. Otherwise it compares the expected
 * value with toHexDigest, which hex-encodes the bytes digestFile computes by streaming the file
 * through a MessageDigest whose algorithm name comes from the strings table.
 */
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

  public static boolean verifyMd5(String expectedMd5, File file)
  {
    new StringBuilder(strings[1]).append(expectedMd5).toString();
    PushLogger.debug();
    // A null or empty expected value skips the check and returns true without reading the file.
    if ((expectedMd5 == null) || ("".equals(expectedMd5)))
    {
      // nothing to compare against, so the file is accepted
      new StringBuilder(strings[4]).append(expectedMd5).append(strings[2]).toString();
      PushLogger.debug();
      return true;
    }
    if (file.exists())
    {
      // Zero-length files are rejected before any hashing.
      if (file.length() == 0L)
        return false;
      String actualMd5 = toHexDigest(file);
      new StringBuilder(strings[3]).append(actualMd5).toString();
      PushLogger.debug();
      // The comparison is case-sensitive and toHexDigest emits lowercase digits, so an uppercase
      // expected value never matches; the empty string from a failed read also fails here.
      if ((actualMd5 != null) && (!"".equals(actualMd5)) && (actualMd5.equals(expectedMd5)))
      {
        PushLogger.debug();
        return true;
      }
      PushLogger.debug();
    }
    return false;
  }

  private static byte[] digestFile(File file)
  {
    InputStream in = null;
    MessageDigest md = null;
    try
    {
      in = new FileInputStream(file);
      byte[] buffer = new byte[1024];
      md = MessageDigest.getInstance(strings[0]);
      int i;
      // Reads in 1024-byte chunks until read returns -1; a read of zero bytes is skipped by the i
      // > 0 guard.
      do
      {
        i = in.read(buffer);
        if (i > 0)
          md.update(buffer, 0, i);
      }
      while (i != -1);
    }
    catch (Exception e)
    {
      PushLogger.error();
      // Any failure while opening, selecting the algorithm or reading makes the result null.
      md = null;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          PushLogger.error();
          // A failing close also yields null, even when the digest was complete.
          return null;
        }
      }
    }
    return md == null ? null : md.digest();
  }

  private static String toHexDigest(File file)
  {
    byte[] digest = digestFile(file);
    String hex = "";
    if ((digest != null) && (digest.length > 0))
      for (int i = 0; i < digest.length; i++)
        hex = hex + Integer.toString(256 + (0xFF & digest[i]), 16).substring(1);
    // Empty when digestFile returned null.
    return hex;
  }
}
