/*
 * Wires the plugins to one messenger for one activity: it keeps the activity as shared state,
 * hands preferences calls to a handler on the preferences channel, constructs two more plugin
 * objects from the messenger without keeping them, and stores the downloader's background channel
 * in a static field that update posting reads.
 */
package app;

import android.app.Activity;
import channels.MethodChannel;
import channels.StandardCodec;
import dart.DartMessenger;
import embedding.SharedState;
import sharedpreferences.SharedPreferencesPlugin;
import tasks.UpdateChannels;

/** Registers the plugins with the engine, as the engine does for each activity it is attached to. */
public final class PluginRegistrant {
  public static final String PREFERENCES_CHANNEL = "plugins.flutter.io/shared_preferences";
  public static final String DOWNLOADER_CHANNEL = "app.downloader/background";

  private PluginRegistrant() {}

  public static void registerWith(DartMessenger messenger, Activity activity) {
    // Calling this again replaces the activity that ChannelHandler reads on each platform call.
    SharedPreferencesPlugin.sharedState = new SharedState(activity);
    new MethodChannel(messenger, PREFERENCES_CHANNEL, StandardCodec.INSTANCE, null)
        .setMethodCallHandler(new SharedPreferencesPlugin(activity));
    new SharedPreferencesPlugin(messenger);
    new SharedPreferencesPlugin(messenger, activity.getPackageManager());
    UpdateChannels.backgroundChannel =
        new MethodChannel(messenger, DOWNLOADER_CHANNEL, StandardCodec.INSTANCE, null);
  }
}
