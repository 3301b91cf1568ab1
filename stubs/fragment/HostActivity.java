// Stands in for AndroidX's FragmentActivity.
package fragment;

import android.app.Activity;

public class HostActivity extends Activity {}
