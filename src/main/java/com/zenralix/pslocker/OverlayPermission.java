/*
 * Answers whether the app may draw over other apps, picking a checker once at class load from the
 * SDK level. Version M and later use Settings.canDrawOverlays, KitKat through the release before M
 * query AppOps, and older versions always answer true. isOverlayAllowed delegates to that static
 * checker. The AppOps path calls checkOpNoThrow or noteOpNoThrow by reflection with a numeric op
 * code, and when the mode defers, it falls back to checking SYSTEM_ALERT_WINDOW as an ordinary
 * permission.
 */
package com.zenralix.pslocker;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class OverlayPermission {
    /**
     * Assigned once in the static initializer, which covers every SDK level, so it is non-null by
     * the time isOverlayAllowed runs.
     */
    private static BaseChecker checker;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checker = new ModernChecker();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            checker = new OpsChecker();
        }
        else {
            checker = new BaseChecker();
        }
    }

    public static boolean isOverlayAllowed(Context context) {
        return OverlayPermission.checker.hasPermission(context);
    }

    static class BaseChecker {
        private BaseChecker() {
            super();
        }
        public boolean hasPermission(Context context) {
            return true;
        }
    }

    static final class ModernChecker extends BaseChecker {
        private ModernChecker() {
            super();
        }
        @Override
        public final boolean hasPermission(Context context) {
            return Settings.canDrawOverlays(context);
        }
    }

    static final class OpsChecker extends BaseChecker {
        private static final String[] overlayPermissions;

        static {
            overlayPermissions = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};
        }

        private OpsChecker() {
            super();
        }

        @Override
        public final boolean hasPermission(Context context) {
            // Passes op code 24 with noteOp false, which selects checkOpNoThrow, and throwIfDenied
            // false, so a denial returns false instead of throwing.
            return OpsChecker.checkOp(context, android.os.Process.myUid(), context.getPackageName(), false, 24, OpsChecker.overlayPermissions, false);
        }

        /**
         * Returns true only for MODE_ALLOWED, or for MODE_DEFAULT with a granted permission; a
         * null packageName returns false without any query.
         */
        private static boolean checkOp(Context context, int uid, String packageName, boolean throwIfDenied, int op, String[] permissions, boolean noteOp) {
            boolean allowed = false;
            if (packageName != null) {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode;
                if (noteOp) {
                    try {
                        // noteOpNoThrow also records the access, while checkOpNoThrow only
                        // queries; if reflection fails, the mode becomes MODE_DEFAULT and the
                        // decision rests on the permission check.
                        mode = (Integer) AppOpsManager.class.getDeclaredMethod("noteOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOps, op, uid, packageName);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        mode = AppOpsManager.MODE_DEFAULT;
                    }
                }
                else {
                    try {
                        mode = (Integer) AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOps, op, uid, packageName);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        mode = AppOpsManager.MODE_DEFAULT;
                    }
                }

                // 0 means the op is allowed; 3 defers to the regular permission check
                switch(mode) {
                    case AppOpsManager.MODE_ALLOWED:
                        return true;
                    case AppOpsManager.MODE_DEFAULT:
                        for (String permission : permissions) {
                            // Any one granted permission from the list is enough.
                            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                                return true;
                            }
                        }
                        break;
                    // Any other mode, such as ignored or errored, falls through to denial.
                    default:
                        break;
                }

                // Builds a message naming the package and listing the permissions separated by ",
                // " and ending with ".", then throws it as a SecurityException.
                if (throwIfDenied) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(packageName);
                    builder.append(" was not granted ");
                    if (permissions.length > 1) {
                        builder.append(" either of these permissions: ");
                    }
                    else {
                        builder.append(" this permission: ");
                    }

                    for (int i = 0; i < permissions.length; i++) {
                        builder.append(permissions[i]);
                        builder.append(i == permissions.length - 1 ? "." : ", ");
                    }

                    throw new SecurityException(builder.toString());
                }
            }

            // allowed is only ever assigned false, so every path that reaches here returns false.
            return allowed;
        }
    }
}
