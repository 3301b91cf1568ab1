// Stands in for Play Core's review client: connects only to an installed, trusted Play Store.
package review;

import android.content.Context;
import android.content.pm.PackageManager;
import app.downloader.BackgroundDownloaderUtils;
import playcore.PlayLogger;
import playcore.ServiceConnector;

public final class ReviewClient {
  public static final PlayLogger LOGGER = new PlayLogger("ReviewService");
  public final String packageName;
  public final ServiceConnector connection;

  public ReviewClient(Context context) {
    packageName = context.getPackageName();
    connection = isPlayStoreTrusted(context) ? new ServiceConnector(LOGGER) : null;
  }

  private static boolean isPlayStoreTrusted(Context context) {
    try {
      return BackgroundDownloaderUtils.isGoogleSigned(
          context.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES));
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
