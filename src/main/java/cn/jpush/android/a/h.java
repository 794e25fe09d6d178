/*
 * A push message of kind 1 that carries an app to promote, with fields keyed by the string table
 * bb. parseSpecific reads top-level flags into this object and, for kind 1, reads the content JSON
 * into the helper ac. display checks whether package a_4 is installed and either reports status
 * 997 and stops, or starts thread i or j with result code 998 or 995, depending on aa. showMessage
 * sends a message to ServiceInterface only when l.a returns true and the screen is on; otherwise
 * it passes the message to cn.jpush.android.api.d.a.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.message.MessageFactory;
import cn.jpush.android.message.PushMessage;
import cn.jpush.android.util.PushLogger;
import cn.jpush.android.util.PushUtils;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.service.ServiceInterface;

import org.json.JSONObject;

public class h
  extends PushMessage
{
  private static final String[] bb;
  /**
   * Text read from bb[15] during parsing.
   */
  public String V;
  public boolean W;
  public boolean X;
  /**
   * Passed with X to l.a in showMessage to decide how the message is shown.
   */
  public int Y;
  public boolean Z;
  /**
   * Package name checked by display with isPackageInstalled.
   */
  public String a_4;
  /**
   * Chooses the worker in display: 1, the parse default, starts i and 0 starts j.
   */
  public int aa;
  public String ab;
  public String ad;
  public boolean ae;
  public String ag;
  public boolean ah;
  /**
   * True unless parsing finds a bb[20] value other than 1.
   */
  public boolean af = true;
  /**
   * Holds the content fields and is created in the constructor with a reference to this message.
   */
  public k ac;
  
  // Decodes the XOR-obfuscated string table.
  static
  {
    // step starts at -1, so the default branch fills slot 0; steps 0 to 25 fill slots 1 to 26, and
    // step 26 fills slot 27 and publishes bb; each string is XOR-ed with a five-key cycle by
    // character position.
    String[] decoded = new String[28];
    String encoded = "";
    int step = -1;
    int slot = 0;
    outer: while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos;
      int xorPending;
      if (length <= 1)
      {
        pos = 0;
        xorPending = 1;
      }
      else
      {
        pos = 0;
        xorPending = 0;
      }
      while (true)
      {
        if (xorPending != 0)
        {
          int keyIndex = pos;
          while (true)
          {
            char ch = chars[pos];
            int key;
            switch (keyIndex % 5)
            {
            case 0: 
              key = 4;
              break;
            case 1: 
              key = 58;
              break;
            case 2: 
              key = 80;
              break;
            case 3: 
              key = 96;
              break;
            default: 
              key = 20;
              break;
            }
            chars[pos] = ((char)(ch ^ key));
            keyIndex++;
            if (length != 0) {
              break;
            }
            pos = length;
          }
          pos = keyIndex;
          xorPending = 0;
          continue;
        }
        // After storing, the inner loop exits and the outer loop starts again on the next encoded
        // string.
        if (length <= pos)
        {
          String value = new String(chars).intern();
          switch (step)
          {
          case 0: 
            decoded[slot] = value;
            slot = 2;
            encoded = "";
            step = 1;
            break;
          case 1: 
            decoded[slot] = value;
            slot = 3;
            encoded = "";
            step = 2;
            break;
          case 2: 
            decoded[slot] = value;
            encoded = "";
            step = 3;
            slot = 4;
            break;
          case 3: 
            decoded[slot] = value;
            encoded = "";
            step = 4;
            slot = 5;
            break;
          case 4: 
            decoded[slot] = value;
            slot = 6;
            encoded = "";
            step = 5;
            break;
          case 5: 
            decoded[slot] = value;
            slot = 7;
            encoded = "";
            step = 6;
            break;
          case 6: 
            decoded[slot] = value;
            slot = 8;
            encoded = "";
            step = 7;
            break;
          case 7: 
            decoded[slot] = value;
            slot = 9;
            encoded = "";
            step = 8;
            break;
          case 8: 
            decoded[slot] = value;
            slot = 10;
            encoded = "";
            step = 9;
            break;
          case 9: 
            decoded[slot] = value;
            slot = 11;
            encoded = "";
            step = 10;
            break;
          case 10: 
            decoded[slot] = value;
            slot = 12;
            encoded = "";
            step = 11;
            break;
          case 11: 
            decoded[slot] = value;
            slot = 13;
            encoded = "";
            step = 12;
            break;
          case 12: 
            decoded[slot] = value;
            slot = 14;
            encoded = "";
            step = 13;
            break;
          case 13: 
            decoded[slot] = value;
            slot = 15;
            encoded = "";
            step = 14;
            break;
          case 14: 
            decoded[slot] = value;
            encoded = "";
            step = 15;
            slot = 16;
            break;
          case 15: 
            decoded[slot] = value;
            encoded = "";
            step = 16;
            slot = 17;
            break;
          case 16: 
            decoded[slot] = value;
            encoded = "";
            step = 17;
            slot = 18;
            break;
          case 17: 
            decoded[slot] = value;
            encoded = "";
            step = 18;
            slot = 19;
            break;
          case 18: 
            decoded[slot] = value;
            encoded = "";
            step = 19;
            slot = 20;
            break;
          case 19: 
            decoded[slot] = value;
            encoded = "";
            step = 20;
            slot = 21;
            break;
          case 20: 
            decoded[slot] = value;
            encoded = "";
            step = 21;
            slot = 22;
            break;
          case 21: 
            decoded[slot] = value;
            encoded = "";
            step = 22;
            slot = 23;
            break;
          case 22: 
            decoded[slot] = value;
            encoded = "";
            step = 23;
            slot = 24;
            break;
          case 23: 
            decoded[slot] = value;
            encoded = "";
            step = 24;
            slot = 25;
            break;
          case 24: 
            decoded[slot] = value;
            encoded = "";
            step = 25;
            slot = 26;
            break;
          case 25: 
            decoded[slot] = value;
            slot = 27;
            encoded = "";
            step = 26;
            break;
          case 26: 
            decoded[slot] = value;
            bb = decoded;
            break outer;
          default: 
            decoded[slot] = value;
            encoded = "";
            step = 0;
            slot = 1;
            break;
          }
          break;
        }
        xorPending = 1;
      }
    }
  }
  
  public h()
  {
    // kind is set to 1 so that parseSpecific also reads the content block, unless a caller changes
    // kind first.
    this.kind = 1;
    this.ac = new k(this);
  }
  
  static void showMessage(h owner, h message, Context context)
  {
    // When l.a is true and the screen is on, the service handles the message; when the screen is
    // off, X is cleared and the message falls through to d.a.
    if (l.a(message.X, message.Y, context))
    {
      if (PushUtils.isScreenOn(context))
      {
        ServiceInterface.a(context, message);
        return;
      }
      message.X = false;
    }
    cn.jpush.android.api.d.a(context, message);
  }
  
  @Override
  public void display(Context context)
  {
    PushLogger.verbose();
    // With W false and the package installed, the status is 997 and no thread starts; with W true
    // and installed, the code is 998; when not installed, it is 995 whatever W is.
    boolean installed = PushUtils.isPackageInstalled(context, this.a_4);
    if ((!this.W) && (installed))
    {
      PushLogger.info();
      ServiceInterface.reportStatus(this.messageId, 997, context);
      return;
    }
    int resultCode;
    if ((this.W) && (installed))
    {
      PushLogger.info();
      resultCode = 998;
    }
    else
    {
      resultCode = 995;
    }
    if (this.aa == 1)
    {
      new i(this, this, context, resultCode).start();
      return;
    }
    // Any aa value other than 0 or 1 starts no thread and only logs a warning.
    if (this.aa == 0)
    {
      new j(this, context, resultCode, this).start();
      return;
    }
    new StringBuilder(bb[0]).append(this.aa).toString();
    PushLogger.warn();
  }
  
  @Override
  public boolean parseSpecific(Context context, JSONObject json)
  {
    PushLogger.verbose();
    this.a_4 = json.optString(bb[13], "");
    // Any positive value sets the flag, and a missing key leaves it false.
    this.W = (json.optInt(bb[22], 0) > 0);
    this.X = (json.optInt(bb[18], 0) > 0);
    this.Y = json.optInt(bb[26], 0);
    this.Z = (json.optInt(bb[5], 0) > 0);
    // Defaults to 1, so a message without this key uses thread i in display.
    this.aa = json.optInt(bb[3], 1);
    this.ab = json.optString(bb[24], "").trim();
    this.ad = json.optString(bb[14], "");
    this.V = json.optString(bb[15], "");
    this.ae = (json.optInt(bb[25], 0) > 0);
    // Only an exact 1 sets af; 2 clears it, and a missing key keeps it true.
    this.af = (json.optInt(bb[20], 1) == 1);
    if (this.kind == 1)
    {
      // A null content object makes parsing fail and leaves ac as it was.
      JSONObject contentJson = MessageFactory.getContentJson(context, this.messageId, json, bb[16]);
      if (contentJson == null) {
        return false;
      }
      k config = this.ac;
      PushLogger.verbose();
      config.a = contentJson.optString(bb[23], "");
      config.b = contentJson.optString(bb[10], "").trim();
      config.c = contentJson.optString(bb[21], "");
      config.d_2 = contentJson.optString(bb[2], "");
      // Inverted: e is true when the value is 0 or the key is missing.
      config.e = (contentJson.optInt(bb[12], 0) == 0);
      config.f = contentJson.optString(bb[9], "");
      config.g = contentJson.optString(bb[11], "");
      config.h = contentJson.optString(bb[8], "").trim();
      config.j = contentJson.optString(bb[19], "").trim();
      config.o.downloadRequired = (contentJson.optInt(bb[4], 0) == 1);
      // When i is true (value 0 or missing), k is built from the bb[1] array; otherwise k is left
      // unchanged.
      config.i = (contentJson.optInt(bb[27], 0) == 0);
      if (config.i) {
        config.k = cn.jpush.android.c.d.a(contentJson.optJSONArray(bb[1]));
      }
      // m and l are filled only while empty, so values already on ac win; l falls back from bb[17]
      // to bb[6] if the first is also empty.
      if (StringUtils.isEmpty(config.m)) {
        config.m = contentJson.optString(bb[7], "").trim();
      }
      if (StringUtils.isEmpty(config.l)) {
        config.l = contentJson.optString(bb[17], "").trim();
      }
      if (StringUtils.isEmpty(config.l)) {
        config.l = contentJson.optString(bb[6], "").trim();
      }
    }
    return true;
  }
}
