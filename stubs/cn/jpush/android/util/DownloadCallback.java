// Stand-in for the push SDK's download callback: told whether a download worked and where the file went.
package cn.jpush.android.util;

public interface DownloadCallback {
	void onResult(boolean ok, String path);
}
