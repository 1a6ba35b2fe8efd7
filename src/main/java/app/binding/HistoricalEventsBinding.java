/*
 * Binds the historical events layout's views to typed final fields: toggles, filter controls,
 * date-range inputs, the events list, observations, and a retry area. Either inflate overload ends
 * in bind, which looks up 25 ids in declaration order and passes them to the private constructor.
 * The first id that cannot be found stops binding with a NullPointerException naming that
 * resource, so a constructed instance never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

/**
 * Typed references for R.layout.historical_events.
 */
public final class HistoricalEventsBinding implements ViewBinding {
  /**
   * Cast from bind's argument, so the top element of historical_events must be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView observationsToggle;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final ImageView filterIcon;

  @NonNull
  public final LinearLayout emergencyFilterLayout;

  @NonNull
  public final ImageView emergencyIcon;

  @NonNull
  public final ImageView noEmergencyIcon;

  @NonNull
  public final LinearLayout listFilterLayout;

  @NonNull
  public final ImageView closeFilterIcon;

  /**
   * The four radio buttons are looked up one by one from the root, so bind does not check that
   * they share a group or that exactly one is checked.
   */
  @NonNull
  public final AppCompatRadioButton rb20Events;

  @NonNull
  public final AppCompatRadioButton rb100Events;

  @NonNull
  public final AppCompatRadioButton rbMonthCourse;

  @NonNull
  public final AppCompatRadioButton rbDateRange;

  @NonNull
  public final LinearLayout dateRangeLayout;

  /**
   * dateFromLabel and dateToLabel are plain TextView fields, so any date text has to be set on
   * them by the code using this binding.
   */
  @NonNull
  public final TextView dateFromLabel;

  @NonNull
  public final TextView dateToLabel;

  @NonNull
  public final CardView acceptDatesCard;

  @NonNull
  public final RelativeLayout eventsLayout;

  /**
   * swipeContainer and eventsList are found independently, so bind requires only that both ids
   * exist under the root, not that the list sits inside the refresh container.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * eventsList is a ListView while observationsRecycler is a RecyclerView, so the two lists need
   * different adapter types.
   */
  @NonNull
  public final ListView eventsList;

  @NonNull
  public final TextView noEventsLabel;

  @NonNull
  public final LinearLayout observationsLayout;

  @NonNull
  public final RecyclerView observationsRecycler;

  @NonNull
  public final TextView observationsEmptyLabel;

  /**
   * retryLayout and retryButton are the final lookups, so they are reported missing only after
   * every events and observations view has resolved.
   */
  @NonNull
  public final RelativeLayout retryLayout;

  @NonNull
  public final AppCompatButton retryButton;

