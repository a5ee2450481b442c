/*
 * Checks a permission in two stages: first the runtime permission grant, then the matching app op,
 * if the permission has one.
 */
package compat.content.permission.check;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;

public final class PermissionCheckUtil
{
	public static int checkOpPermission(@NonNull final Context context, @NonNull final String permission, final int pid, final int uid, String packageName)
	{
		int result;
		// Any result other than denied counts as granted here.
		if (context.checkPermission(permission, pid, uid) != PackageManager.PERMISSION_DENIED)
		{
			String op = AppOpsManagerCompat.permissionToOp(permission);
			// Permissions with no app op are decided by the grant alone.
			if (op == null)
			{
				result = PackageManager.PERMISSION_GRANTED;
			}
			else
			{
				if (packageName == null)
				{
					// With no package given, the first package sharing the uid is checked, and a
					// uid with no packages is denied.
					String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
					if (packageNames == null || packageNames.length <= 0)
					{
						return PackageManager.PERMISSION_DENIED;
					}

					packageName = packageNames[0];
				}

				// -2: permission granted but denied by the app op
				result = (AppOpsManagerCompat.noteProxyOp(context, op, packageName) != AppOpsManagerCompat.MODE_ALLOWED) ? -2 : PackageManager.PERMISSION_GRANTED;
			}
		}
		else
		{
			result = PackageManager.PERMISSION_DENIED;
		}

		return result;
	}

	public static int checkOwnPermission(@NonNull final Context context, @NonNull final String permission)
	{
		// Checks the calling process against its own package.
		return checkOpPermission(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
	}
}
