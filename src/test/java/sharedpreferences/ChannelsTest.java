/*
 * Exercises the registered plugins end to end the way Dart would, by sending method calls through
 * a DartMessenger and checking the replies and the Android state they change. Before each test,
 * register builds a Robolectric activity and has PluginRegistrant attach its handlers to the
 * messenger, so every call in that test works on the same activity. Calls go through Outcome.call,
 * which idles the main looper until a reply lands. Tests cover the preferences channel,
 * flutter/platform and flutter/processtext.
 */
package sharedpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import app.PluginRegistrant;
import dart.DartMessenger;
import example.Outcome;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
  /**
   * JUnit makes a new test object for each test method, so every test starts with a fresh
   * messenger and no handlers left from another test.
   */
  private final DartMessenger messenger = new DartMessenger();
  private Activity activity;

  @Before
  public void register() {
    // setup() runs the activity through create, start and resume; the plugins get this instance,
    // so the orientation, window and package manager checks below read from it.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    PluginRegistrant.registerWith(messenger, activity);
  }

  /**
   * If no reply comes within Outcome's wait, received stays false and value stays null, so the
   * casts and asserts in the tests fail instead of hanging.
   */
  private Outcome call(String method, Object arguments) throws InterruptedException {
    return Outcome.call(messenger, PluginRegistrant.PREFERENCES_CHANNEL, method, arguments);
  }

  @Test
  public void setsEachTypeAndReadsItBack() throws Exception {
    // Far beyond the long range; setInt is expected to keep it whole and give back an equal
    // BigInteger.
    BigInteger big = new BigInteger("123456789012345678901234567890");
    assertEquals(true, call("setBool", Outcome.entry("flutter.bool", true)).value);
    // 1L << 40 is 1099511627776, above Integer.MAX_VALUE, so it must come back as a long, not cut
    // to an int.
    call("setInt", Outcome.entry("flutter.long", 1L << 40));
    call("setInt", Outcome.entry("flutter.big", big));
    call("setDouble", Outcome.entry("flutter.double", 1.5));
    call("setString", Outcome.entry("flutter.string", "text"));
    call("setStringList", Outcome.entry("flutter.list", Arrays.asList("a", "b")));
    // commit is expected to answer true before the values are read back with getAll.
    assertEquals(true, call("commit", null).value);

    Map<?, ?> all = (Map<?, ?>) call("getAll", null).value;
    assertEquals(true, all.get("flutter.bool"));
    assertEquals(1L << 40, all.get("flutter.long"));
    assertEquals(big, all.get("flutter.big"));
    assertEquals(1.5, all.get("flutter.double"));
    assertEquals("text", all.get("flutter.string"));
    assertEquals(Arrays.asList("a", "b"), all.get("flutter.list"));

    call("remove", Outcome.entry("flutter.bool", null));
    // Six keys were written, so removing flutter.bool leaves 5.
    assertEquals(5, ((Map<?, ?>) call("getAll", null).value).size());
    call("clear", null);
    assertTrue(((Map<?, ?>) call("getAll", null).value).isEmpty());
  }

  @Test
  public void migratesStoredSetToList() throws Exception {
    // The test writes a string set straight through Android under the file name the plugin reads,
    // bypassing the channel; mode 0 is MODE_PRIVATE.
    SharedPreferences preferences = activity.getSharedPreferences("FlutterSharedPreferences", 0);
    preferences.edit().putStringSet("flutter.set", new HashSet<>(Arrays.asList("x"))).commit();

    // getAll must report the stored set as a list.
    assertEquals(Arrays.asList("x"), ((Map<?, ?>) call("getAll", null).value).get("flutter.set"));
    // Reading also rewrites the stored entry: getString would throw ClassCastException on a set,
    // so this passing shows the value is now a String starting with the fixed list prefix.
    assertTrue(preferences.getString("flutter.set", "").startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"));
  }

  @Test
  public void laterDictionaryWins() throws Exception {
    // k is in both files and only appears just in the first; mode 0 is MODE_PRIVATE.
    activity.getSharedPreferences("first", 0).edit().putString("k", "1").putLong("only", 7L).commit();
    activity.getSharedPreferences("second", 0).edit().putString("k", "2").commit();
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("keys", Arrays.asList("first", "second"));

    // Files are merged in the order keys lists them, so k takes 2 from second while only keeps 7
    // from first, as a long.
    Map<?, ?> all = (Map<?, ?>) call("getAllFromDictionary", arguments).value;
    assertEquals("2", all.get("k"));
    assertEquals(7L, all.get("only"));
  }

  @Test
  public void refusesReservedPrefixAndUnknownMethod() throws Exception {
    // Values that start with one of the prefixes the plugin keeps for its own encodings are
    // refused with StorageError, whatever follows the prefix.
    Outcome clash = call("setString", Outcome.entry("flutter.s", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vyzz"));
    assertEquals("StorageError", clash.errorCode);
    Outcome doubleClash = call("setString", Outcome.entry("flutter.d", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUutext"));
    assertEquals("StorageError", doubleClash.errorCode);
    // An empty map shows neither refused value was stored.
    assertTrue(((Map<?, ?>) call("getAll", null).value).isEmpty());
    // setFloat is not a known method, so the reply is notImplemented rather than an error.
    assertTrue(call("setFloat", Outcome.entry("flutter.f", 1f)).notImplemented);
  }

  /**
   * Same as call, but on the flutter/platform channel, where the SystemChrome calls arrive.
   */
  private Outcome platform(String method, Object arguments) throws InterruptedException {
    return Outcome.call(messenger, "flutter/platform", method, arguments);
  }

  @Test
  public void setsPreferredOrientations() throws Exception {
    platform("SystemChrome.setPreferredOrientations", new JSONArray().put("DeviceOrientation.landscapeLeft"));
    // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
    assertEquals(0, activity.getRequestedOrientation());
    // Mask 6 has no direct mapping: the first entry, portraitDown, decides.
    platform("SystemChrome.setPreferredOrientations",
        new JSONArray().put("DeviceOrientation.portraitDown").put("DeviceOrientation.landscapeLeft"));
    // 9 is ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT.
    assertEquals(9, activity.getRequestedOrientation());

    // An unknown orientation name replies with error code error and leaves the earlier
    // orientation, 9, in place.
    Outcome unknown = platform("SystemChrome.setPreferredOrientations", new JSONArray().put("DeviceOrientation.up"));
    assertEquals("error", unknown.errorCode);
    assertEquals(9, activity.getRequestedOrientation());
  }

  @Test
  public void setsSystemUi() throws Exception {
    View decorView = activity.getWindow().getDecorView();
    // Enabling only the top overlay keeps the status bar, so FULLSCREEN stays clear, and hides the
    // navigation bar.
    platform("SystemChrome.setEnabledSystemUIOverlays", new JSONArray().put("SystemUiOverlay.top"));
    int flags = decorView.getSystemUiVisibility();
    assertEquals(0, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    // edgeToEdge takes a plain string argument and clears the hide-navigation flag set just above.
    platform("SystemChrome.setEnabledSystemUIMode", "SystemUiMode.edgeToEdge");
    assertEquals(0, decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    // 0xFF112233 is a negative int in Java; it travels through the JSON as that int and must match
    // the window's status bar colour exactly.
    JSONObject style = new JSONObject().put("statusBarColor", 0xFF112233).put("statusBarIconBrightness", "Brightness.dark");
    assertTrue(platform("SystemChrome.setSystemUIOverlayStyle", style).received);
    assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
    // Brightness.dim is not a known brightness, so the style call replies error.
    assertEquals("error", platform("SystemChrome.setSystemUIOverlayStyle",
        new JSONObject().put("statusBarIconBrightness", "Brightness.dim")).errorCode);
    // With null arguments, setApplicationSwitcherDescription is expected to answer notImplemented.
    assertTrue(platform("SystemChrome.setApplicationSwitcherDescription", null).notImplemented);
  }

  @Test
  public void queriesTextActions() throws Exception {
    // While no activity can handle ACTION_PROCESS_TEXT, the query returns an empty map, not null.
    assertTrue(((Map<?, ?>) Outcome.call(messenger, "flutter/processtext", "ProcessText.queryTextActions", null).value)
        .isEmpty());

    ComponentName translate = new ComponentName("com.example.translate", "com.example.translate.Translate");
    IntentFilter filter = new IntentFilter(Intent.ACTION_PROCESS_TEXT);
    filter.addDataType("text/plain");
    // Registers a fake activity and its PROCESS_TEXT filter for text/plain with Robolectric's
    // package manager, so the next query resolves to it.
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(translate);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(translate, filter);

    Map<?, ?> actions = (Map<?, ?>) Outcome.call(messenger, "flutter/processtext", "ProcessText.queryTextActions", null).value;
    assertEquals(1, actions.size());
    // Actions are keyed by the activity's class name.
    assertTrue(actions.containsKey("com.example.translate.Translate"));
  }
}