  /**
   * Consecutive parameters often share a type, such as four AppCompatRadioButton and several
   * TextView, so bind's final call must follow this exact order; a swap compiles and stores the
   * wrong view.
   */
  private HistoricalEventsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView observationsToggle, @NonNull TextView accountName,
      @NonNull ImageView filterIcon, @NonNull LinearLayout emergencyFilterLayout,
      @NonNull ImageView emergencyIcon, @NonNull ImageView noEmergencyIcon,
      @NonNull LinearLayout listFilterLayout, @NonNull ImageView closeFilterIcon,
      @NonNull AppCompatRadioButton rb20Events, @NonNull AppCompatRadioButton rb100Events,
      @NonNull AppCompatRadioButton rbMonthCourse, @NonNull AppCompatRadioButton rbDateRange,
      @NonNull LinearLayout dateRangeLayout, @NonNull TextView dateFromLabel,
      @NonNull TextView dateToLabel, @NonNull CardView acceptDatesCard,
      @NonNull RelativeLayout eventsLayout, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull ListView eventsList, @NonNull TextView noEventsLabel,
      @NonNull LinearLayout observationsLayout, @NonNull RecyclerView observationsRecycler,
      @NonNull TextView observationsEmptyLabel, @NonNull RelativeLayout retryLayout,
      @NonNull AppCompatButton retryButton) {
    this.rootView = rootView;
    this.observationsToggle = observationsToggle;
    this.accountName = accountName;
    this.filterIcon = filterIcon;
    this.emergencyFilterLayout = emergencyFilterLayout;
    this.emergencyIcon = emergencyIcon;
    this.noEmergencyIcon = noEmergencyIcon;
    this.listFilterLayout = listFilterLayout;
    this.closeFilterIcon = closeFilterIcon;
    this.rb20Events = rb20Events;
    this.rb100Events = rb100Events;
    this.rbMonthCourse = rbMonthCourse;
    this.rbDateRange = rbDateRange;
    this.dateRangeLayout = dateRangeLayout;
    this.dateFromLabel = dateFromLabel;
    this.dateToLabel = dateToLabel;
    this.acceptDatesCard = acceptDatesCard;
    this.eventsLayout = eventsLayout;
    this.swipeContainer = swipeContainer;
    this.eventsList = eventsList;
    this.noEventsLabel = noEventsLabel;
    this.observationsLayout = observationsLayout;
    this.observationsRecycler = observationsRecycler;
    this.observationsEmptyLabel = observationsEmptyLabel;
    this.retryLayout = retryLayout;
    this.retryButton = retryButton;
  }

  /**
   * Returns the same RelativeLayout that bind received, typed so no cast is needed.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoricalEventsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is attached nowhere, and the caller must add getRoot to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoricalEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes root the layout's own top element, which bind casts. parent, if
    // given, supplies only the root's LayoutParams.
    View root = inflater.inflate(R.layout.historical_events, parent, false);
    if (attachToParent) {
      // parent must be non-null here, because addView is called on it without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a root inflated elsewhere from R.layout.historical_events, as long as every id
   * resolves to a compatible type.
   */
  @NonNull
  public static HistoricalEventsBinding bind(@NonNull View rootView) {
    // The first lookup that returns null leaves the block with id naming that view.
    int id;
    missingId: {
      id = R.id.observationsToggle;
      // As an example, if observationsToggle, accountName and filterIcon resolve but
      // emergencyFilterLayout does not, the fourth check breaks with id equal to
      // R.id.emergencyFilterLayout, and that resource is named in the exception.
      ImageView observationsToggle = ViewBindings.findChildViewById(rootView, id);
      if (observationsToggle == null) {
        break missingId;
      }

      id = R.id.accountName;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.filterIcon;
      ImageView filterIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterIcon == null) {
        break missingId;
      }

      id = R.id.emergencyFilterLayout;
      LinearLayout emergencyFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (emergencyFilterLayout == null) {
        break missingId;
      }

      id = R.id.emergencyIcon;
      ImageView emergencyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emergencyIcon == null) {
        break missingId;
      }

      id = R.id.noEmergencyIcon;
      ImageView noEmergencyIcon = ViewBindings.findChildViewById(rootView, id);
      if (noEmergencyIcon == null) {
        break missingId;
      }

      id = R.id.listFilterLayout;
      LinearLayout listFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (listFilterLayout == null) {
        break missingId;
      }

      id = R.id.closeFilterIcon;
      ImageView closeFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeFilterIcon == null) {
        break missingId;
      }

      id = R.id.rb20Events;
      AppCompatRadioButton rb20Events = ViewBindings.findChildViewById(rootView, id);
      if (rb20Events == null) {
        break missingId;
      }

      id = R.id.rb100Events;
      AppCompatRadioButton rb100Events = ViewBindings.findChildViewById(rootView, id);
      if (rb100Events == null) {
        break missingId;
      }

      id = R.id.rbMonthCourse;
      AppCompatRadioButton rbMonthCourse = ViewBindings.findChildViewById(rootView, id);
      if (rbMonthCourse == null) {
        break missingId;
      }

      id = R.id.rbDateRange;
      AppCompatRadioButton rbDateRange = ViewBindings.findChildViewById(rootView, id);
      if (rbDateRange == null) {
        break missingId;
      }

      id = R.id.dateRangeLayout;
      LinearLayout dateRangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateRangeLayout == null) {
        break missingId;
      }

      id = R.id.dateFromLabel;
      TextView dateFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateFromLabel == null) {
        break missingId;
      }

      id = R.id.dateToLabel;
      TextView dateToLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateToLabel == null) {
        break missingId;
      }

      id = R.id.acceptDatesCard;
      CardView acceptDatesCard = ViewBindings.findChildViewById(rootView, id);
      if (acceptDatesCard == null) {
        break missingId;
      }

      id = R.id.eventsLayout;
      RelativeLayout eventsLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventsLayout == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.eventsList;
      ListView eventsList = ViewBindings.findChildViewById(rootView, id);
      if (eventsList == null) {
        break missingId;
      }

      id = R.id.noEventsLabel;
      TextView noEventsLabel = ViewBindings.findChildViewById(rootView, id);
      if (noEventsLabel == null) {
        break missingId;
      }

      id = R.id.observationsLayout;
      LinearLayout observationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (observationsLayout == null) {
        break missingId;
      }

      id = R.id.observationsRecycler;
      RecyclerView observationsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (observationsRecycler == null) {
        break missingId;
      }

      id = R.id.observationsEmptyLabel;
      TextView observationsEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (observationsEmptyLabel == null) {
        break missingId;
      }

      id = R.id.retryLayout;
      RelativeLayout retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.retryButton;
      AppCompatButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // This is reached only after all 25 lookups succeed, and the root cast here is the only
      // check on the root's type.
      return new HistoricalEventsBinding((RelativeLayout) rootView, observationsToggle, accountName,
          filterIcon, emergencyFilterLayout, emergencyIcon, noEmergencyIcon, listFilterLayout,
          closeFilterIcon, rb20Events, rb100Events, rbMonthCourse, rbDateRange, dateRangeLayout,
          dateFromLabel, dateToLabel, acceptDatesCard, eventsLayout, swipeContainer, eventsList,
          noEventsLabel, observationsLayout, observationsRecycler, observationsEmptyLabel,
          retryLayout, retryButton);
    }
    // getResourceName turns the int id into its package:type/entry name; an id missing from
    // rootView's resources makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id appears in the message, because the lookups after it were never
    // attempted.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
