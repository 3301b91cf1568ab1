/*
 * Packs many unrelated helpers into one class. The kind number set by each constructor fixes an
 * instance's role, and two untyped slots, first and second, hold that role's state. The largest
 * role answers preference method calls: each write goes through an editor committed by a
 * CommitTask, and doubles, big integers and string lists are stored as strings behind fixed
 * prefixes that decodeStoredValues strips on read. Other roles keep a lock-guarded map of
 * start/stop tokens, start in-app review requests through a service connector, forward fragment
 * lifecycle events to a parent manager, track span positions in a growable int array, and parse
 * system UI settings from JSON. Each method must only be called on an instance built for its role,
 * because it casts first and second to the types that role stores.
 */
package sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import async.CommitTask;

import billing.Product;

import channels.EventSink;
import channels.JsonCodec;
import channels.MethodCall;
import channels.MethodCallHandler;
import channels.MethodChannel;
import channels.Reply;
import channels.Result;
import channels.StandardCodec;
import channels.StreamHandler;

import chrome.SystemChromeStyle;

import com.google.android.gms.common.api.Status;

import dart.BinaryReply;
import dart.DartMessenger;

import dbutil.DbQueries;

import embedding.SharedState;

import emoji.EmojiEditableFactory;
import emoji.EmojiTextWatcher;

import enums.IntEnums;

import fragment.Fragment;
import fragment.FragmentManager;
import fragment.HostActivity;

import gapi.StatusException;

import gtasks.CompletionListener;
import gtasks.Task;
import gtasks.TaskImpl;
import gtasks.TaskSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.collections.CollectionsKt;

import listeners.ListenerAdapter;
import listeners.ListenerHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platform.PlatformValues;
import platform.SystemUiOverlay;

import playcore.PlayLogger;
import playcore.ServiceConnector;

import results.MethodResult;

import review.ReviewClient;
import review.ReviewFailure;
import review.ReviewTask;

import reviewcodes.ReviewErrorCodes;

import sql.SqlQuery;

import taskutil.TaskUtils;

import tokens.StartStopToken;

import widget.ChannelHandler;
import widget.FullSpanItem;

import workimpl.StartStopTokens;
import workimpl.WorkStore;

/**
 * Implements five callback interfaces so that one instance can be registered as a method handler,
 * token store, task completion listener, message reply or event stream handler, depending on its
 * kind. requestReviewFlow creates kind-7 instances as completion listeners for pending review
 * sources.
 */
