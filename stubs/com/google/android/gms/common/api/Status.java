// Stands in for Play services' Status: a status code and message.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
  public final int code;
  public final String message;
  public final PendingIntent pendingIntent;
  public final Object resolution;

  public Status(int code, String message, PendingIntent pendingIntent, Object resolution) {
    this.code = code;
    this.message = message;
    this.pendingIntent = pendingIntent;
    this.resolution = resolution;
  }
}
