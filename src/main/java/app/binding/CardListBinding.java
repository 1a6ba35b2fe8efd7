/*
 * Wraps one inflated view tree in typed, non-null references to its child views, so callers reach
 * each child through a field instead of searching by id. Both inflate overloads end in bind, which
 * looks up every required child under the root in a fixed sequence and stops at the first one that
 * is not found. If all are found, bind hands them to the private constructor. The root must be a
 * RelativeLayout, and the child found under the toolbar id is wrapped in a SingleRelativeBinding.
 * Once built, the object holds only final references and does no further lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import views.ChildViewFinder;

/**
 * Instances come only from bind, since the constructor is private; every field is final and set
 * once there, so the references never change after construction.
 */
public final class CardListBinding {
  /**
   * The inflated root, kept private and exposed through getRoot; bind also stores this same object
   * in configsRelativeLayoutMain.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final CardView appInfoCard;

  @NonNull
  public final CardView androidCard3;

  @NonNull
  public final AppCompatButton androidFlutterButton;

  @NonNull
  public final CardView androidGradleCard3;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final LinearLayout buttonRowBottom;

  /**
   * Typed as plain View, so only View methods are reachable through this field without a cast.
   */
  @NonNull
  public final View configBottomDivider;

  @NonNull
  public final ImageView configImageView1;

  @NonNull
  public final TextView configTextViewAppName;

  @NonNull
  public final TextView configTextViewDialCode;

  @NonNull
  public final RelativeLayout configsRelativeLayout;

  @NonNull
  public final RelativeLayout configsRelativeLayout2;

  @NonNull
  public final RelativeLayout configsRelativeLayout3;

  @NonNull
  public final LinearLayout constraintLayout3;

  @NonNull
  public final LinearLayout constraintLayout5;

  @NonNull
  public final LinearLayout constraintLayout6;

  @NonNull
  public final LinearLayout constraintLayout7;

  @NonNull
  public final LinearLayout constraintLayout8;

  @NonNull
  public final LinearLayout constraintLayout9;

  @NonNull
  public final ImageView ImageView1;

  @NonNull
  public final ScrollView configScrollView;

  @NonNull
  public final TextView configTextViewAddAndroidKeys;

  @NonNull
  public final TextView configTextViewAndroidKeys;

  @NonNull
  public final TextView configTextViewDescription;

  @NonNull
  public final TextView configTextViewLicenseName;

  @NonNull
  public final TextView configTextViewRequiredApplicableName;

  @NonNull
  public final TextView configTextViewVersion;

  /**
   * Not looked up by id: bind fills it with the root itself, so this field and getRoot return the
   * same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout configsRelativeLayoutMain;

  /**
   * A nested binding rather than a view: bind finds the child under its id, passes it to
   * SingleRelativeBinding.bind and stores the returned object here.
   */
  @NonNull
  public final SingleRelativeBinding configsToolbar;