public final class SharedPreferencesPlugin
    implements MethodCallHandler, StartStopTokens, CompletionListener, Reply, StreamHandler {
  public static SharedState sharedState;
  // Selects the role of this instance; first and second hold the role's state.
  public final int kind;
  /**
   * No method checks kind before casting these slots, so calling a method on an instance of the
   * wrong role fails with ClassCastException. For example, ensureCapacity expects an int array or
   * null in first, while the token methods expect a lock object in first and a LinkedHashMap in
   * second.
   */
  public Object first;
  public Object second;

  /**
   * Sets only the kind and leaves both slots null; the boolean serves only to pick this overload.
   */
  public SharedPreferencesPlugin(int kind, boolean unused) {
    this.kind = kind;
  }

  public SharedPreferencesPlugin(Context context) {
    // The custom file name comes from a string resource when one exists. getIdentifier returns 0
    // when it is absent, and the throw below lands in the same catch, so the default file is used.
    SharedPreferences sharedPreferences;
    this.kind = 3;
    try {
      int prefsId =
          context
              .getResources()
              .getIdentifier(
                  "flutter_shared_pref_name", "string", context.getPackageName());
      if (prefsId == 0) {
        throw new IllegalArgumentException(
            "The 'R.string.flutter_shared_pref_name' value it's not defined in your project's resources file.");
      }
      String prefsName = context.getString(prefsId);
      Log.d("SharedPreferences:", "using custom resource name - " + prefsName);
      sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    } catch (IllegalArgumentException e) {
      Log.d("SharedPreferences:", "using default resource name");
      sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }
    // The chosen preferences go in first for onMethodCall; the Context in second is what
    // getAllFromDictionary uses to open other files.
    this.first = sharedPreferences;
    this.second = context;
  }

  /**
   * Turns a JSON list of orientation names into one platform value. Each name is matched against
   * four constants, and the matched constant's ordinal sets one bit in a mask: ordinal 0 sets 1, 1
   * sets 4, 2 sets 2 and 3 sets 8. The bit from the first matched name is kept separately, so name
   * order matters when the mask has several bits. A repeated name sets the same bit again and
   * changes nothing.
   */
  public static int parseDeviceOrientations(SharedPreferencesPlugin sharedPreferencesPlugin, JSONArray jsonOrientations) {
    try {
      int orientations = 0;
      int firstOrientation = 0;
      for (int i = 0; i < jsonOrientations.length(); i++) {
        String jsonOrientation = jsonOrientations.getString(i);
        boolean found = false;
        for (int orientation : IntEnums.values(4)) {
          String encodedName;
          switch (orientation) {
            case 1:
              encodedName = "DeviceOrientation.portraitUp";
              break;
            case 2:
              encodedName = "DeviceOrientation.portraitDown";
              break;
            case 3:
              encodedName = "DeviceOrientation.landscapeLeft";
              break;
            case 4:
              encodedName = "DeviceOrientation.landscapeRight";
              break;
            default:
              throw null;
          }
          // The inner loop stops at the first match. A name that matches none of the four leaves
          // found false and raises NoSuchFieldException, which the catch rethrows unchecked.
          if (encodedName.equals(jsonOrientation)) {
            switch (IntEnums.ordinal(orientation)) {
              case 0:
                orientations |= 1;
                break;
              case 1:
                orientations |= 4;
                break;
              case 2:
                orientations |= 2;
                break;
              case 3:
                orientations |= 8;
                break;
              default:
                break;
            }
            // Only the first match is recorded. At that moment the mask holds just that one bit,
            // so firstOrientation becomes 1, 2, 4 or 8.
            if (firstOrientation == 0) {
              firstOrientation = orientations;
            }
            found = true;
          }
          if (found) {
            break;
          }
        }
        if (!found) {
          throw new NoSuchFieldException("No such DeviceOrientation: " + jsonOrientation);
        }
      }
      // An empty array leaves the mask at 0 and returns -1.
      if (orientations == 0) {
        return -1;
      }
      if (orientations == 2) {
        return 0;
      }
      // For these seven masks, the result depends on which bit was matched first rather than on
      // the mask itself. Example: names giving bit 2 and then bit 1 form mask 3 with
      // firstOrientation 2, which returns 0. With bit 1 first, the same mask returns 1.
      if (orientations != 3
          && orientations != 6
          && orientations != 7
          && orientations != 9
          && orientations != 12
          && orientations != 13
          && orientations != 14) {
        // The remaining masks map directly. Example: bits 1 and 4 give mask 5 and return 12, all
        // four bits give mask 15 and return 13, and mask 1 falls to the default and returns 1.
        switch (orientations) {
          case 4:
            return 9;
          case 5:
            return 12;
          case 8:
            return 8;
          case 10:
            return 11;
          case 11:
            return 2;
          case 15:
            return 13;
          default:
            return 1;
        }
      }
      // A first bit of 2 gives 0, 4 gives 9, 8 gives 8, and 1 gives 1.
      if (firstOrientation != 2) {
        if (firstOrientation != 4) {
          if (firstOrientation != 8) {
            return 1;
          }
          return 8;
        }
        return 9;
      }
      return 0;
    } catch (Throwable thrown) {
      // JSONException and NoSuchFieldException are checked exceptions; sneakyThrow lets them leave
      // without a throws clause.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Maps each encoded overlay name in the array to a SystemUiOverlay, keeping the array's order.
   * Duplicate names add duplicate entries, and an empty array returns an empty list.
   */
  public static ArrayList parseSystemUiOverlays(SharedPreferencesPlugin sharedPreferencesPlugin, JSONArray jsonOverlays)
      throws NoSuchFieldException, JSONException {
    ArrayList<SystemUiOverlay> overlays = new ArrayList<SystemUiOverlay>();
    for (int i = 0; i < jsonOverlays.length(); i++) {
      String jsonOverlay = jsonOverlays.getString(i);
      boolean found = false;
      SystemUiOverlay[] values = SystemUiOverlay.values();
      int index = 0;
      int length = values.length;
      while (index < length) {
        SystemUiOverlay overlay = values[index];
        // Matching uses each constant's encodedName. A matched constant whose ordinal is neither 0
        // nor 1 still counts as found but adds nothing to the result.
        if (overlay.encodedName.equals(jsonOverlay)) {
          switch (overlay.ordinal()) {
            case 0:
              overlays.add(SystemUiOverlay.TOP_OVERLAYS);
              break;
            case 1:
              overlays.add(SystemUiOverlay.BOTTOM_OVERLAYS);
              break;
            default:
              break;
          }
          found = true;
        }
        if (found) {
          break;
        }
        index++;
      }
      // One unknown name fails the whole parse, so no partial list is ever returned.
      if (!found) {
        throw new NoSuchFieldException("No such SystemUiOverlay: " + jsonOverlay);
      }
    }
    return overlays;
  }

  /**
   * Returns 1, 2 or 3 for a matched constant with ordinal 0, 1 or 2, and 4 for any higher ordinal.
   * A null or unknown name matches nothing and raises NoSuchFieldException, which is rethrown
   * unchecked.
   */
  public static int parseSystemUiMode(SharedPreferencesPlugin sharedPreferencesPlugin, String jsonMode) {
    try {
      for (int mode : IntEnums.values(4)) {
        String encodedName;
        switch (mode) {
          case 1:
            encodedName = "SystemUiMode.leanBack";
            break;
          case 2:
            encodedName = "SystemUiMode.immersive";
            break;
          case 3:
            encodedName = "SystemUiMode.immersiveSticky";
            break;
          case 4:
            encodedName = "SystemUiMode.edgeToEdge";
            break;
          default:
            throw null;
        }
        if (encodedName.equals(jsonMode)) {
          switch (IntEnums.ordinal(mode)) {
            case 0:
              return 1;
            case 1:
              return 2;
            case 2:
              return 3;
            default:
              return 4;
          }
        }
      }
      throw new NoSuchFieldException("No such SystemUiMode: " + jsonMode);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reads seven optional style fields. In org.json, isNull is true both for absent keys and for
   * JSON null, so such fields become null, or 0 for the two brightness fields. A present value of
   * the wrong type makes getInt, getString or getBoolean throw JSONException.
   */
  public static SystemChromeStyle parseSystemUiOverlayStyle(SharedPreferencesPlugin sharedPreferencesPlugin, JSONObject jsonStyle)
      throws JSONException {
    Integer statusBarColor = !jsonStyle.isNull("statusBarColor") ? Integer.valueOf(jsonStyle.getInt("statusBarColor")) : null;
    int statusBarIconBrightness = !jsonStyle.isNull("statusBarIconBrightness") ? PlatformValues.parseBrightness(jsonStyle.getString("statusBarIconBrightness")) : 0;
    Boolean systemStatusBarContrastEnforced = !jsonStyle.isNull("systemStatusBarContrastEnforced") ? Boolean.valueOf(jsonStyle.getBoolean("systemStatusBarContrastEnforced")) : null;
    Integer systemNavigationBarColor = !jsonStyle.isNull("systemNavigationBarColor") ? Integer.valueOf(jsonStyle.getInt("systemNavigationBarColor")) : null;
    int systemNavigationBarIconBrightness = !jsonStyle.isNull("systemNavigationBarIconBrightness") ? PlatformValues.parseBrightness(jsonStyle.getString("systemNavigationBarIconBrightness")) : 0;
    Integer systemNavigationBarDividerColor = !jsonStyle.isNull("systemNavigationBarDividerColor") ? Integer.valueOf(jsonStyle.getInt("systemNavigationBarDividerColor")) : null;
    Boolean systemNavigationBarContrastEnforced = !jsonStyle.isNull("systemNavigationBarContrastEnforced") ? Boolean.valueOf(jsonStyle.getBoolean("systemNavigationBarContrastEnforced")) : null;
    return new SystemChromeStyle(
        statusBarColor,
        statusBarIconBrightness,
        systemStatusBarContrastEnforced,
        systemNavigationBarColor,
        systemNavigationBarIconBrightness,
        systemNavigationBarDividerColor,
        systemNavigationBarContrastEnforced);
  }

  /**
   * Hands the editor and the pending method result to a new CommitTask and starts it with an empty
   * argument array. This method returns without waiting, so any reply to the caller is left to
   * that task.
   */
  public static void commitEditAsync(SharedPreferences.Editor editor, MethodResult result) {
    new CommitTask(editor, result).execute(new Void[0]);
  }

  /**
   * The list is written with Java serialization and encoded with Base64.DEFAULT. The caller
   * prepends the list prefix; decodeStoredValues reverses both steps.
   */
  public static String encodeList(List<String> stringList) throws IOException {
    ObjectOutputStream objectOutputStream = null;
    try {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
      objectOutputStream.writeObject(stringList);
      // flush pushes buffered object data into the byte array before toByteArray reads it. The
      // finally block closes the stream whether or not writing succeeded.
      objectOutputStream.flush();
      return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    } finally {
      if (objectOutputStream != null) {
        objectOutputStream.close();
      }
    }
  }

  /**
   * Grows the int array in first so that position is a valid index, and fills every new slot with
   * -1. A null array is created with length max(position, 10) + 1, so position 3 gives 11 slots.
   * An existing array doubles until its length exceeds position: length 11 with position 30 grows
   * to 22 and then 44. Old entries keep their indices, and a position already in range changes
   * nothing.
   */
  public void ensureCapacity(int position) {
    int[] data = (int[]) this.first;
    if (data == null) {
      int[] created = new int[Math.max(position, 10) + 1];
      this.first = created;
      Arrays.fill(created, -1);
    } else if (position >= data.length) {
      int length;
      for (length = data.length; length <= position; length *= 2) {}
      this.first = new int[length];
      System.arraycopy(data, 0, (int[]) this.first, 0, data.length);
      int[] grown = (int[]) this.first;
      Arrays.fill(grown, data.length, grown.length, -1);
    }
  }

  /**
   * Looks up one key in the Preference table. The result is null when no row matches or the stored
   * long_value is SQL NULL; otherwise the first row's value is returned boxed.
   */
  public Long getLongValue(String key) {
    SqlQuery query = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
    query.bindString(1, key);
    WorkDatabase database = (WorkDatabase_Impl) this.first;
    database.b();
    Cursor cursor = DbQueries.query(database, query, false);
    try {
      return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
    } finally {
      // The cursor is closed and the query released even when reading throws.
      cursor.close();
      query.release();
    }
  }

  /**
   * The holder in second is asked first, and its view is returned when it is non-null; only then
   * is the holder in first asked.
   */
  public View getPlatformViewById(int id) {
    io.flutter.plugin.platform.m controller = (io.flutter.plugin.platform.m) this.second;
    return controller.b(id) != null ? controller.b(id) : ((io.flutter.plugin.platform.n) this.first).h(id);
  }

  /**
   * The adapter in second performs the insert. o() runs only when insert returns normally, while
   * k() runs in every case, including when insert throws.
   */
  public void insertPreference(Preference preference) {
    WorkDatabase database = (WorkDatabase_Impl) this.first;
    database.b();
    database.c();
    try {
      ((InsertAdapter) this.second).insert(preference);
      database.o();
    } finally {
      database.k();
    }
  }

  /**
   * Opens gapSize slots of -1 at gapId and moves later entries up by gapSize. It also shifts every
   * FullSpanItem at or after gapId by the same amount. Nothing happens when there is no array yet
   * or gapId is past its end. Example: entries [5, 6, 7] at indices 0 to 2, with gapId 1 and
   * gapSize 2, become [5, -1, -1, 6, 7].
   */
  public void insertGap(int gapId, int gapSize) {
    int[] data = (int[]) this.first;
    if (data != null && gapId < data.length) {
      int end = gapId + gapSize;
      // Capacity for gapId + gapSize is ensured first so that the copy's destination range fits.
      // The copy length is the array length minus gapId and gapSize, so entries that would move
      // past the end are dropped.
      ensureCapacity(end);
      int[] grown = (int[]) this.first;
      System.arraycopy(grown, gapId, grown, end, grown.length - gapId - gapSize);
      Arrays.fill((int[]) this.first, gapId, end, -1);
      // Items are only renumbered here, never removed, and items before gapId keep their
      // positions.
      List items = (ArrayList) this.second;
      if (items != null) {
        for (int index = items.size() - 1; index >= 0; index--) {
          FullSpanItem item = (FullSpanItem) items.get(index);
          int position = item.position;
          if (position >= gapId) {
            item.position = position + gapSize;
          }
        }
      }
    }
  }

  /**
   * Reverses insertGap. The gapSize entries starting at gapId are removed, later entries move
   * down, and the last gapSize slots become -1. Example: [5, -1, -1, 6, 7] with gapId 1 and
   * gapSize 2 becomes [5, 6, 7], followed by slots refilled with -1.
   */
  public void removeGap(int gapId, int gapSize) {
    int[] data = (int[]) this.first;
    if (data != null && gapId < data.length) {
      int end = gapId + gapSize;
      // ensureCapacity makes end a valid index, so the copy's source range starting at end exists.
      ensureCapacity(end);
      System.arraycopy((int[]) this.first, end, (int[]) this.first, gapId, (((int[]) this.first).length - gapId) - gapSize);
      int maxLength = ((int[]) this.first).length;
      Arrays.fill((int[]) this.first, maxLength - gapSize, maxLength, -1);
      if (this.second != null) {
        // The list is walked backwards so that removing an item by index does not skip the one
        // after it.
        for (int index = ((ArrayList) this.second).size() - 1; index >= 0; index--) {
          FullSpanItem item = (FullSpanItem) ((ArrayList) this.second).get(index);
          int position = item.position;
          if (position >= gapId) {
            // Items inside the removed range from gapId up to end are dropped; items past it move
            // down by gapSize.
            if (position < end) {
              ((ArrayList) this.second).remove(index);
            } else {
              item.position = position - gapSize;
            }
          }
        }
      }
    }
  }

  /**
   * Builds a new map in which each stored value is turned back into the type its setter wrote.
   * Strings with the list prefix are deserialized to a List. Strings with the BigInteger prefix
   * are parsed in base 36 after that prefix, and those with the Double prefix are parsed as a
   * double after theirs. Other strings and non-string values pass through unchanged, and every
   * input key appears in the output.
   */
  public HashMap<String, Object> decodeStoredValues(Map<String, ?> map) throws IOException {
    HashMap<String, Object> values = new HashMap<String, Object>();
    for (String key : map.keySet()) {
      Object value = map.get(key);
      if (value instanceof String) {
        String string = (String) value;
        if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")) {
          // The list prefix is 40 characters long; the rest of the string is the Base64 text from
          // encodeList.
          String substring = string.substring(40);
          ObjectInputStream objectInputStream = null;
          try {
            // This uses Base64.DEFAULT, the same as encodeList, so the text written there decodes here
            // unchanged.
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(substring, Base64.DEFAULT)));
            value = (List) objectInputStream.readObject();
          } catch (ClassNotFoundException e) {
            // A class that is missing during deserialization is reported as IOException, which
            // onMethodCall turns into an error reply.
            throw new IOException(e);
          } finally {
            if (objectInputStream != null) {
              objectInputStream.close();
            }
          }
        } else if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy")) {
          // The BigInteger prefix is 44 characters long. Example: a suffix of 10 reads back as 36,
          // the reverse of toString(36) in setInt.
          value = new BigInteger(string.substring(44), 36);
        } else if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu")) {
          // The Double prefix is 40 characters long. Double.valueOf reads back the text that
          // Double.toString wrote in setDouble, such as 1.5.
          value = Double.valueOf(string.substring(40));
        }
      } else if (value instanceof Set) {
        // A Set value is rewritten on the spot as a list-prefixed string and committed
        // synchronously, so later reads see the list form. The returned map already holds the
        // list, and a failed commit aborts the whole decode with IOException. Reading can
        // therefore change storage.
        ArrayList list = new ArrayList((Set) value);
        value = list;
        if (!((SharedPreferences) this.first).edit().remove(key).putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + encodeList(list)).commit()) {
          throw new IOException("Could not migrate set to list");
        }
      }
      values.put(key, value);
    }
    return values;
  }

  /**
   * Removes and returns the token for id, or returns null when none is stored. first is a plain
   * lock object shared by every token method, so all access to the map is serialized.
   */
  public StartStopToken removeToken(WorkGenerationalId id) {
    StartStopToken token;
    synchronized (this.first) {
      token = (StartStopToken) ((LinkedHashMap) this.second).remove(id);
    }
    return token;
  }

  /**
   * Removes every token whose id carries this workSpecId and returns them in insertion order, or
   * an empty list when none match.
   */
  public List removeTokensFor(String workSpecId) {
    List list;
    synchronized (this.first) {
      LinkedHashMap tokens = (LinkedHashMap) this.second;
      LinkedHashMap matching = new LinkedHashMap<>();
      for (Map.Entry entry : (Set<Map.Entry>) tokens.entrySet()) {
        if (Objects.equals(((WorkGenerationalId) entry.getKey()).workSpecId, workSpecId)) {
          matching.put(entry.getKey(), entry.getValue());
        }
      }
      // Removal happens in a second pass over the copied keys, because removing from tokens while
      // iterating its entry set would throw ConcurrentModificationException.
      for (WorkGenerationalId id : (Set<WorkGenerationalId>) matching.keySet()) {
        tokens.remove(id);
      }
      list = CollectionsKt.toList(matching.values());
    }
    return list;
  }

  /**
   * Starts an in-app review request and returns a task for its outcome. Without a service
   * connection, the task fails at once with a ReviewFailure carrying status code -1. Otherwise a
   * TaskSource is registered as pending, a request is posted to the connector's handler, and the
   * source's still-incomplete task is returned.
   */
  public TaskImpl requestReviewFlow() {
    ReviewClient client = (ReviewClient) this.first;
    PlayLogger logger = ReviewClient.LOGGER;
    logger.log("requestInAppReview (%s)", new Object[] {client.packageName});
    TaskImpl task;
    if (client.connection == null) {
      if (Log.isLoggable("PlayCore", Log.ERROR)) {
        Log.e("PlayCore",
            PlayLogger.format(logger.tag, "Play Store app is either not installed or not the official version", new Object[0]));
      }
      Locale locale = Locale.getDefault();
      // The message reads Review Error(-1): followed by text only when -1 has an entry in
      // ReviewErrorCodes.messages. That text is the entry itself plus a documentation reference
      // built from ReviewErrorCodes.names.
      Integer errorCode = -1;
      HashMap messages = ReviewErrorCodes.messages;
      String message = String.format(locale, "Review Error(%d): %s", errorCode,
          !messages.containsKey(errorCode) ? ""
              : messages.get(errorCode)
                  + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                  + ReviewErrorCodes.names.get(errorCode) + ")");
      Status status = new Status(-1, message, null, null);
      task = TaskUtils.forException(new ReviewFailure(status));
    } else {
      TaskSource source = new TaskSource();
      ServiceConnector connector = client.connection;
      ReviewTask request = new ReviewTask(client, source, source, 0);
      // The source joins pendingSources under the connector lock, and a kind-7 instance is
      // attached as its completion listener. That listener's onComplete removes the source again
      // once the task finishes, whatever the outcome.
      synchronized (connector.lock) {
        connector.pendingSources.add(source);
        source.task.addOnCompleteListener(new SharedPreferencesPlugin(connector, source, 7));
      }
      synchronized (connector.lock) {
        // The count is incremented for every request; a previous value above zero only adds a
        // debug log line.
        if (connector.connectionCount.getAndIncrement() > 0) {
          PlayLogger connectorLogger = connector.logger;
          if (Log.isLoggable("PlayCore", Log.DEBUG)) {
            Log.d("PlayCore", PlayLogger.format(connectorLogger.tag, "Already connected to the service.", new Object[0]));
          }
        }
      }
      // The call itself is posted as a kind-1 ReviewTask that wraps request, so it runs later
      // through the connector's handler rather than inside this call.
      connector.handler().post(new ReviewTask(connector, source, request, 1));
      task = source.task;
    }
    return task;
  }

  /**
   * Gets or creates the token under the shared lock. Repeated calls with an equal id return the
   * same token until removeToken or removeTokensFor drops it.
   */
  public StartStopToken tokenFor(WorkGenerationalId id) {
    StartStopToken token;
    synchronized (this.first) {
      LinkedHashMap tokens = (LinkedHashMap) this.second;
      Object existing = tokens.get(id);
      if (existing == null) {
        existing = new StartStopToken(id);
        tokens.put(id, existing);
      }
      token = (StartStopToken) existing;
    }
    return token;
  }

  /**
   * Returns false when the holder in second knows the id; otherwise the answer comes from the
   * holder in first.
   */
  public boolean usesVirtualDisplay(int id) {
    io.flutter.plugin.platform.m controller = (io.flutter.plugin.platform.m) this.second;
    boolean result;
    if (controller.b(id) != null) {
      result = false;
    } else {
      result = ((io.flutter.plugin.platform.n) this.first).n(id);
    }
    return result;
  }

  /**
   * Each map is copied while holding that map's own monitor and is then walked without locks. A
   * map from Collections.synchronizedMap locks on itself, and copying iterates the map, which that
   * wrapper requires the caller to synchronize.
   */
  public void notifyPending(boolean force, Status status) {
    HashMap pendingResults;
    synchronized (this.first) {
      pendingResults = new HashMap<>((Map) this.first);
    }
    HashMap pendingSources;
    synchronized (this.second) {
      pendingSources = new HashMap<>((Map) this.second);
    }
    for (Map.Entry entry : (Set<Map.Entry>) pendingResults.entrySet()) {
      if (force || (Boolean) entry.getValue()) {
        entry.getKey().getClass();
        throw new ClassCastException();
      }
    }
    // Each pending source is failed with a StatusException for status when force is set or its
    // flag is true; the others are left untouched.
    for (Map.Entry entry : (Set<Map.Entry>) pendingSources.entrySet()) {
      if (!force && !(Boolean) entry.getValue()) {
        continue;
      }
      ((TaskSource) entry.getKey()).trySetException(new StatusException(status));
    }
  }

  @Override
  public void onComplete(Task task) {
    // Drops the finished source from the connector's pending list under the same lock
    // requestReviewFlow used to add it.
    ServiceConnector connector = (ServiceConnector) this.first;
    TaskSource source = (TaskSource) this.second;
    synchronized (connector.lock) {
      connector.pendingSources.remove(source);
    }
  }

  /**
   * Appends name=value, using the value's string form, to the list that toString joins for kind
   * 10. Example: add(3, "size") records size=3.
   */
  public void add(Object value, String name) {
    String entry = name + "=" + value;
    ((ArrayList) this.first).add(entry);
  }

  @Override
  public void reply(Object message) {
    // The message is encoded with the codec of the channel held in second, and the resulting bytes
    // go to the BinaryReply in first.
    ByteBuffer byteBuffer = ((ChannelHolder) this.second).channel.codec.encodeMessage(message);
    ((BinaryReply) this.first).reply(byteBuffer);
  }

  @Override
  public void onCancel() {
    // Drops the event sink stored by onListen; the queue of events in first is kept.
    this.second = null;
  }

  /**
   * Returns true while a token exists for id, checked under the same lock as the other token
   * methods.
   */
  public boolean containsToken(WorkGenerationalId id) {
    boolean containsKey;
    synchronized (this.first) {
      containsKey = ((LinkedHashMap) this.second).containsKey(id);
    }
    return containsKey;
  }

  /**
   * Sends the event first to the parent fragment's manager's lifecycle dispatcher, with
   * onlyRecursive set to true. A manager with no parent skips this step.
   */
  public void dispatchOnFragmentPreCreated(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentPreCreated(f, true);
    }
    // second is a CopyOnWriteArrayList, so the iterator works on a snapshot and is not disturbed
    // by listeners added or removed meanwhile.
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  /**
   * This is the pre-attach counterpart and reads manager.host.activity before forwarding. When a
   * parent exists, the parent's dispatcher also receives the event with true.
   */
  public void dispatchOnFragmentPreAttached(Fragment f, boolean onlyRecursive) {
    FragmentManager manager = (FragmentManager) this.first;
    HostActivity activity = manager.host.activity;
    Fragment parent = manager.parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentPreAttached(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  /**
   * For the created event, the parent's dispatcher is likewise called first, with true, whenever
   * this manager has a parent.
   */
  public void dispatchOnFragmentCreated(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentCreated(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  public void dispatchOnFragmentActivityCreated(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentActivityCreated(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  public void dispatchOnFragmentStarted(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentStarted(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  @Override
  public final void onMethodCall(MethodCall call, Result result) {
    // Every call reads the key argument up front, even calls such as getAll that ignore it; key
    // may be null.
    String key = (String) call.argument("key");
    String method = call.method;
    SharedPreferences preferences = (SharedPreferences) this.first;
    try {
      switch (method) {
        case "setBool":
          // Each setter builds an edit and passes it to commitEditAsync, so this method returns as
          // soon as the CommitTask is started.
          commitEditAsync(preferences.edit().putBoolean(key, (Boolean) call.argument("value")), (MethodResult) result);
          return;
        case "setDouble":
          {
            // Doubles are stored as Double.toString text behind the Double prefix so that
            // decodeStoredValues returns them as Double. For example, 1.5 is stored as the prefix
            // followed by 1.5.
            String doubleValue = Double.toString(((Number) call.argument("value")).doubleValue());
            commitEditAsync(preferences.edit().putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + doubleValue), (MethodResult) result);
            return;
          }
        case "setInt":
          {
            Number number = (Number) call.argument("value");
            // A BigInteger is stored in base 36 behind its prefix because putLong cannot hold it;
            // 36 becomes the prefix followed by 10. Any other Number is stored with putLong
            // through longValue.
            if (number instanceof BigInteger) {
              BigInteger integer = (BigInteger) number;
              commitEditAsync(
                  preferences.edit()
                      .putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy" + integer.toString(36)),
                  (MethodResult) result);
              return;
            }
            commitEditAsync(preferences.edit().putLong(key, number.longValue()), (MethodResult) result);
            return;
          }
        case "setString":
          {
            String value = (String) call.argument("value");
            // Strings starting with the list, BigInteger or Double prefix are rejected here. Any
            // other string is stored as given.
            if (!value.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")
                && !value.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy")
                && !value.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu")) {
              commitEditAsync(preferences.edit().putString(key, value), (MethodResult) result);
              return;
            }
            result
                .error("StorageError",
                    "This string cannot be stored as it clashes with special identifier prefixes.", null);
            return;
          }
        case "setStringList":
          {
            List list = (List) call.argument("value");
            // The list is serialized by encodeList and stored behind the list prefix. This is the
            // same form that decodeStoredValues reads, and also writes when it migrates a Set.
            commitEditAsync(preferences.edit().putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + encodeList(list)), (MethodResult) result);
            return;
          }
        case "commit":
          // Replies true at once without touching storage.
          result.success(Boolean.TRUE);
          return;
        case "getAll":
          // Decoding may rewrite Set values as lists before the reply is sent.
          result.success(decodeStoredValues(preferences.getAll()));
          return;
        case "remove":
          commitEditAsync(preferences.edit().remove(key), (MethodResult) result);
          return;
        case "getAllFromDictionary":
          {
            // Each name is opened as its own preferences file through the Context in second. With
            // putAll, a later file's value replaces an earlier one for the same key.
            List keys = (List) call.argument("keys");
            HashMap allValues = new HashMap<>();
            for (String name : (List<String>) keys) {
              allValues.putAll(decodeStoredValues(((Context) this.second).getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
            }
            result.success(allValues);
            return;
          }
        case "clear":
          {
            // The keys come from the decoded map, which holds every stored key, so every entry in
            // the file is removed in one commit. As a side effect of decoding, Set values are
            // migrated first.
            Set keySet = decodeStoredValues(preferences.getAll()).keySet();
            SharedPreferences.Editor editor = preferences.edit();
            for (String storedKey : (Set<String>) keySet) {
              editor.remove(storedKey);
            }
            commitEditAsync(editor, (MethodResult) result);
            return;
          }
        default:
          result.notImplemented();
          return;
      }
    } catch (IOException e) {
      // An IOException from encodeList or decodeStoredValues becomes an error reply with the
      // method name as its message; other exceptions propagate to the caller.
      result.error("IOException encountered", method, e);
    }
  }

  /**
   * For the resumed event, the parent's dispatcher is reached first, with true, before the local
   * listener list is read.
   */
  public void dispatchOnFragmentResumed(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentResumed(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  @Override
  public void onListen(Object arguments, EventSink eventSink) {
    // Events queued in first before any listener existed are sent to the new sink in order. The
    // queue is then cleared so they are not sent twice.
    ArrayList pending = (ArrayList) this.first;
    for (Map event : (ArrayList<Map>) pending) {
      eventSink.success(event);
    }
    pending.clear();
    // The sink stays stored until onCancel clears it.
    this.second = eventSink;
  }

  public void dispatchOnFragmentAttached(Fragment f, boolean onlyRecursive) {
    FragmentManager manager = (FragmentManager) this.first;
    HostActivity activity = manager.host.activity;
    Fragment parent = manager.parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentAttached(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  public void dispatchOnFragmentPaused(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentPaused(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  public void dispatchOnFragmentStopped(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentStopped(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  @Override
  public String toString() {
    // Kind 8 prints the two slots as lower and upper bounds. Kind 10 prints the target's simple
    // class name and the entries from add, for example Point{x=1, y=2}. Other kinds fall back to
    // Object.toString.
    switch (this.kind) {
      case 8:
        return "Bounds{lower=" + this.first + " upper=" + this.second + "}";
      case 10:
        {
          StringBuilder builder = new StringBuilder(100);
          builder.append(this.second.getClass().getSimpleName());
          builder.append('{');
          ArrayList entries = (ArrayList) this.first;
          int size = entries.size();
          for (int index = 0; index < size; index++) {
            builder.append((String) entries.get(index));
            if (index < size - 1) {
              builder.append(", ");
            }
          }
          return builder.append('}').toString();
        }
      default:
        return super.toString();
    }
  }

  /**
   * The bundle is passed unchanged to the parent's dispatcher along with the fragment.
   */
  public void dispatchOnFragmentSaveInstanceState(Fragment f, Bundle bundle, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentSaveInstanceState(f, bundle, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  public void dispatchOnFragmentViewDestroyed(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentViewDestroyed(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  public void dispatchOnFragmentDestroyed(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentDestroyed(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  /**
   * Both the fragment and its view are forwarded to the parent's dispatcher, with true.
   */
  public void dispatchOnFragmentViewCreated(Fragment f, View v, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentViewCreated(f, v, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  /**
   * For the detached event, the parent's dispatcher is called first, with true, when a parent
   * exists.
   */
  public void dispatchOnFragmentDetached(Fragment f, boolean onlyRecursive) {
    Fragment parent = ((FragmentManager) this.first).parent;
    if (parent != null) {
      parent.parentManager().lifecycleDispatcher.dispatchOnFragmentDetached(f, true);
    }
    Iterator iterator = ((CopyOnWriteArrayList) this.second).iterator();
    if (iterator.hasNext()) {
      if (iterator.next() != null) {
        throw new ClassCastException();
      }
      if (onlyRecursive) {
        throw null;
      }
      throw null;
    }
  }

  /**
   * Stores the arguments in their declared order; requestReviewFlow uses this with kind 7 to pair
   * a connector with its source.
   */
  public SharedPreferencesPlugin(Object first, Object second, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  /**
   * Takes the same two values in reverse order, second before first; the boolean serves only to
   * tell this overload apart.
   */
  public SharedPreferencesPlugin(Object second, Object first, int kind, boolean swapped) {
    this.kind = kind;
    this.second = second;
    this.first = first;
  }

  /**
   * Kind 11 builds the token registry: a private lock object and an insertion-ordered map. Kind 12
   * starts an empty event queue of the shape onListen reads and leaves second null. Any other kind
   * gets two synchronized weak-key maps, whose entries disappear once their keys are no longer
   * otherwise reachable.
   */
  public SharedPreferencesPlugin(int kind) {
    this.kind = kind;
    switch (kind) {
      case 11:
        this.first = new Object();
        this.second = new LinkedHashMap<>();
        return;
      case 12:
        this.first = new ArrayList<>();
        return;
      default:
        this.first = Collections.synchronizedMap(new WeakHashMap<>());
        this.second = Collections.synchronizedMap(new WeakHashMap<>());
        return;
    }
  }

  /**
   * Keeps the review client in first and a Handler bound to the main looper in second.
   */
  public SharedPreferencesPlugin(ReviewClient reviewClient) {
    this.kind = 6;
    this.second = new Handler(Looper.getMainLooper());
    this.first = reviewClient;
  }

  /**
   * Starts the list of name=value entries that add fills and toString prints for kind 10.
   */
  public SharedPreferencesPlugin(Object target) {
    this.kind = 10;
    this.second = target;
    this.first = new ArrayList<>();
  }

  /**
   * Keeps the parsed object in first and a list of Product in second. A missing products array
   * gives an empty list, and elements that are not JSON objects are skipped. Malformed JSON raises
   * JSONException, which is rethrown unchecked.
   */
  public SharedPreferencesPlugin(String json) {
    this.kind = 19;
    try {
      JSONObject jsonObject = new JSONObject(json);
      this.first = jsonObject;
      JSONArray jsonArray = jsonObject.optJSONArray("products");
      ArrayList products = new ArrayList<Object>();
      if (jsonArray != null) {
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject productJson = jsonArray.optJSONObject(i);
          if (productJson != null) {
            products.add(new Product(productJson));
          }
        }
      }
      this.second = products;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sets the source's listener field to a new ListenerAdapter built on this instance, replacing
   * whatever listener the field held before.
   */
  public SharedPreferencesPlugin(ListenerHost listenerHost, ListenerSource listenerSource) {
    this.kind = 16;
    this.first = listenerHost;
    this.second = listenerSource;
    listenerSource.listener = new ListenerAdapter(this, 0);
  }

  /**
   * The listener list is copy-on-write so that the dispatch methods can iterate it while it
   * changes.
   */
  public SharedPreferencesPlugin(FragmentManager fragmentManager) {
    this.kind = 21;
    this.first = fragmentManager;
    this.second = new CopyOnWriteArrayList<>();
  }

  /**
   * Pairs the database with the insert adapter that insertPreference uses.
   */
  public SharedPreferencesPlugin(WorkDatabase_Impl workDatabase) {
    this.kind = 0;
    this.first = workDatabase;
    this.second = new InsertAdapter(workDatabase, 1);
  }

  public SharedPreferencesPlugin(WorkStore workStore) {
    this.kind = 5;
    EntityAdapter adapter = new EntityAdapter(5);
    this.first = workStore;
    this.second = adapter;
  }

  /**
   * Registers a handler on the processtext channel with the standard codec. Only the package
   * manager is kept; the channel object is not stored.
   */
  public SharedPreferencesPlugin(DartMessenger messenger, PackageManager packageManager) {
    this.kind = 14;
    ChannelHandler handler = new ChannelHandler(this, 25);
    this.first = packageManager;
    new MethodChannel(messenger, "flutter/processtext", StandardCodec.INSTANCE, null).setMethodCallHandler(handler);
  }

  /**
   * Registers a handler on the platform channel with the JSON codec and keeps the channel in
   * first.
   */
  public SharedPreferencesPlugin(DartMessenger messenger) {
    this.kind = 13;
    ChannelHandler handler = new ChannelHandler(this, 24);
    MethodChannel channel = new MethodChannel(messenger, "flutter/platform", JsonCodec.INSTANCE, null);
    this.first = channel;
    channel.setMethodCallHandler(handler);
  }

  /**
   * Copies parallel lists of colors and stops into primitive arrays sized by colors. stops must
   * have at least as many entries, and a null element fails on unboxing.
   */
  public SharedPreferencesPlugin(ArrayList colors, ArrayList stops) {
    this.kind = 4;
    int size = colors.size();
    this.first = new int[size];
    this.second = new float[size];
    for (int i = 0; i < size; i++) {
      ((int[]) this.first)[i] = (Integer) colors.get(i);
      ((float[]) this.second)[i] = (Float) stops.get(i);
    }
  }

  /**
   * Two colors get stops at 0 and 1.
   */
  public SharedPreferencesPlugin(int startColor, int endColor) {
    this.kind = 4;
    this.first = new int[] {startColor, endColor};
    this.second = new float[] {0.0F, 1.0F};
  }

  /**
   * Three colors get stops at 0, 0.5 and 1, which places the center color halfway.
   */
  public SharedPreferencesPlugin(int startColor, int centerColor, int endColor) {
    this.kind = 4;
    this.first = new int[] {startColor, centerColor, endColor};
    this.second = new float[] {0.0F, 0.5F, 1.0F};
  }

  /**
   * Attaches an emoji text watcher to the field and installs the shared editable factory on it.
   */
  public SharedPreferencesPlugin(EditText editText) {
    this.kind = 18;
    this.first = editText;
    EmojiTextWatcher watcher = new EmojiTextWatcher(editText);
    this.second = watcher;
    editText.addTextChangedListener(watcher);
    // The factory is created once and then shared. The unlocked check skips the lock once the
    // factory exists, and the second check inside the lock stops two threads from each creating
    // one.
    if (EmojiEditableFactory.instance == null) {
      synchronized (EmojiEditableFactory.lock) {
        if (EmojiEditableFactory.instance == null) {
          EmojiEditableFactory factory = new EmojiEditableFactory();
          try {
            // Passing false for initialize looks the class up without running its static
            // initializer.
            EmojiEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                EmojiEditableFactory.class.getClassLoader());
          } catch (Throwable ignored) {
            // The watcher class is optional; the factory works without it.
          }
          EmojiEditableFactory.instance = factory;
        }
      }
    }
    editText.setEditableFactory(EmojiEditableFactory.instance);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
