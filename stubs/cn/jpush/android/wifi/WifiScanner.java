// Stand-in for the push SDK's Wi-Fi scanner: the owner type of its scanned entries.
package cn.jpush.android.wifi;

public class WifiScanner {
}
