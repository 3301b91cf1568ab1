/*
 * Checks the many roles SharedPreferencesPlugin takes depending on what it is built from:
 * Preference rows in a work database, a start/stop token table, a span lookup, a review flow,
 * pending task sources, descriptive toString output, product parsing, an emoji text hookup, an
 * event stream, a codec-encoded reply and a platform view lookup, plus fragment event dispatch
 * without it. Each test builds its own instance and reads results through role methods or the
 * untyped fields first and second, cast to what that role keeps there. Robolectric supplies the
 * Application, the package manager and a real SQLite database.
 */
package sharedpreferences;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Insets;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.work.impl.WorkDatabase_Impl;
import app.downloader.GoogleCertificates;
import billing.Product;
import channels.EventSink;
import channels.JsonCodec;
import com.google.android.gms.common.api.Status;
import dart.BinaryReply;
import emoji.EmojiEditableFactory;
import fragment.Fragment;
import fragment.FragmentHost;
import fragment.FragmentManager;
import gapi.StatusException;
import gtasks.TaskImpl;
import gtasks.TaskSource;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import review.ReviewClient;
import review.ReviewFailure;
import tokens.StartStopToken;
import widget.FullSpanItem;

@RunWith(RobolectricTestRunner.class)
public class RolesTest {
  /**
   * Robolectric's Application, the Context for the database, the package manager and the views.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void storesWorkPreferencesInSqlite() {
    // WorkDatabase_Impl opens a real SQLite database with a Preference table keyed by key, so the
    // store reads and writes actual rows.
    SharedPreferencesPlugin store = new SharedPreferencesPlugin(new WorkDatabase_Impl(app));
    store.insertPreference(new Preference("next_job_id", 5L));
    // Same key again: the second row replaces the first, so 6 is read back.
    store.insertPreference(new Preference("next_job_id", 6L));
    store.insertPreference(new Preference("unset", null));
    assertEquals(Long.valueOf(6), store.getLongValue("next_job_id"));
    // A stored null and an absent key both give null from getLongValue.
    assertNull(store.getLongValue("unset"));
    assertNull(store.getLongValue("unknown"));
  }

  @Test
  public void keepsStartStopTokens() {
    // Built from the int 11, this instance keeps one StartStopToken per WorkGenerationalId.
    SharedPreferencesPlugin tokens = new SharedPreferencesPlugin(11);
    WorkGenerationalId first = new WorkGenerationalId("work", 0);
    StartStopToken token = tokens.tokenFor(first);
    // A new but equal id finds the same token, so lookup is by id value, not by object.
    assertSame(token, tokens.tokenFor(new WorkGenerationalId("work", 0)));
    StartStopToken second = tokens.tokenFor(new WorkGenerationalId("work", 1));
    tokens.tokenFor(new WorkGenerationalId("other", 0));

    // removeToken hands back the token it drops; asking again for first then makes a new one.
    assertSame(token, tokens.removeToken(first));
    assertFalse(tokens.containsToken(first));
    StartStopToken again = tokens.tokenFor(first);
    // removeTokensFor takes every generation of work, in creation order, and leaves the tokens of
    // other ids.
    assertEquals(Arrays.asList(second, again), tokens.removeTokensFor("work"));
    assertTrue(tokens.containsToken(new WorkGenerationalId("other", 0)));
  }

  @Test
  public void shiftsSpanLookup() {
    FullSpanItem before = new FullSpanItem(1);
    FullSpanItem inside = new FullSpanItem(3);
    FullSpanItem after = new FullSpanItem(6);
    // Items sit at positions 1, 3 and 6; first holds the lookup array once ensureCapacity makes
    // it.
    SharedPreferencesPlugin spans =
        new SharedPreferencesPlugin(null, new ArrayList<>(Arrays.asList(before, inside, after)), 20);
    // ensureCapacity(5) is expected to give length 11; slot 2 is then set to 7 so the later shifts
    // can be traced.
    spans.ensureCapacity(5);
    assertEquals(11, ((int[]) spans.first).length);
    ((int[]) spans.first)[2] = 7;
    // Growing to hold 30 gives 44, which is 11 doubled twice, and the last new slot reads -1.
    spans.ensureCapacity(30);
    assertEquals(44, ((int[]) spans.first).length);
    assertEquals(-1, ((int[]) spans.first)[43]);

    // insertGap(2, 3) moves slots from 2 up by 3, so the 7 lands in slot 5 and slots 2 to 4 read
    // -1; items at 3 and 6 shift to 6 and 9 while the one at 1 stays.
    spans.insertGap(2, 3);
    assertArrayEquals(new int[] {-1, -1, -1, 7}, Arrays.copyOfRange((int[]) spans.first, 2, 6));
    assertEquals(Arrays.asList(1, 6, 9), positions(spans));

    // removeGap(5, 2) drops positions 5 and 6: the 7 in slot 5 is replaced by -1 from beyond, the
    // item at 6 is removed and the one at 9 moves down to 7.
    spans.removeGap(5, 2);
    assertEquals(-1, ((int[]) spans.first)[5]);
    assertEquals(Arrays.asList(1, 7), positions(spans));
  }

  /**
   * Reads the positions of the items kept in second, in list order.
   */
  private static List<Integer> positions(SharedPreferencesPlugin spans) {
    List<Integer> positions = new ArrayList<>();
    for (Object item : (List<?>) spans.second) {
      positions.add(((FullSpanItem) item).position);
    }
    return positions;
  }

