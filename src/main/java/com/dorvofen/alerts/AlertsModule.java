package com.dorvofen.alerts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dorvofen.core.CoreModule;
import com.dorvofen.core.PwLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base module registered with the core. It passes its name and versions to CoreModule and runs the
 * alerts launch step once the core is ready.
 */
class AlertsModule extends CoreModule {

    /** Key for logging */
    private static final String TAG = "AlertsModule";

    /** Package that will be included in log statements */
    protected static final String mPackageName = "MaaSAlerts";

    /**
     * Constructor for the AlertsModule, which should be called by subclasses.
     */
    protected AlertsModule() {
        super(mPackageName, Config.SDK_VERSION, Config.CORE_REQUIRED_VERSION,
                Config.ENVIRONMENT);
    }

    /**
     * This method will be executed when PwCoreModule is initialized to run any work
     * needed for the current module.
     *
     * @param context The application context (or the GCM one).
     * @param isFreshInstall True if the PwCoreModule is initializing for the first time.
     * @param isUpdated True if the PwCoreModule has been updated.
     */
    @Override
    protected final void onCoreInitialized(Context context, boolean isFreshInstall, boolean isUpdated) {
        super.onCoreInitialized(context, isFreshInstall, isUpdated);
        PwLog.d(TAG, "AlertsModule: " + getInstalledVersionCode()
                + ": fresh = " + isFreshModuleInstall()
                + ", updated = " + isModuleUpdated());
        // Launch handling runs on every core initialization, not only on a fresh install or an
        // update.
        PwAlertsRegister.applicationLaunch(context);
    }
    
    /**
     * Hash based on the module's package name.
     */
    @Override
    public int hashCode() {
      // The hash depends only on the constant package name, so every instance hashes alike. This
      // matches equals, which treats all instances of the same class as equal.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((mPackageName == null) ? 0 : mPackageName.hashCode());
      return result;
    }

    /**
     * Equal to any object of the same class.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) { //object is being compared to itself
        return true;
      }
      if (obj == null) { //object is null
        return false;
      }
      if (getClass() != obj.getClass()) { //object is not of the same class
        return false;
      }
      // Any two objects of exactly the same runtime class are equal. getClass is compared rather
      // than instanceof, so a subclass instance never equals a base instance.
      return true;
    }
    
    /**
     * Collects every GCM manifest problem into one newline-separated message instead of stopping
     * at the first. An empty string means no problem was found.
     */
    static String checkManifest(Context context) {
          String errorGCMMsg = "";
          PackageManager pm = context.getPackageManager();
          String packageName = context.getPackageName();
          
          // check permission
          String permissionName = packageName + ".permission.C2D_MESSAGE";
          // Declaring the permission and holding it are checked separately, so a manifest missing
          // both gets two messages.
          try {
            pm.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
          } catch (PackageManager.NameNotFoundException e) {
            errorGCMMsg += "\n#Application does not define permission " + permissionName + "\n\n";
          }

          int res = context.checkCallingOrSelfPermission(permissionName);
          if (res != PackageManager.PERMISSION_GRANTED) {
            errorGCMMsg += "\n#Application does not use permission " + permissionName + "\n\n";
          }
          
          // In test mode the GCM RECEIVE permission is not required.
          if(!AlertsFactory.getInstance().isTestEnabled()) {
              res = context.checkCallingOrSelfPermission(
                      "com.google.android.c2dm.permission.RECEIVE");
              if (res != PackageManager.PERMISSION_GRANTED) {
                  errorGCMMsg += "\n#Application does not use permission "
                          + "com.google.android.c2dm.permission.RECEIVE"
                          + "\n\n";
              }
          }
          
          // check receivers
          PackageInfo receiversInfo = null;
          try {
              receiversInfo = pm.getPackageInfo(
                      packageName, PackageManager.GET_RECEIVERS);
          } catch (PackageManager.NameNotFoundException e) {
              errorGCMMsg += "\n#Could not get receivers for package " + packageName + "\n\n";
          }
          ActivityInfo[] receivers = receiversInfo.receivers;
          if (receivers == null || receivers.length == 0) {
              errorGCMMsg += "\n#No receiver for package " + packageName + "\n\n";
          } else {
              // Only receivers guarded by the SEND permission count as allowed. checkReceiver
              // compares resolved receiver class names against this set.
              Set<String> allowedReceivers = new HashSet<String>();
              for (ActivityInfo receiver : receivers) {
                  if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                      allowedReceivers.add(receiver.name);
                  }
              }
              if (allowedReceivers.isEmpty()) {
                  errorGCMMsg += "\n#No receiver allowed to receive "
                          + "com.google.android.c2dm.permission.SEND" + "\n\n";
              }
              // Both actions are checked even when no receiver is allowed, so the message lists
              // every missing piece.
              errorGCMMsg += checkReceiver(
                      context, allowedReceivers, "com.google.android.c2dm.intent.REGISTRATION");
              errorGCMMsg += checkReceiver(
                  context, allowedReceivers, "com.google.android.c2dm.intent.RECEIVE");
          }
          return errorGCMMsg;
      }
    
    /**
     * Checks whether all receivers are allowed to receive messages from GCM.
     */
    private static String checkReceiver(Context context, Set<String> allowedReceivers, String action) {
        String errorGCMMsg = "";
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        // Resolution is limited to this app's package, so receivers in other apps are not counted.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        if (receivers.isEmpty()) {
          errorGCMMsg += "\n#No receivers for action " + action + "\n\n";
        }
        for (ResolveInfo receiver : receivers) {
            String name = receiver.activityInfo.name;
            // Only the first receiver lacking the SEND permission is reported for this action,
            // then the loop stops.
            if (!allowedReceivers.contains(name)) {
              errorGCMMsg += "\n#Receiver " + name + " is not set with permission "
                  + "com.google.android.c2dm.permission.SEND" + "\n\n";
            break;
          }
        }
        return errorGCMMsg;
    }
}
