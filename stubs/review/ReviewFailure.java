// Stands in for Play Core's ReviewException.
package review;

import com.google.android.gms.common.api.Status;
import gapi.StatusException;

public final class ReviewFailure extends StatusException {
  public ReviewFailure(Status status) {
    super(status);
  }
}