  @Test
  public void reviewFailsWithoutPlayStore() {
    // Robolectric has no Play Store installed, so the flow fails at once with status code -1 and
    // this message.
    TaskImpl task = new SharedPreferencesPlugin(new ReviewClient(app)).requestReviewFlow();
    Status status = ((ReviewFailure) task.getException()).status;
    assertEquals(-1, status.code);
    assertTrue(status.message.startsWith("Review Error(-1): The Play Store app is either not installed"));
  }

  @Test
  public void reviewCompletesThroughTrustedPlayStore() throws Exception {
    PackageInfo playStore = new PackageInfo();
    playStore.packageName = "com.android.vending";
    playStore.applicationInfo = new ApplicationInfo();
    playStore.applicationInfo.packageName = playStore.packageName;
    // Signing the fake Play Store with the first certificate from GoogleCertificates is what lets
    // the client accept it and connect.
    playStore.signatures = new Signature[] {new Signature(GoogleCertificates.trustedCerts[0].getBytes())};
    shadowOf(app.getPackageManager()).installPackage(playStore);
    ReviewClient client = new ReviewClient(app);

    TaskImpl task = new SharedPreferencesPlugin(client).requestReviewFlow();
    // The flow finishes off this thread, so this polls for up to about five seconds until the task
    // is done and no task source is still pending.
    for (int i = 0; i < 500 && !(task.isComplete() && pendingSources(client) == 0); i++) {
      Thread.sleep(10);
    }
    assertTrue(task.isSuccessful());
    assertEquals(0, pendingSources(client));
  }

  /**
   * Used both while polling and afterwards, to show every pending source was cleared.
   */
  private static int pendingSources(ReviewClient client) {
    synchronized (client.connection.lock) {
      return client.connection.pendingSources.size();
    }
  }

  @Test
  public void failsMarkedPendingSources() {
    // Built from the int 2; second maps each pending TaskSource to a flag.
    SharedPreferencesPlugin pending = new SharedPreferencesPlugin(2);
    TaskSource marked = new TaskSource();
    TaskSource open = new TaskSource();
    ((Map<Object, Object>) pending.second).put(marked, true);
    ((Map<Object, Object>) pending.second).put(open, false);
    Status status = new Status(8, "Interrupted", null, null);

    // With false, only sources flagged true fail, each with a StatusException holding this very
    // status; the one flagged false stays open.
    pending.notifyPending(false, status);
    assertSame(status, ((StatusException) marked.task.getException()).status);
    assertFalse(open.task.isComplete());
    // With true the flag no longer matters, and the remaining source fails too.
    pending.notifyPending(true, status);
    assertTrue(open.task.getException() instanceof StatusException);
  }

  @Test
  public void describesItself() {
    // add takes the value first and the name second, so add(1, "a") prints as a=1; entries keep
    // their add order inside the simple class name.
    SharedPreferencesPlugin helper = new SharedPreferencesPlugin(new StringBuilder());
    helper.add(1, "a");
    helper.add(2, "b");
    assertEquals("StringBuilder{a=1, b=2}", helper.toString());
    // With two Insets and 8, toString prints the pair as lower and upper bounds.
    assertEquals(
        "Bounds{lower=Insets{left=1, top=2, right=3, bottom=4} upper=Insets{left=5, top=6, right=7, bottom=8}}",
        new SharedPreferencesPlugin(Insets.of(1, 2, 3, 4), Insets.of(5, 6, 7, 8), 8).toString());
  }

