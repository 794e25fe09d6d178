/*
 * Builds a full-screen panel that shows a pushed app's details: a title bar with icon and title, a
 * scrolling body, and a bottom bar with two half-width buttons. The constructor builds the whole
 * view tree at once, taking asset file names and label texts from the string table E. The rating
 * row's star pattern is chosen at random once, when the panel is built. A later call to a(String,
 * boolean, boolean) replaces the body with a WebView that loads a URL and swaps which button is
 * visible. a() destroys that WebView, and a(OnClickListener) wires the second button.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.message.PushMessage;
import cn.jpush.android.util.PushLogger;

import java.io.IOException;
import java.util.Random;

public final class f
  extends LinearLayout
{
  /**
   * String table filled once by the static initializer; index 0 and 1 are the button labels, 2 and
   * 5 the star asset names, 3 the preview asset, 4 the icon asset, 6 and 7 the section headers, 8
   * the count suffix, 9 the text encoding, 10 the JavaScript interface name and 11 a log prefix.
   */
  private static final String[] E;
  /**
   * Null until a(String, boolean, boolean) creates it; a() destroys it but leaves the reference
   * set.
   */
  private WebView A;
  Bitmap C;
  Bitmap D;
  /**
   * Star bitmaps from assets E[2] and E[5]; each stays null if its asset fails to open.
   */
  private Bitmap v = null;
  private Bitmap w = null;
  /**
   * Row index into a, picked at random in the constructor and read by a(LinearLayout).
   */
  private int x = 0;
  /**
   * Each row gives the last two stars: 0 draws bitmap v and 1 draws w, so row 2, {0,1}, draws v
   * then w.
   */
  int[][] a = { { 0, 0 }, { 1, 1 }, { 0, 1 } };
  /**
   * Handler created with a reference to this panel.
   */
  Handler b = new g(this);
  private Context u;
  private PushMessage B;
  /**
   * Screen width in pixels; the constructor halves it to size each bottom button.
   */
  private int y;
  /**
   * Display density, used to scale the preview image to density-independent size.
   */
  private float z;
  private LinearLayout c;
  private LinearLayout d;
  ImageView i;
  private TextView j;
  private ScrollView k;
  private LinearLayout e;
  private TextView l_2;
  private TextView m;
  private TextView n;
  private TextView o;
  private LinearLayout h;
  private TextView p;
  private TextView q;
  private LinearLayout g;
  ImageView r;
  private LinearLayout f;
  private Button s;
  private Button t;
  
  // Decodes the XOR-obfuscated string table.
  static
  {
    // step starts at -1, so the default branch stores slot 0 first; steps 0 to 9 then fill slots 1
    // to 10, and step 10 fills slot 11 and publishes the array to E.
    String[] decoded = new String[12];
    String encoded = "";
    int step = -1;
    int slot = 0;
    outer: while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos;
      int xorPending;
      // A string of zero or one character is sent straight to the XOR branch, while a longer one
      // first passes the completion check with pos 0.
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
            // Keys repeat with period 5 by character position, so position 7 uses the key for 7 %
            // 5 = 2.
            switch (keyIndex % 5)
            {
            case 0: 
              key = 112;
              break;
            case 1: 
              key = 19;
              break;
            case 2: 
              key = 55;
              break;
            case 3: 
              key = 8;
              break;
            default: 
              key = 49;
              break;
            }
            chars[pos] = ((char)(ch ^ key));
            keyIndex++;
            // When the string is not empty, each pass of this loop XORs one character; keyIndex is
            // then copied back to advance pos by one.
            if (length != 0) {
              break;
            }
            pos = length;
          }
          pos = keyIndex;
          xorPending = 0;
          continue;
        }
        // pos has passed the last character, so the decoded text is interned and stored in the
        // current slot.
        if (length <= pos)
        {
          String value = new String(chars).intern();
          switch (step)
          {
          case 0: 
            decoded[slot] = value;
            encoded = "";
            step = 1;
            slot = 2;
            continue outer;
          case 1: 
            decoded[slot] = value;
            encoded = "";
            step = 2;
            slot = 3;
            continue outer;
          case 2: 
            decoded[slot] = value;
            encoded = "";
            step = 3;
            slot = 4;
            continue outer;
          case 3: 
            decoded[slot] = value;
            encoded = "";
            step = 4;
            slot = 5;
            continue outer;
          case 4: 
            decoded[slot] = value;
            encoded = "";
            step = 5;
            slot = 6;
            continue outer;
          case 5: 
            decoded[slot] = value;
            encoded = "";
            step = 6;
            slot = 7;
            continue outer;
          case 6: 
            decoded[slot] = value;
            encoded = "";
            step = 7;
            slot = 8;
            continue outer;
          case 7: 
            decoded[slot] = value;
            encoded = "";
            step = 8;
            slot = 9;
            continue outer;
          case 8: 
            decoded[slot] = value;
            encoded = "";
            step = 9;
            slot = 10;
            continue outer;
          case 9: 
            decoded[slot] = value;
            slot = 11;
            encoded = "";
            step = 10;
            continue outer;
          case 10: 
            decoded[slot] = value;
            E = decoded;
            break outer;
          default: 
            decoded[slot] = value;
            encoded = "";
            step = 0;
            slot = 1;
            continue outer;
          }
        }
        xorPending = 1;
      }
    }
  }
  
  public f(Context context, PushMessage message)
  {
    super(context, null);
    PushLogger.info();
    this.u = context;
    this.B = message;
    // Width and density are read before the bitmaps load and before any view is sized.
    this.y = this.u.getResources().getDisplayMetrics().widthPixels;
    this.z = this.u.getResources().getDisplayMetrics().density;
    // An IOException here leaves v and w null; a(LinearLayout) then skips the three leading stars.
    try
    {
      this.v = BitmapFactory.decodeStream(this.u.getAssets().open(E[2]));
      this.w = BitmapFactory.decodeStream(this.u.getAssets().open(E[5]));
    }
    catch (IOException e) {}
    // nextInt(3) yields 0, 1 or 2, one of the three pattern rows.
    this.x = new Random().nextInt(this.a.length);
    // rootParams is used again when c is added, so c fills this panel.
    LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    setLayoutParams(rootParams);
    setOrientation(LinearLayout.VERTICAL);
    setPadding(5, 5, 5, 5);
    this.c = new LinearLayout(this.u);
    this.c.setOrientation(LinearLayout.VERTICAL);
    this.c.setGravity(Gravity.CENTER);
    // A padding of 1 over the gray background leaves a one-pixel gray border around the inner
    // content.
    this.c.setPadding(1, 1, 1, 1);
    this.c.setBackgroundColor(Color.rgb(117, 117, 117));
    addView(this.c, rootParams);
    // The title bar has a fixed height of 75 pixels, which fits the 72-by-72 icon plus padding.
    LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 75);
    this.d = new LinearLayout(this.u);
    this.d.setBackgroundColor(Color.rgb(0, 160, 200));
    this.d.setPadding(5, 5, 5, 5);
    this.d.setOrientation(LinearLayout.HORIZONTAL);
    this.d.setGravity(Gravity.CENTER);
    this.c.addView(this.d, titleBarParams);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(72, 72);
    this.i = new ImageView(this.u);
    this.i.setScaleType(ImageView.ScaleType.FIT_XY);
    try
    {
      // If the icon asset is missing or fails to decode, the ImageView is left empty.
      Bitmap iconBitmap = BitmapFactory.decodeStream(this.u.getAssets().open(E[4]));
      if (iconBitmap != null) {
        this.i.setImageBitmap(iconBitmap);
      }
    }
    catch (IOException e) {}
    this.d.addView(this.i, iconParams);
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.j = new TextView(this.u);
    this.j.setMaxEms(10);
    this.j.setMaxLines(1);
    this.j.setSingleLine(true);
    this.j.setTextColor(Color.BLACK);
    this.j.setPadding(15, 0, 0, 0);
    this.j.setTextSize(20.0F);
    this.d.addView(this.j, titleParams);
    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.k = new ScrollView(this.u);
    // Weight 1 gives the scroll view all the height left between the title bar and the button bar,
    // which keeps the buttons at the bottom.
    scrollParams.weight = 1.0F;
    this.c.addView(this.k, scrollParams);
    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.e = new LinearLayout(this.u);
    this.e.setOrientation(LinearLayout.VERTICAL);
    this.k.addView(this.e, contentParams);
    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // A one-pixel top margin lets a thin strip of the gray border show above each header;
    // headerParams is used again for p.
    headerParams.setMargins(0, 1, 0, 0);
    this.l_2 = new TextView(this.u);
    this.l_2.setPadding(20, 5, 0, 5);
    this.l_2.setBackgroundColor(Color.rgb(229, 229, 229));
    this.l_2.setText(E[6]);
    this.l_2.setTextColor(Color.BLACK);
    this.l_2.setTextSize(15.0F);
    this.e.addView(this.l_2, headerParams);
    LinearLayout.LayoutParams infoRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    infoRowParams.setMargins(0, 1, 0, 0);
    LinearLayout infoRow = new LinearLayout(this.u);
    infoRow.setBackgroundColor(Color.rgb(247, 248, 249));
    infoRow.setGravity(Gravity.CENTER);
    this.e.addView(infoRow, infoRowParams);
    LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams infoColumnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Weight 1 lets the three-line text column take the spare width and pushes the rating column h
    // to the right.
    infoColumnParams.weight = 1.0F;
    LinearLayout infoColumn = new LinearLayout(this.u);
    infoColumn.setOrientation(LinearLayout.VERTICAL);
    infoRow.addView(infoColumn, infoColumnParams);
    this.m = new TextView(this.u);
    this.m.setPadding(20, 10, 5, 5);
    this.m.setTextColor(Color.BLACK);
    this.m.setTextSize(12.0F);
    infoColumn.addView(this.m, wrapParams);
    this.n = new TextView(this.u);
    this.n.setPadding(20, 5, 5, 5);
    this.n.setTextColor(Color.BLACK);
    this.n.setTextSize(12.0F);
    infoColumn.addView(this.n, wrapParams);
    this.o = new TextView(this.u);
    this.o.setPadding(20, 5, 5, 10);
    this.o.setTextColor(Color.BLACK);
    this.o.setTextSize(12.0F);
    infoColumn.addView(this.o, wrapParams);
    LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    infoColumnParams.weight = 1.0F;
    this.h = new LinearLayout(this.u);
    this.h.setOrientation(LinearLayout.VERTICAL);
    this.h.setGravity(Gravity.CENTER);
    this.h.setPadding(0, 0, 100, 0);
    infoRow.addView(this.h, ratingParams);
    // Must run after v, w and x are set, because the rating row reads all three.
    a(this.h);
    this.p = new TextView(this.u);
    this.p.setBackgroundColor(Color.rgb(229, 229, 229));
    this.p.setTextSize(15.0F);
    this.p.setPadding(20, 5, 5, 5);
    this.p.setTextColor(Color.BLACK);
    this.p.setText(E[7]);
    this.e.addView(this.p, headerParams);
    LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    descriptionParams.setMargins(0, 1, 0, 0);
    this.q = new TextView(this.u);
    this.q.setBackgroundColor(Color.rgb(247, 248, 249));
    this.q.setTextSize(12.0F);
    this.q.setPadding(20, 20, 20, 20);
    this.q.setTextColor(Color.BLACK);
    this.e.addView(this.q, descriptionParams);
    LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.g = new LinearLayout(this.u);
    this.g.setOrientation(LinearLayout.VERTICAL);
    this.g.setGravity(Gravity.CENTER);
    this.g.setPadding(0, 20, 0, 0);
    this.e.addView(this.g, previewParams);
    // Scales 220 by 300 by density; at density 2.0 the preview is 440 by 600 pixels.
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int)(this.z * 220.0F), (int)(this.z * 300.0F));
    this.r = new ImageView(this.u);
    this.r.setScaleType(ImageView.ScaleType.FIT_XY);
    try
    {
      Bitmap previewBitmap = BitmapFactory.decodeStream(this.u.getAssets().open(E[3]));
      if (previewBitmap != null) {
        this.r.setImageBitmap(previewBitmap);
      }
    }
    catch (IOException e) {}
    this.g.addView(this.r, imageParams);
    LinearLayout.LayoutParams buttonBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.f = new LinearLayout(this.u);
    this.f.setBackgroundColor(Color.rgb(0, 160, 200));
    this.f.setPadding(5, 5, 5, 5);
    this.f.setOrientation(LinearLayout.HORIZONTAL);
    this.f.setGravity(Gravity.CENTER);
    this.c.addView(this.f, buttonBarParams);
    // Each button gets half the screen width; on a 1080-pixel screen each is 540 pixels wide.
    int halfWidth = this.y / 2;
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(halfWidth, LayoutParams.WRAP_CONTENT);
    this.s = new Button(this.u);
    this.s.setText(E[0]);
    this.f.addView(this.s, buttonParams);
    this.t = new Button(this.u);
    this.t.setText(E[1]);
    this.f.addView(this.t, buttonParams);
  }
  
  // Builds the rating row: a row of star images followed by a random count.
  private void a(LinearLayout parent)
  {
    // Three leading stars of bitmap v are added only when v is loaded, followed by the two stars
    // chosen by the pattern row a[x].
    LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    LinearLayout starRow = new LinearLayout(this.u);
    int index = 0;
    starRow.setOrientation(LinearLayout.HORIZONTAL);
    starRow.setGravity(Gravity.CENTER);
    parent.addView(starRow, wrapParams);
    if (this.v != null) {
      for (int star = 0; star < 3; star++)
      {
        ImageView starView = new ImageView(this.u);
        starView.setImageBitmap(this.v);
        starRow.addView(starView, wrapParams);
      }
    }
    int[] pattern = this.a[this.x];
    // With a as initialized, every row has two entries, so this branch draws both stars from the
    // row.
    if (pattern.length == 2)
    {
      ImageView firstView = new ImageView(this.u);
      firstView.setImageBitmap(pattern[0] == 0 ? this.v : this.w);
      starRow.addView(firstView, wrapParams);
      ImageView secondView = new ImageView(this.u);
      secondView.setImageBitmap(pattern[1] == 0 ? this.v : this.w);
      starRow.addView(secondView, wrapParams);
    }
    else
    {
      // Used only for a row that does not have two entries; it then draws two stars of bitmap w.
      for (; index < 2; index++)
      {
        ImageView starView = new ImageView(this.u);
        starView.setImageBitmap(this.w);
        starRow.addView(starView, wrapParams);
      }
    }
    Random random = new Random();
    TextView countView = new TextView(this.u);
    countView.setPadding(10, 5, 5, 5);
    countView.setTextSize(15.0F);
    // nextInt(2000) + 200 gives a count from 200 to 2199, and E[8] is appended after it.
    countView.setText(String.valueOf(random.nextInt(2000) + 200) + E[8]);
    parent.addView(countView, wrapParams);
  }
  
  /**
   * Releases the WebView created by the URL-loading method; does nothing if no URL was ever
   * loaded.
   */
  public final void a()
  {
    if (this.A != null) {
      this.A.destroy();
    }
  }
  
  /**
   * Only the second button t receives the listener here; s gets none in this panel.
   */
  public final void a(View.OnClickListener listener)
  {
    if (this.t != null) {
      this.t.setOnClickListener(listener);
    }
  }
  
  public final void a(String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    new StringBuilder(E[11]).append(paramString).toString();
    PushLogger.info();
    // e is set by the constructor, so after construction this branch always runs.
    if (this.e != null)
    {
      // Hides the title bar and clears the body before the WebView is inserted, so the page fills
      // the scrolling area.
      this.d.setVisibility(View.GONE);
      this.e.removeAllViews();
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      localLayoutParams.weight = 1.0F;
      this.A = new WebView(this.u);
      // Clears the cache and sets LOAD_NO_CACHE, so each load fetches the page again.
      this.A.clearCache(true);
      this.A.getSettings().setJavaScriptEnabled(true);
      this.A.getSettings().setDefaultTextEncodingName(E[9]);
      this.A.getSettings().setSupportZoom(true);
      this.A.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      // The JavaScript bridge, built from the context and the message, is added only for file:
      // URLs; pages from other schemes get no bridge.
      if (android.webkit.URLUtil.isFileUrl(paramString)) {
        this.A.addJavascriptInterface(new cn.jpush.android.ui.l(this.u, this.B), E[10]);
      }
      this.A.setWebViewClient(new cn.jpush.android.ui.f(this.B));
      this.A.loadUrl(paramString);
      this.A.requestFocus();
      this.e.addView(this.A, localLayoutParams);
      // Hides the first button and shows the second; its listener comes from a(OnClickListener).
      this.s.setVisibility(View.GONE);
      this.t.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Both overrides only call the LinearLayout versions, so layout and measuring behave as in the
   * base class.
   */
  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
  }
  
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
