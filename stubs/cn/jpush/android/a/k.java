// Stand-in for the push SDK's app details of an app message: the fields the message fills from its content.
package cn.jpush.android.a;

import java.io.Serializable;
import java.util.ArrayList;

public final class k implements Serializable {
	public String a;
	public String b;
	public String c;
	public String d_2;
	public boolean e;
	public String f;
	public String g;
	public String h;
	public boolean i;
	public String j;
	public ArrayList<String> k;
	public String l;
	public String m;
	public h o;

	public k(h message) {
		this.o = message;
	}
}
