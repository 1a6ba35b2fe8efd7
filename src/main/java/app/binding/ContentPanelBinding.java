/*
 * Wraps one inflated view tree in typed, non-null references to its child views, including two
 * text input fields, a Spinner and several cards and rows. Both inflate overloads end in bind,
 * which looks up each required child under the root in a fixed sequence and stops at the first
 * absent one. If none is absent, bind passes them all to the private constructor. One child found
 * midway through the sequence is wrapped in a SingleRelativeBinding before the later lookups run.
 * The root must be a RelativeLayout, and it also serves as configsRelativeLayoutMain.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import views.ChildViewFinder;

/**
 * Built only by bind, because the constructor is private; every field is final, so a binding keeps
 * the views it was given for its whole life.
 */
public final class ContentPanelBinding {
  /**
   * The inflated root, returned by getRoot; bind also stores this same object in
   * configsRelativeLayoutMain.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final CardView appInfoCard;

  @NonNull
  public final CardView branchIosCard4;

  @NonNull
  public final CardView branchIosCard5;

  @NonNull
  public final CardView branchIosCard6;

  @NonNull
  public final AppCompatButton branchIosFlutterButton;

  @NonNull
  public final CardView branchIosGradleCard;

  @NonNull
  public final CardView branchIosGradleCard10;

  @NonNull
  public final CardView branchIosGradleCard11;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final LinearLayout buttonRowBottom;

  @NonNull
  public final ImageView configImageView;

  /**
   * Typed as plain View despite its name, so layout-specific methods need a cast before use.
   */
  @NonNull
  public final View constraintLayout4;

  /**
   * An AppCompatEditText, so the entered text is read through getText on this field; bind only
   * checks that the view exists and sets no content.
   */
  @NonNull
  public final AppCompatEditText configEditTextProjectTitle;

  /**
   * Another AppCompatEditText input; like the field above, it holds whatever the user types, and
   * bind leaves its content untouched.
   */
  @NonNull
  public final AppCompatEditText inputFieldName;

  @NonNull
  public final ImageView configImageView2;

  @NonNull
  public final TextView configTextViewBundleId;

  @NonNull
  public final TextView configTextViewDomain2;

  @NonNull
  public final LinearLayout constraintLayout;

  @NonNull
  public final LinearLayout constraintLayout10;

  @NonNull
  public final LinearLayout constraintLayout11;

  @NonNull
  public final LinearLayout constraintLayout12;

  @NonNull
  public final LinearLayout constraintLayout13;

  @NonNull
  public final LinearLayout constraintLayout14;

  @NonNull
  public final LinearLayout constraintLayout15;

  @NonNull
  public final LinearLayout constraintLayout16;

  @NonNull
  public final LinearLayout constraintLayout17;

  @NonNull
  public final LinearLayout constraintLayout18;

  @NonNull
  public final LinearLayout constraintLayout19;

  @NonNull
  public final LinearLayout constraintLayout20;

  @NonNull
  public final LinearLayout constraintLayout21;

  @NonNull
  public final LinearLayout constraintLayout22;

  @NonNull
  public final LinearLayout constraintLayout23;

  /**
   * A nested binding, not a view: bind looks up the child by id, passes it to
   * SingleRelativeBinding.bind and keeps the result here.
   */
  @NonNull
  public final SingleRelativeBinding configBottomRelativeLayout2;

  @NonNull
  public final ImageView configImageView1;

  /**
   * A Spinner whose entries are not set by bind; any adapter or selection handling is left to the
   * caller.
   */
  @NonNull
  public final Spinner configSpinnerProductPlatform2;

  @NonNull
  public final ScrollView configScrollView;

  @NonNull
  public final TextView configTextViewCreateBranchIosFlutter;

  @NonNull
  public final TextView configTextViewDescription;

  @NonNull
  public final TextView configTextViewSdkName;

