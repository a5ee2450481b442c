// Stand-in for the support library's AppOpsManagerCompat (support-v4 is served only as AARs):
// it hands on to the platform's AppOpsManager.
package android.support.v4.app;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsManagerCompat {

	public static final int MODE_ALLOWED = AppOpsManager.MODE_ALLOWED;

	public static String permissionToOp(String permission) {
		return AppOpsManager.permissionToOp(permission);
	}

	public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
		return context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, proxiedPackageName);
	}
}
