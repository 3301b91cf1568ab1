package sharedpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import app.PluginRegistrant;
import dart.DartMessenger;
import example.Outcome;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesChannelTest {
  private final DartMessenger messenger = new DartMessenger();
  private Activity activity;

  @Before
  public void register() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    PluginRegistrant.registerWith(messenger, activity);
  }

  private Outcome call(String method, Object arguments) throws InterruptedException {
    return Outcome.call(messenger, PluginRegistrant.PREFERENCES_CHANNEL, method, arguments);
  }

  private static Map<String, Object> entry(String key, Object value) {
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("key", key);
    arguments.put("value", value);
    return arguments;
  }

  @Test
  public void setsEachTypeAndReadsItBack() throws Exception {
    BigInteger big = new BigInteger("123456789012345678901234567890");
    assertEquals(true, call("setBool", entry("flutter.bool", true)).value);
    call("setInt", entry("flutter.long", 1L << 40));
    call("setInt", entry("flutter.big", big));
    call("setDouble", entry("flutter.double", 1.5));
    call("setString", entry("flutter.string", "text"));
    call("setStringList", entry("flutter.list", Arrays.asList("a", "b")));
    assertEquals(true, call("commit", null).value);

    Map<?, ?> all = (Map<?, ?>) call("getAll", null).value;
    assertEquals(true, all.get("flutter.bool"));
    assertEquals(1L << 40, all.get("flutter.long"));
    assertEquals(big, all.get("flutter.big"));
    assertEquals(1.5, all.get("flutter.double"));
    assertEquals("text", all.get("flutter.string"));
    assertEquals(Arrays.asList("a", "b"), all.get("flutter.list"));

    call("remove", entry("flutter.bool", null));
    assertEquals(5, ((Map<?, ?>) call("getAll", null).value).size());
    call("clear", null);
    assertTrue(((Map<?, ?>) call("getAll", null).value).isEmpty());
  }

  @Test
  public void migratesStoredSetToList() throws Exception {
    SharedPreferences preferences = activity.getSharedPreferences("FlutterSharedPreferences", 0);
    preferences.edit().putStringSet("flutter.set", new HashSet<>(Arrays.asList("x"))).commit();

    assertEquals(Arrays.asList("x"), ((Map<?, ?>) call("getAll", null).value).get("flutter.set"));
    assertTrue(preferences.getString("flutter.set", "").startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"));
  }

  @Test
  public void laterDictionaryWins() throws Exception {
    activity.getSharedPreferences("first", 0).edit().putString("k", "1").putLong("only", 7L).commit();
    activity.getSharedPreferences("second", 0).edit().putString("k", "2").commit();
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("keys", Arrays.asList("first", "second"));

    Map<?, ?> all = (Map<?, ?>) call("getAllFromDictionary", arguments).value;
    assertEquals("2", all.get("k"));
    assertEquals(7L, all.get("only"));
  }

  @Test
  public void refusesReservedPrefixAndUnknownMethod() throws Exception {
    Outcome clash = call("setString", entry("flutter.s", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vyzz"));
    assertEquals("StorageError", clash.errorCode);
    assertTrue(((Map<?, ?>) call("getAll", null).value).isEmpty());
    assertTrue(call("setFloat", entry("flutter.f", 1f)).notImplemented);
  }
}
