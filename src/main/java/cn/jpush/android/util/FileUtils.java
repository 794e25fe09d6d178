/*
 * Static helpers for file names, reading text lines, recursive deletion and writing byte or text
 * content to a path. Both writers follow the same order: check inputs, create the file if absent,
 * open a FileOutputStream (which truncates any existing content), write, flush, and close in a
 * finally block. Charset names, log text and the exception message come from the strings table,
 * which decodeString fills once when the class initializes.
 */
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
  /**
   * Index 4 names the charset readLines uses, index 0 the one writeTextFile encodes with, and
   * index 3 the message of the null-context exception.
   */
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

  public static String getFileExtension(String fileName)
  {
    if (!StringUtils.isEmpty(fileName))
    {
      int i = fileName.lastIndexOf("");
      int j = fileName.length();
      // An index of 0, or one at the last character, gives no extension, so the method falls back
      // to the empty string.
      if ((i > 0) && (i + 1 != j))
        return fileName.substring(i, fileName.length());
    }
    return "";
  }

  public static String getFileName(String path)
  {
    if (StringUtils.isEmpty(path))
      return "";
    int i = path.lastIndexOf("");
    return path.substring(i + 1, path.length());
  }

  public static ArrayList<String> readLines(InputStream in)
  {
    ArrayList<String> lines = new ArrayList<>();
    try
    {
      // The charset name comes from strings[4]; an unsupported name throws here, and the catch
      // below returns the still-empty list.
      InputStreamReader reader = new InputStreamReader(in, strings[4]);
      BufferedReader bufferedReader = new BufferedReader(reader, 2048);
      while (true)
      {
        String line = bufferedReader.readLine();
        if (line == null)
          break;
        // Lines are trimmed and blank ones dropped, so the list holds only non-empty trimmed lines
        // in file order.
        line = line.trim();
        if ("".equals(line))
          continue;
        lines.add(line);
      }
      reader.close();
      bufferedReader.close();
      return lines;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // A failure part-way through returns the lines gathered so far instead of propagating.
      return lines;
    }
  }

  public static void deleteRecursive(String path)
  {
    File file = new File(path);
    if (file.exists())
    {
      if (file.isDirectory())
      {
        // Children are removed depth first, so each directory is already empty when its own delete
        // runs.
        for (File child : file.listFiles())
        {
          deleteRecursive(child.getAbsolutePath());
          child.delete();
        }
      }
      file.delete();
    }
  }

  public static boolean writeBytesFile(String path, byte[] data, Context context)
    throws IOException
  {
    // Runs before the argument check, so the external folders are created even when nothing gets
    // written.
    StorageUtils.createExternalDirs(context);
    // False means an empty path or zero-length data; I/O failures are not caught here and reach
    // the caller as IOException.
    if ((!TextUtils.isEmpty(path)) && (data.length > 0))
    {
      File file = new File(path);
      if (!file.exists())
        file.createNewFile();
      FileOutputStream out = null;
      try
      {
        out = new FileOutputStream(file);
        out.write(data);
        out.flush();
      }
      finally
      {
        if (out != null)
          out.close();
      }
      return true;
    }
    return false;
  }

  public static boolean writeTextFile(String path, String text, Context context)
  {
    // Apart from this check, the context is not used in this method.
    if (context == null)
      throw new IllegalArgumentException(strings[3]);
    new StringBuilder(strings[2]).append(path).append(strings[1]).append(text).toString();
    PushLogger.verbose();
    if ((!TextUtils.isEmpty(path)) && (!TextUtils.isEmpty(text)))
    {
      try
      {
        File file = new File(path);
        if (!file.exists())
          file.createNewFile();
        FileOutputStream out = null;
        try
        {
          out = new FileOutputStream(file);
          // Encoded with the charset named by strings[0]; an unknown name raises
          // UnsupportedEncodingException, which the IOException handler below catches, so the
          // method returns false.
          out.write(text.getBytes(strings[0]));
          out.flush();
        }
        finally
        {
          if (out != null)
            out.close();
        }
        return true;
      }
      catch (IOException e)
      {
        PushLogger.error();
      }
    }
    return false;
  }
}
