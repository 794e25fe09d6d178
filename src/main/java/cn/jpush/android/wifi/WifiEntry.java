/*
 * Immutable record of one Wi-Fi scan result: BSSID, signal level and SSID, taken from an Android
 * ScanResult or passed in directly, plus a WifiScanner reference. Entries sort by descending
 * level, count as equal when BSSID and level match, and serialize to a four-field JSONObject whose
 * keys come from the strings table.
 */
package cn.jpush.android.wifi;

import android.net.wifi.ScanResult;

import cn.jpush.android.util.PushLogger;

import org.json.JSONObject;

public final class WifiEntry
  implements Comparable
{
  private static final String[] strings = { decodeString(""), decodeString(""), decodeString(""), decodeString("") };
  /**
   * Only stored here; no method of this class reads it.
   */
  final WifiScanner scanner;
  public final String bssid;
  /**
   * Signal strength as given by ScanResult.level; compareTo, equals and hashCode all depend on it.
   */
  public final int level;
  public final String ssid;

  public WifiEntry(WifiScanner paramWifiScanner, ScanResult paramScanResult)
  {
    this.scanner = paramWifiScanner;
    this.bssid = paramScanResult.BSSID;
    this.level = paramScanResult.level;
    this.ssid = paramScanResult.SSID;
  }

  /**
   * Parameter order is BSSID, level, SSID.
   */
  public WifiEntry(WifiScanner paramWifiScanner, String paramString1, int paramInt, String paramString2)
  {
    this.scanner = paramWifiScanner;
    this.bssid = paramString1;
    this.level = paramInt;
    this.ssid = paramString2;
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
        j = 107;
        break;
      case 1:
        j = 31;
        break;
      case 2:
        j = 14;
        break;
      case 3:
        j = 19;
        break;
      default:
        j = 105;
      }
      arrayOfChar[i] = (char)(arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    return new String(arrayOfChar).intern();
  }

  // stronger signal sorts first
  @Override
  public final int compareTo(Object other)
  {
    // Subtracts this level from the other's: this -40 and other -70 give -30, so this entry sorts
    // first; an argument that is not a WifiEntry throws ClassCastException.
    return ((WifiEntry)other).level - this.level;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (other instanceof WifiEntry)
    {
      WifiEntry entry = (WifiEntry)other;
      // SSID is ignored, so two entries with the same BSSID and level are equal whatever their
      // SSIDs.
      if ((entry.level == this.level) && (entry.bssid.equals(this.bssid)))
        return true;
    }
    return false;
  }

  @Override
  public final int hashCode()
  {
    // Combines the same two fields that equals compares, so equal entries always share a hash
    // code.
    return this.bssid.hashCode() ^ this.level;
  }

  public final JSONObject toJson()
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put(strings[3], this.bssid);
      localJSONObject.put(strings[2], this.level);
      localJSONObject.put(strings[1], this.ssid);
      // The fourth field is always written as 0.
      localJSONObject.put(strings[0], 0);
      return localJSONObject;
    }
    catch (Exception localException)
    {
      PushLogger.error();
      // A JSONException part-way through returns the object holding whichever fields were already
      // put.
      return localJSONObject;
    }
  }
}
