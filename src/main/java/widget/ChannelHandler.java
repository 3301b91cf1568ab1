/*
 * Serves two platform channels picked by kind: kind 25 answers with the activities that process
 * plain text, and any other kind applies orientation, system-bar visibility and bar colors to the
 * shared activity's window. Arguments go through static SharedPreferencesPlugin parsers; each
 * handled call replies success with null, or an error carrying the exception's message.
 */
package widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.Window;
import channels.MethodCall;
import channels.MethodCallHandler;
import channels.Result;
import chrome.SystemChromeStyle;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import platform.SystemUiOverlay;
import sharedpreferences.SharedPreferencesPlugin;

/** The handler of flutter/platform (kind 24) and flutter/processtext (kind 25). */
public final class ChannelHandler implements MethodCallHandler {
  /**
   * Let content lay out under both bars with stable insets; every entry of MODE_FLAGS includes
   * these.
   */
  private static final int LAYOUT_FLAGS =
      View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
  /**
   * The base state from which overlay requests clear bits.
   */
  private static final int HIDDEN_FLAGS =
      LAYOUT_FLAGS | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
  // leanBack, immersive, immersiveSticky and edgeToEdge, as parseSystemUiMode numbers them from 1.
  private static final int[] MODE_FLAGS = {
    HIDDEN_FLAGS,
    HIDDEN_FLAGS | View.SYSTEM_UI_FLAG_IMMERSIVE,
    HIDDEN_FLAGS | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
    LAYOUT_FLAGS
  };

  private final SharedPreferencesPlugin owner;
  private final int kind;

  public ChannelHandler(SharedPreferencesPlugin owner, int kind) {
    this.owner = owner;
    this.kind = kind;
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    // Returns before the shared activity is read, so text actions do not depend on a registered
    // activity.
    if (kind == 25) {
      if ("ProcessText.queryTextActions".equals(call.method)) {
        result.success(queryTextActions((PackageManager) owner.first));
      } else {
        result.notImplemented();
      }
      return;
    }
    // Read outside the try, so a missing shared state or window throws from this method instead of
    // becoming an error reply.
    Activity activity = SharedPreferencesPlugin.sharedState.activity;
    View decorView = activity.getWindow().getDecorView();
    try {
      switch (call.method) {
        case "SystemChrome.setPreferredOrientations":
          activity.setRequestedOrientation(
              SharedPreferencesPlugin.parseDeviceOrientations(owner, (JSONArray) call.arguments));
          break;
        case "SystemChrome.setEnabledSystemUIOverlays":
          {
            // Starts with both bars hidden and sticky immersive, and each listed overlay clears
            // the bits that hide it. Example: [top] clears FULLSCREEN and leaves navigation
            // hidden; [top, bottom] leaves only layout-stable, layout-fullscreen and
            // immersive-sticky; an empty list keeps both bars hidden.
            int flags = HIDDEN_FLAGS | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            for (Object overlay : SharedPreferencesPlugin.parseSystemUiOverlays(owner, (JSONArray) call.arguments)) {
              // Any parsed value that is not TOP_OVERLAYS by identity is handled as the bottom
              // overlay.
              flags &=
                  overlay == SystemUiOverlay.TOP_OVERLAYS
                      ? ~View.SYSTEM_UI_FLAG_FULLSCREEN
                      : ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            decorView.setSystemUiVisibility(flags);
            break;
          }
        case "SystemChrome.setEnabledSystemUIMode":
          // Subtracting 1 turns the mode number into an index, so immersive (2) reads index 1; a
          // number outside 1 to 4 throws ArrayIndexOutOfBoundsException, which the catch turns
          // into an error reply.
          decorView.setSystemUiVisibility(
              MODE_FLAGS[SharedPreferencesPlugin.parseSystemUiMode(owner, (String) call.arguments) - 1]);
          break;
        case "SystemChrome.setSystemUIOverlayStyle":
          setBarColors(
              activity.getWindow(),
              SharedPreferencesPlugin.parseSystemUiOverlayStyle(owner, (JSONObject) call.arguments));
          break;
        default:
          result.notImplemented();
          return;
      }
      result.success(null);
    } catch (Exception e) {
      // The parse methods throw for unknown names, some of them unchecked.
      result.error("error", e.getMessage(), null);
    }
  }

  /**
   * Applies only the colors that are set and ignores the style's brightness and contrast fields;
   * Window.setNavigationBarDividerColor is available from API level 28.
   */
  private static void setBarColors(Window window, SystemChromeStyle style) {
    if (style.statusBarColor != null) {
      window.setStatusBarColor(style.statusBarColor);
    }
    if (style.systemNavigationBarColor != null) {
      window.setNavigationBarColor(style.systemNavigationBarColor);
    }
    if (style.systemNavigationBarDividerColor != null) {
      window.setNavigationBarDividerColor(style.systemNavigationBarDividerColor);
    }
  }

  /** Activity name to label of each activity that processes plain text. */
  private static HashMap<String, String> queryTextActions(PackageManager packageManager) {
    Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
    HashMap<String, String> actions = new HashMap<>();
    for (ResolveInfo info : activities) {
      // Keyed by activity class name, so two packages with the same class name keep only the label
      // seen later.
      actions.put(info.activityInfo.name, info.loadLabel(packageManager).toString());
    }
    return actions;
  }
}
