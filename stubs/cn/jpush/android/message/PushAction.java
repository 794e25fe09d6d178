// Stand-in for the push SDK's notification message type: the fields its display getters read.
package cn.jpush.android.message;

public abstract class PushAction extends PushMessage {
	public String displayTitle;
	public String displayContent;
	public String link;
}