  /**
   * Not looked up: bind assigns the root itself, so this field and getRoot refer to the same
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout configsRelativeLayoutMain;

  /**
   * Takes the root plus one argument per field, in declaration order; the values arrive already
   * checked non-null from bind.
   */
  private ContentPanelBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appIcon,
      @NonNull CardView appInfoCard, @NonNull CardView branchIosCard4,
      @NonNull CardView branchIosCard5, @NonNull CardView branchIosCard6,
      @NonNull AppCompatButton branchIosFlutterButton, @NonNull CardView branchIosGradleCard,
      @NonNull CardView branchIosGradleCard10, @NonNull CardView branchIosGradleCard11,
      @NonNull LinearLayout buttonRow, @NonNull LinearLayout buttonRowBottom,
      @NonNull ImageView configImageView, @NonNull View constraintLayout4,
      @NonNull AppCompatEditText configEditTextProjectTitle, @NonNull AppCompatEditText inputFieldName,
      @NonNull ImageView configImageView2, @NonNull TextView configTextViewBundleId,
      @NonNull TextView configTextViewDomain2, @NonNull LinearLayout constraintLayout,
      @NonNull LinearLayout constraintLayout10, @NonNull LinearLayout constraintLayout11,
      @NonNull LinearLayout constraintLayout12, @NonNull LinearLayout constraintLayout13,
      @NonNull LinearLayout constraintLayout14, @NonNull LinearLayout constraintLayout15,
      @NonNull LinearLayout constraintLayout16, @NonNull LinearLayout constraintLayout17,
      @NonNull LinearLayout constraintLayout18, @NonNull LinearLayout constraintLayout19,
      @NonNull LinearLayout constraintLayout20, @NonNull LinearLayout constraintLayout21,
      @NonNull LinearLayout constraintLayout22, @NonNull LinearLayout constraintLayout23,
      @NonNull SingleRelativeBinding configBottomRelativeLayout2,
      @NonNull ImageView configImageView1, @NonNull Spinner configSpinnerProductPlatform2,
      @NonNull ScrollView configScrollView,
      @NonNull TextView configTextViewCreateBranchIosFlutter,
      @NonNull TextView configTextViewDescription, @NonNull TextView configTextViewSdkName,
      @NonNull RelativeLayout configsRelativeLayoutMain) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appInfoCard = appInfoCard;
    this.branchIosCard4 = branchIosCard4;
    this.branchIosCard5 = branchIosCard5;
    this.branchIosCard6 = branchIosCard6;
    this.branchIosFlutterButton = branchIosFlutterButton;
    this.branchIosGradleCard = branchIosGradleCard;
    this.branchIosGradleCard10 = branchIosGradleCard10;
    this.branchIosGradleCard11 = branchIosGradleCard11;
    this.buttonRow = buttonRow;
    this.buttonRowBottom = buttonRowBottom;
    this.configImageView = configImageView;
    this.constraintLayout4 = constraintLayout4;
    this.configEditTextProjectTitle = configEditTextProjectTitle;
    this.inputFieldName = inputFieldName;
    this.configImageView2 = configImageView2;
    this.configTextViewBundleId = configTextViewBundleId;
    this.configTextViewDomain2 = configTextViewDomain2;
    this.constraintLayout = constraintLayout;
    this.constraintLayout10 = constraintLayout10;
    this.constraintLayout11 = constraintLayout11;
    this.constraintLayout12 = constraintLayout12;
    this.constraintLayout13 = constraintLayout13;
    this.constraintLayout14 = constraintLayout14;
    this.constraintLayout15 = constraintLayout15;
    this.constraintLayout16 = constraintLayout16;
    this.constraintLayout17 = constraintLayout17;
    this.constraintLayout18 = constraintLayout18;
    this.constraintLayout19 = constraintLayout19;
    this.constraintLayout20 = constraintLayout20;
    this.constraintLayout21 = constraintLayout21;
    this.constraintLayout22 = constraintLayout22;
    this.constraintLayout23 = constraintLayout23;
    this.configBottomRelativeLayout2 = configBottomRelativeLayout2;
    this.configImageView1 = configImageView1;
    this.configSpinnerProductPlatform2 = configSpinnerProductPlatform2;
    this.configScrollView = configScrollView;
    this.configTextViewCreateBranchIosFlutter = configTextViewCreateBranchIosFlutter;
    this.configTextViewDescription = configTextViewDescription;
    this.configTextViewSdkName = configTextViewSdkName;
    this.configsRelativeLayoutMain = configsRelativeLayoutMain;
  }

  /**
   * Returns the view bind received, after its cast to RelativeLayout; this is the view a caller
   * adds to a parent or sets as content.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; with no parent, the root's layout attributes get no
   * LayoutParams, so the caller must place the root itself.
   */
  @NonNull
  public static ContentPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the attach step calls
   * parent.addView on it.
   */
  @NonNull
  public static ContentPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that the inflater only uses parent to build the root's
    // LayoutParams; the inflate call then returns the new root, not the parent, and bind receives
    // the right view.
    View root = inflater.inflate(2131558487, parent, false);
    if (attachToParent) {
      // Done before bind, so a bind failure still leaves the root in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Succeeds only if every id below is found under rootView and the root is a RelativeLayout.
   * Otherwise it throws, naming the first missing id, or a ClassCastException for a root of the
   * wrong type.
   */
  @NonNull
  public static ContentPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by its resource name.
    int id;
    // A failed lookup breaks out of this block and skips the return, so reaching the lines after
    // it means id holds the first id that came back null.
    missingId: {
      id = 2131361915;
      ImageView appIcon = ChildViewFinder.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = 2131361982;
      CardView appInfoCard = ChildViewFinder.findChildViewById(rootView, id);
      if (appInfoCard == null) {
        break missingId;
      }

      // This id is smaller than the previous one; the lookups follow the sequence written here,
      // not numeric order, and that sequence alone decides which absent view is reported first.
      id = 2131361958;
      CardView branchIosCard4 = ChildViewFinder.findChildViewById(rootView, id);
      if (branchIosCard4 == null) {
        break missingId;
      }

      id = 2131361985;
      CardView branchIosCard5 = ChildViewFinder.findChildViewById(rootView, id);
      if (branchIosCard5 == null) {
        break missingId;
      }

      id = 2131361967;
      CardView branchIosCard6 = ChildViewFinder.findChildViewById(rootView, id);
      if (branchIosCard6 == null) {
        break missingId;
      }

      id = 2131361972;
      AppCompatButton branchIosFlutterButton = ChildViewFinder.findChildViewById(rootView, id);
      if (branchIosFlutterButton == null) {
        break missingId;
      }

      id = 2131361998;
      CardView branchIosGradleCard = ChildViewFinder.findChildViewById(rootView, id);
      if (branchIosGradleCard == null) {
        break missingId;
      }

      id = 2131362027;
      CardView branchIosGradleCard10 = ChildViewFinder.findChildViewById(rootView, id);
      if (branchIosGradleCard10 == null) {
        break missingId;
      }

      id = 2131362041;
      CardView branchIosGradleCard11 = ChildViewFinder.findChildViewById(rootView, id);
      if (branchIosGradleCard11 == null) {
        break missingId;
      }

      id = 2131362126;
      LinearLayout buttonRow = ChildViewFinder.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = 2131362386;
      LinearLayout buttonRowBottom = ChildViewFinder.findChildViewById(rootView, id);
      if (buttonRowBottom == null) {
        break missingId;
      }

      id = 2131362409;
      ImageView configImageView = ChildViewFinder.findChildViewById(rootView, id);
      if (configImageView == null) {
        break missingId;
      }

      id = 2131362439;
      // Fetched as a plain View, matching its field type; no cast to a layout class happens here.
      View constraintLayout4 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout4 == null) {
        break missingId;
      }

      id = 2131362441;
      // Found under the same type as its field, AppCompatEditText, so no cast is needed at the
      // field.
      AppCompatEditText configEditTextProjectTitle = ChildViewFinder.findChildViewById(rootView, id);
      if (configEditTextProjectTitle == null) {
        break missingId;
      }

      id = 2131362444;
      AppCompatEditText inputFieldName = ChildViewFinder.findChildViewById(rootView, id);
      if (inputFieldName == null) {
        break missingId;
      }

      id = 2131362489;
      ImageView configImageView2 = ChildViewFinder.findChildViewById(rootView, id);
      if (configImageView2 == null) {
        break missingId;
      }

      id = 2131362557;
      TextView configTextViewBundleId = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewBundleId == null) {
        break missingId;
      }

      id = 2131362566;
      TextView configTextViewDomain2 = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewDomain2 == null) {
        break missingId;
      }

      id = 2131362647;
      LinearLayout constraintLayout = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = 2131362674;
      LinearLayout constraintLayout10 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout10 == null) {
        break missingId;
      }

      id = 2131362771;
      LinearLayout constraintLayout11 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout11 == null) {
        break missingId;
      }

      id = 2131362772;
      LinearLayout constraintLayout12 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout12 == null) {
        break missingId;
      }

      id = 2131362773;
      LinearLayout constraintLayout13 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout13 == null) {
        break missingId;
      }

      // Another out-of-order id; with both this view and a later one absent, this one is the one
      // named in the error.
      id = 2131362712;
      LinearLayout constraintLayout14 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout14 == null) {
        break missingId;
      }

      id = 2131362774;
      LinearLayout constraintLayout15 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout15 == null) {
        break missingId;
      }

      id = 2131362730;
      LinearLayout constraintLayout16 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout16 == null) {
        break missingId;
      }

      id = 2131362775;
      LinearLayout constraintLayout17 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout17 == null) {
        break missingId;
      }

      id = 2131362776;
      LinearLayout constraintLayout18 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout18 == null) {
        break missingId;
      }

      id = 2131362777;
      LinearLayout constraintLayout19 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout19 == null) {
        break missingId;
      }

      id = 2131362746;
      LinearLayout constraintLayout20 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout20 == null) {
        break missingId;
      }

      id = 2131362747;
      LinearLayout constraintLayout21 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout21 == null) {
        break missingId;
      }

      id = 2131362748;
      LinearLayout constraintLayout22 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout22 == null) {
        break missingId;
      }

      id = 2131362749;
      LinearLayout constraintLayout23 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout23 == null) {
        break missingId;
      }

      id = 2131362782;
      // Fetched as a plain View because it is wrapped by another binding right below, not stored
      // directly.
      View configBottomRelativeLayout2 = ChildViewFinder.findChildViewById(rootView, id);
      if (configBottomRelativeLayout2 == null) {
        break missingId;
      }
      // The nested bind runs in the middle of the sequence: if it throws, the lookups after it
      // never run, and its exception leaves this method instead of the missing-id error.
      SingleRelativeBinding configBottomRelativeLayout2Binding =
          SingleRelativeBinding.bind(configBottomRelativeLayout2);

      // Runs only after the nested binding above returned.
      id = 2131362785;
      ImageView configImageView1 = ChildViewFinder.findChildViewById(rootView, id);
      if (configImageView1 == null) {
        break missingId;
      }

      id = 2131363096;
      // A failed Spinner lookup is reported like the others, by this id's resource name.
      Spinner configSpinnerProductPlatform2 = ChildViewFinder.findChildViewById(rootView, id);
      if (configSpinnerProductPlatform2 == null) {
        break missingId;
      }

      id = 2131363134;
      ScrollView configScrollView = ChildViewFinder.findChildViewById(rootView, id);
      if (configScrollView == null) {
        break missingId;
      }

      id = 2131363304;
      TextView configTextViewCreateBranchIosFlutter = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewCreateBranchIosFlutter == null) {
        break missingId;
      }

      id = 2131363310;
      TextView configTextViewDescription = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewDescription == null) {
        break missingId;
      }

      id = 2131363363;
      TextView configTextViewSdkName = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewSdkName == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the inflated root is not a RelativeLayout;
      // since it follows all the lookups, that error appears only when every child was found.
      RelativeLayout configsRelativeLayoutMain = (RelativeLayout) rootView;

      // Arguments must follow the constructor's parameter order: most neighbours share a type, so
      // a swapped pair would compile and silently put the wrong view in a field.
      return new ContentPanelBinding((RelativeLayout) rootView, appIcon, appInfoCard,
              branchIosCard4, branchIosCard5, branchIosCard6, branchIosFlutterButton,
              branchIosGradleCard, branchIosGradleCard10, branchIosGradleCard11, buttonRow,
              buttonRowBottom, configImageView, constraintLayout4, configEditTextProjectTitle,
              inputFieldName, configImageView2, configTextViewBundleId, configTextViewDomain2,
              constraintLayout, constraintLayout10, constraintLayout11, constraintLayout12,
              constraintLayout13, constraintLayout14, constraintLayout15, constraintLayout16,
              constraintLayout17, constraintLayout18, constraintLayout19, constraintLayout20,
              constraintLayout21, constraintLayout22, constraintLayout23,
              configBottomRelativeLayout2Binding, configImageView1, configSpinnerProductPlatform2,
              configScrollView, configTextViewCreateBranchIosFlutter, configTextViewDescription,
              configTextViewSdkName, configsRelativeLayoutMain);
    }
    // getResourceName maps the numeric id to its package:type/entry name; an id unknown to these
    // resources makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the failure as a NullPointerException whose message ends with that resource name, so
    // the missing view can be located in the layout by name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
