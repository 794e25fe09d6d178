/*
 * Lazily created process-wide singleton that checks whether the app holds each given permission
 * and renders the results as a readable multi-line report.
 */
package object.vstc3.client;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static PermissionManager sInstance = null;
    private StringBuffer mPermissionBuffer = new StringBuffer();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        if (sInstance == null) {
            synchronized (PermissionManager.class) {
                if (sInstance == null) {
                    sInstance = new PermissionManager();
                }
            }
        }

        return sInstance;
    }

    public String checkPermissions(Context context,String... permissions){
        // Clears the report left by the previous call before rebuilding it.
        mPermissionBuffer.delete(0,mPermissionBuffer.length());
        for(String permission : permissions) {
            mPermissionBuffer.append(permission);
            mPermissionBuffer.append(" is applied? \n     ");
            mPermissionBuffer.append(isAppliedPermission(context, permission));
            mPermissionBuffer.append("\n\n");
        }
        return mPermissionBuffer.toString();
    }

    public boolean isAppliedPermission(Context context, String permission){
        // Context.checkSelfPermission exists from API level 23.
        return PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(permission);
    }
}
