/*
 * Plays the engine and Dart in one run: it registers the plugins on one messenger, answers
 * background downloader calls by printing them and replying success, sends preference, platform
 * and text-action calls through Outcome.call, printing each reply, and then pushes one running
 * status through the downloader.
 */
package example;

import android.app.Activity;
import android.content.Context;
import app.PluginRegistrant;
import app.downloader.BackgroundDownloaderUtils;
import dart.DartMessenger;
import java.util.Arrays;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tasks.DownloadTask;
import tasks.TaskStatus;
import tasks.UpdateType;

/** Does the engine's and Dart's part: registers the plugins, sends calls and prints each reply. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
  private final DartMessenger messenger = new DartMessenger();

  private void send(String channel, String method, Object arguments) throws InterruptedException {
    System.out.println(channel + " " + method + " " + arguments + " -> " + Outcome.call(messenger, channel, method, arguments));
  }

  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PluginRegistrant.registerWith(messenger, activity);
    // Answering success makes each post count as taken, so no update falls back to local storage.
    messenger.setDartHandler(PluginRegistrant.DOWNLOADER_CHANNEL, (call, result) -> {
      System.out.println("Dart received " + call.method + " " + call.arguments);
      result.success(null);
    });

    String preferences = PluginRegistrant.PREFERENCES_CHANNEL;
    send(preferences, "setString", Outcome.entry("flutter.greeting", "hello"));
    send(preferences, "setInt", Outcome.entry("flutter.count", 3));
    send(preferences, "setStringList", Outcome.entry("flutter.tags", Arrays.asList("a", "b")));
    send(preferences, "getAll", null);
    send(preferences, "remove", Outcome.entry("flutter.count", null));
    // This second getAll shows the map after the count was removed.
    send(preferences, "getAll", null);

    send("flutter/platform", "SystemChrome.setPreferredOrientations", new JSONArray().put("DeviceOrientation.landscapeLeft"));
    System.out.println("requested orientation is now " + activity.getRequestedOrientation());
    // An unknown orientation name; the handler's catch turns the parse exception into an error
    // reply.
    send("flutter/platform", "SystemChrome.setPreferredOrientations", new JSONArray().put("DeviceOrientation.sideways"));
    send("flutter/processtext", "ProcessText.queryTextActions", null);

    Context context = activity;
    // Status subscription, no retries and no notification config, the Kotlin defaults written out
    // for Java.
    DownloadTask task = new DownloadTask("example", UpdateType.status, 0, null);
    // runBlocking runs the suspend function from Java: the lambda receives the continuation that
    // processStatusUpdate takes as its last argument.
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
        new BackgroundDownloaderUtils().processStatusUpdate(task, TaskStatus.running,
            context.getSharedPreferences("downloader", 0), null, null, null, null, null, null, context, continuation));
  }
}