  /**
   * Takes the root plus one argument per field, in declaration order; bind supplies every one
   * non-null, so no checks are repeated here.
   */
  private CardListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appIcon,
      @NonNull CardView appInfoCard, @NonNull CardView androidCard3,
      @NonNull AppCompatButton androidFlutterButton, @NonNull CardView androidGradleCard3,
      @NonNull LinearLayout buttonRow, @NonNull LinearLayout buttonRowBottom,
      @NonNull View configBottomDivider, @NonNull ImageView configImageView1,
      @NonNull TextView configTextViewAppName, @NonNull TextView configTextViewDialCode,
      @NonNull RelativeLayout configsRelativeLayout, @NonNull RelativeLayout configsRelativeLayout2,
      @NonNull RelativeLayout configsRelativeLayout3,
      @NonNull LinearLayout constraintLayout3, @NonNull LinearLayout constraintLayout5,
      @NonNull LinearLayout constraintLayout6, @NonNull LinearLayout constraintLayout7,
      @NonNull LinearLayout constraintLayout8, @NonNull LinearLayout constraintLayout9,
      @NonNull ImageView ImageView1, @NonNull ScrollView configScrollView,
      @NonNull TextView configTextViewAddAndroidKeys, @NonNull TextView configTextViewAndroidKeys,
      @NonNull TextView configTextViewDescription, @NonNull TextView configTextViewLicenseName,
      @NonNull TextView configTextViewRequiredApplicableName,
      @NonNull TextView configTextViewVersion, @NonNull RelativeLayout configsRelativeLayoutMain,
      @NonNull SingleRelativeBinding configsToolbar) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appInfoCard = appInfoCard;
    this.androidCard3 = androidCard3;
    this.androidFlutterButton = androidFlutterButton;
    this.androidGradleCard3 = androidGradleCard3;
    this.buttonRow = buttonRow;
    this.buttonRowBottom = buttonRowBottom;
    this.configBottomDivider = configBottomDivider;
    this.configImageView1 = configImageView1;
    this.configTextViewAppName = configTextViewAppName;
    this.configTextViewDialCode = configTextViewDialCode;
    this.configsRelativeLayout = configsRelativeLayout;
    this.configsRelativeLayout2 = configsRelativeLayout2;
    this.configsRelativeLayout3 = configsRelativeLayout3;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayout5 = constraintLayout5;
    this.constraintLayout6 = constraintLayout6;
    this.constraintLayout7 = constraintLayout7;
    this.constraintLayout8 = constraintLayout8;
    this.constraintLayout9 = constraintLayout9;
    this.ImageView1 = ImageView1;
    this.configScrollView = configScrollView;
    this.configTextViewAddAndroidKeys = configTextViewAddAndroidKeys;
    this.configTextViewAndroidKeys = configTextViewAndroidKeys;
    this.configTextViewDescription = configTextViewDescription;
    this.configTextViewLicenseName = configTextViewLicenseName;
    this.configTextViewRequiredApplicableName = configTextViewRequiredApplicableName;
    this.configTextViewVersion = configTextViewVersion;
    this.configsRelativeLayoutMain = configsRelativeLayoutMain;
    this.configsToolbar = configsToolbar;
  }

  /**
   * Returns the view that bind received, after its cast to RelativeLayout; this is the view a
   * caller adds to a parent or sets as content.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; with no parent, the root's layout attributes have
   * nothing to build LayoutParams from, so the caller must place the returned root itself.
   */
  @NonNull
  public static CardListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the attach step calls
   * parent.addView directly.
   */
  @NonNull
  public static CardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build the root's LayoutParams
    // for that parent's type without adding it. The explicit add below then keeps the return value
    // the inflated root itself, never the parent.
    View root = inflater.inflate(2131558488, parent, false);
    if (attachToParent) {
      // Runs before bind, so if bind throws, the root stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to contain every id below. Returns a binding on success; otherwise it throws
   * a NullPointerException naming the first id that was not found, so a layout missing any one of
   * these views cannot be bound.
   */
  @NonNull
  public static CardListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by its resource name.
    int id;
    // Each failed lookup jumps past the return, so the code after this block runs only when id
    // holds the id that came back null. Lookups run in the listed order: with two views absent,
    // only the earlier one is named.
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

      id = 2131362009;
      CardView androidCard3 = ChildViewFinder.findChildViewById(rootView, id);
      if (androidCard3 == null) {
        break missingId;
      }

      id = 2131362036;
      AppCompatButton androidFlutterButton = ChildViewFinder.findChildViewById(rootView, id);
      if (androidFlutterButton == null) {
        break missingId;
      }

      id = 2131362041;
      CardView androidGradleCard3 = ChildViewFinder.findChildViewById(rootView, id);
      if (androidGradleCard3 == null) {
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

      id = 2131362439;
      View configBottomDivider = ChildViewFinder.findChildViewById(rootView, id);
      if (configBottomDivider == null) {
        break missingId;
      }

      id = 2131362489;
      ImageView configImageView1 = ChildViewFinder.findChildViewById(rootView, id);
      if (configImageView1 == null) {
        break missingId;
      }

      id = 2131362560;
      TextView configTextViewAppName = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewAppName == null) {
        break missingId;
      }

      id = 2131362565;
      TextView configTextViewDialCode = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewDialCode == null) {
        break missingId;
      }

      id = 2131362596;
      RelativeLayout configsRelativeLayout = ChildViewFinder.findChildViewById(rootView, id);
      if (configsRelativeLayout == null) {
        break missingId;
      }

      id = 2131362603;
      RelativeLayout configsRelativeLayout2 = ChildViewFinder.findChildViewById(rootView, id);
      if (configsRelativeLayout2 == null) {
        break missingId;
      }

      id = 2131362606;
      RelativeLayout configsRelativeLayout3 = ChildViewFinder.findChildViewById(rootView, id);
      if (configsRelativeLayout3 == null) {
        break missingId;
      }

      id = 2131362647;
      LinearLayout constraintLayout3 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout3 == null) {
        break missingId;
      }

      id = 2131362712;
      LinearLayout constraintLayout5 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout5 == null) {
        break missingId;
      }

      id = 2131362775;
      LinearLayout constraintLayout6 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout6 == null) {
        break missingId;
      }

      // The ids are not checked in ascending order; this one is smaller than the one before it,
      // and only the sequence written here decides which missing view is reported first.
      id = 2131362741;
      LinearLayout constraintLayout7 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout7 == null) {
        break missingId;
      }

      id = 2131362777;
      LinearLayout constraintLayout8 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout8 == null) {
        break missingId;
      }

      id = 2131362749;
      LinearLayout constraintLayout9 = ChildViewFinder.findChildViewById(rootView, id);
      if (constraintLayout9 == null) {
        break missingId;
      }

      id = 2131362785;
      ImageView ImageView1 = ChildViewFinder.findChildViewById(rootView, id);
      if (ImageView1 == null) {
        break missingId;
      }

      id = 2131363134;
      ScrollView configScrollView = ChildViewFinder.findChildViewById(rootView, id);
      if (configScrollView == null) {
        break missingId;
      }

      id = 2131363178;
      TextView configTextViewAddAndroidKeys = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewAddAndroidKeys == null) {
        break missingId;
      }

      id = 2131363181;
      TextView configTextViewAndroidKeys = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewAndroidKeys == null) {
        break missingId;
      }

      id = 2131363304;
      TextView configTextViewDescription = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewDescription == null) {
        break missingId;
      }

      id = 2131363310;
      TextView configTextViewLicenseName = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewLicenseName == null) {
        break missingId;
      }

      id = 2131363363;
      TextView configTextViewRequiredApplicableName = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewRequiredApplicableName == null) {
        break missingId;
      }

      id = 2131363403;
      TextView configTextViewVersion = ChildViewFinder.findChildViewById(rootView, id);
      if (configTextViewVersion == null) {
        break missingId;
      }

      // Filled from the root without a lookup. The cast throws ClassCastException if the root is
      // not a RelativeLayout, and because it comes after the lookups above, a wrong root type
      // shows up only once every child has been found.
      RelativeLayout configsRelativeLayoutMain = (RelativeLayout) rootView;

      id = 2131363452;
      // Fetched as a plain View because it is handed to the nested binding rather than stored
      // directly.
      View configsToolbar = ChildViewFinder.findChildViewById(rootView, id);
      if (configsToolbar == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates out of this method before a
      // CardListBinding is built.
      SingleRelativeBinding configsToolbarBinding = SingleRelativeBinding.bind(configsToolbar);

      // Arguments must match the constructor's order exactly: many parameters share a type, so a
      // swap would still compile but wire the wrong view into a field.
      return new CardListBinding((RelativeLayout) rootView, appIcon, appInfoCard, androidCard3,
          androidFlutterButton, androidGradleCard3, buttonRow, buttonRowBottom,
          configBottomDivider, configImageView1, configTextViewAppName, configTextViewDialCode,
          configsRelativeLayout, configsRelativeLayout2, configsRelativeLayout3,
          constraintLayout3, constraintLayout5, constraintLayout6, constraintLayout7,
          constraintLayout8, constraintLayout9, ImageView1, configScrollView,
          configTextViewAddAndroidKeys, configTextViewAndroidKeys, configTextViewDescription,
          configTextViewLicenseName, configTextViewRequiredApplicableName, configTextViewVersion,
          configsRelativeLayoutMain, configsToolbarBinding);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message;
    // if the id is not defined in these resources, it throws Resources.NotFoundException instead
    // of the exception below.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is "Missing required view with ID: " followed by that resource name, so the
    // failing view can be found in the layout by name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
