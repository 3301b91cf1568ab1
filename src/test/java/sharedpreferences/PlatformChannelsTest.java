package sharedpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import app.PluginRegistrant;
import dart.DartMessenger;
import example.Outcome;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformChannelsTest {
  private final DartMessenger messenger = new DartMessenger();
  private Activity activity;

  @Before
  public void register() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    PluginRegistrant.registerWith(messenger, activity);
  }

  private Outcome platform(String method, Object arguments) throws InterruptedException {
    return Outcome.call(messenger, "flutter/platform", method, arguments);
  }

  @Test
  public void setsPreferredOrientations() throws Exception {
    platform("SystemChrome.setPreferredOrientations", new JSONArray().put("DeviceOrientation.landscapeLeft"));
    assertEquals(0, activity.getRequestedOrientation());
    // Mask 6 has no direct mapping: the first entry, portraitDown, decides.
    platform("SystemChrome.setPreferredOrientations",
        new JSONArray().put("DeviceOrientation.portraitDown").put("DeviceOrientation.landscapeLeft"));
    assertEquals(9, activity.getRequestedOrientation());

    Outcome unknown = platform("SystemChrome.setPreferredOrientations", new JSONArray().put("DeviceOrientation.up"));
    assertEquals("error", unknown.errorCode);
    assertEquals(9, activity.getRequestedOrientation());
  }

  @Test
  public void setsSystemUi() throws Exception {
    View decorView = activity.getWindow().getDecorView();
    platform("SystemChrome.setEnabledSystemUIOverlays", new JSONArray().put("SystemUiOverlay.top"));
    int flags = decorView.getSystemUiVisibility();
    assertEquals(0, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    platform("SystemChrome.setEnabledSystemUIMode", "SystemUiMode.edgeToEdge");
    assertEquals(0, decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    JSONObject style = new JSONObject().put("statusBarColor", 0xFF112233).put("statusBarIconBrightness", "Brightness.dark");
    assertTrue(platform("SystemChrome.setSystemUIOverlayStyle", style).received);
    assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
    assertEquals("error", platform("SystemChrome.setSystemUIOverlayStyle",
        new JSONObject().put("statusBarIconBrightness", "Brightness.dim")).errorCode);
    assertTrue(platform("SystemChrome.setApplicationSwitcherDescription", null).notImplemented);
  }

  @Test
  public void queriesTextActions() throws Exception {
    assertTrue(((Map<?, ?>) Outcome.call(messenger, "flutter/processtext", "ProcessText.queryTextActions", null).value)
        .isEmpty());

    ComponentName translate = new ComponentName("com.example.translate", "com.example.translate.Translate");
    IntentFilter filter = new IntentFilter(Intent.ACTION_PROCESS_TEXT);
    filter.addDataType("text/plain");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(translate);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(translate, filter);

    Map<?, ?> actions = (Map<?, ?>) Outcome.call(messenger, "flutter/processtext", "ProcessText.queryTextActions", null).value;
    assertEquals(1, actions.size());
    assertTrue(actions.containsKey("com.example.translate.Translate"));
  }
}