  @Test
  public void readsProducts() {
    // Only object entries of products become Product, so the bare 1 is skipped and coins ends up
    // second.
    List<?> products =
        (List<?>) new SharedPreferencesPlugin("{\"products\":[{\"productId\":\"gold\"},1,{\"productId\":\"coins\"}]}").second;
    assertEquals(2, products.size());
    assertEquals("coins", ((Product) products.get(1)).json.optString("productId"));
    // No products key gives an empty list, while malformed JSON makes the constructor throw
    // JSONException.
    assertTrue(((List<?>) new SharedPreferencesPlugin("{}").second).isEmpty());
    assertThrows(JSONException.class, () -> new SharedPreferencesPlugin("{products"));
  }

  @Test
  public void sharesOneEmojiFactory() throws Exception {
    EditText first = new EditText(app);
    EditText second = new EditText(app);
    // Each EditText gets its own constructor call; the first also gets the watcher kept in second.
    SharedPreferencesPlugin emoji = new SharedPreferencesPlugin(first);
    new SharedPreferencesPlugin(second);

    assertTrue(shadowOf(first).getWatchers().contains(emoji.second));
    // Reflection reads TextView's mEditableFactory to show both views hold the single shared
    // EmojiEditableFactory.instance.
    Field factory = TextView.class.getDeclaredField("mEditableFactory");
    factory.setAccessible(true);
    assertSame(EmojiEditableFactory.instance, factory.get(first));
    assertSame(EmojiEditableFactory.instance, factory.get(second));
  }

  @Test
  public void replaysBufferedEvents() {
    // Built from 12; first buffers events that arrive before anyone listens.
    SharedPreferencesPlugin stream = new SharedPreferencesPlugin(12);
    ((List<Object>) stream.first).add(Collections.singletonMap("n", 1));
    ((List<Object>) stream.first).add(Collections.singletonMap("n", 2));
    List<Object> events = new ArrayList<>();
    EventSink sink = events::add;

    // onListen replays the buffer in order, empties it and keeps the sink in second; onCancel
    // drops the sink.
    stream.onListen(null, sink);
    assertEquals(Arrays.asList(Collections.singletonMap("n", 1), Collections.singletonMap("n", 2)), events);
    assertTrue(((List<?>) stream.first).isEmpty());
    assertSame(sink, stream.second);
    stream.onCancel();
    assertNull(stream.second);
  }

  @Test
  public void encodesReplyWithTheChannelCodec() {
    ByteBuffer[] sent = new ByteBuffer[1];
    BinaryReply binaryReply = reply -> sent[0] = reply;
    // The reply goes through the codec of the channel held here, so JsonCodec turns the map into
    // JSON text for the BinaryReply.
    new SharedPreferencesPlugin(binaryReply, new ChannelHolder(new MessageChannel(JsonCodec.INSTANCE)), 1)
        .reply(Collections.singletonMap("a", 1));
    assertEquals("{\"a\":1}", UTF_8.decode(sent[0]).toString());
  }

  @Test
  public void findsPlatformViews() {
    io.flutter.plugin.platform.n virtualDisplays = new io.flutter.plugin.platform.n();
    io.flutter.plugin.platform.m hybrid = new io.flutter.plugin.platform.m();
    View shown = new View(app);
    View displayed = new View(app);
    hybrid.views.put(1, shown);
    virtualDisplays.views.put(1, displayed);
    virtualDisplays.views.put(2, displayed);
    // Id 1 is in both maps, yet the hybrid view wins and usesVirtualDisplay reports false; id 2
    // exists only in virtualDisplays.
    SharedPreferencesPlugin views = new SharedPreferencesPlugin(virtualDisplays, hybrid, 15);

    assertSame(shown, views.getPlatformViewById(1));
    assertSame(displayed, views.getPlatformViewById(2));
    assertFalse(views.usesVirtualDisplay(1));
    assertTrue(views.usesVirtualDisplay(2));
  }

  @Test
  public void dispatchesFragmentEventsToParentManager() {
    // root has no parent fragment; child's parent fragment is owned by root.
    FragmentManager root = new FragmentManager(null, new FragmentHost(null));
    FragmentManager child = new FragmentManager(new Fragment(root), new FragmentHost(null));
    // Root's callback list is still empty here, so dispatching on it directly completes.
    root.lifecycleDispatcher.dispatchOnFragmentAttached(new Fragment(root), false);

    // An entry in the root's callback list makes its dispatcher throw, which shows it was reached.
    ((List<Object>) root.lifecycleDispatcher.second).add("callback");
    // The test puts nothing in child's callback list, so the throw must come from forwarding to
    // root's dispatcher.
    assertThrows(ClassCastException.class,
        () -> child.lifecycleDispatcher.dispatchOnFragmentAttached(new Fragment(child), false));
  }
}
