/*
 * Wraps a layout whose root is itself an AppCompatRadioButton, so there are no children to look
 * up. inflate builds the view from a layout resource and calls bind, which only checks and casts
 * the root. radioButton and getRoot return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

public final class RadioBinding {
  @NonNull
  private final AppCompatRadioButton rootView;

  @NonNull
  public final AppCompatRadioButton radioButton;

  private RadioBinding(@NonNull AppCompatRadioButton rootView,
      @NonNull AppCompatRadioButton radioButton) {
    this.rootView = rootView;
    this.radioButton = radioButton;
  }

  @NonNull
  public AppCompatRadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(2131558626, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioBinding bind(@NonNull View rootView) {
    // Casting a null root would not fail, so without this check null would be stored in the
    // holder. The check makes a null argument fail at once, with "rootView" as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AppCompatRadioButton radioButton = (AppCompatRadioButton) rootView;

    return new RadioBinding((AppCompatRadioButton) rootView, radioButton);
  }
}
