// Stands in for AndroidX emoji2's EmojiTextWatcher; emoji fonts can't be had, so text is left as typed.
package emoji;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EmojiTextWatcher implements TextWatcher {
  private final EditText editText;

  public EmojiTextWatcher(EditText editText) {
    this.editText = editText;
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  /**
   * Empty, unlike emoji2, which processes emoji in the changed text here.
   */
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable editable) {}
}
