// Stands in for Play services' ApiException: a failure carrying its Status.
package gapi;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
  public final Status status;

  public StatusException(Status status) {
    super(status.code + ": " + status.message);
    this.status = status;
  }
}
