/*
 * Renders the home-screen widget: for each widget id it applies the app language, loads up to five
 * button images through Glide, sets the caption, and styles and wires each of the five buttons
 * from AppConfigData. Each button has a visibility code: 0 hides it, 1 shows it with its
 * configured color and a click broadcast to WidgetReceiver, and 2 shows it with the fixed default
 * tint and no click action. Update broadcasts are caught in onReceive and sent straight to
 * onUpdate, so each update builds every widget's full view.
 */
package com.renvatro.android.smartpanicsNG.widget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.receiver.WidgetReceiver;

import model.AlertCounts;

import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WidgetProvider extends AppWidgetProvider {
    /**
     * Image URLs are read once when the provider is built, while AppConfigData for colors and
     * visibility is read again for every widget in onUpdate.
     */
    private final AlertCounts urls;
    public static final Companion companion = new Companion(null);
    /**
     * Each action string picks the alert that WidgetReceiver gets from a button click.
     */
    private static final String ACTION_SMARTPANICS_SOS = "com.renvatro.android.PanicAssistant.action.SmartPanicsSosIntent";
    private static final String ACTION_SMARTPANICS_FIRE = "com.renvatro.android.PanicAssistant.action.SmartPanicsFireIntent";
    private static final String ACTION_SMARTPANICS_ASSISTANCE = "com.renvatro.android.PanicAssistant.action.SmartPanicsAssistanceIntent";
    private static final String ACTION_SMARTPANICS_SOS_TIMER = "com.renvatro.android.PanicAssistant.action.SmartPanicsSosTimerIntent";
    private static final String ACTION_SMARTPANICS_IAMHERE = "com.renvatro.android.PanicAssistant.action.SmartPanicsIamHereIntent";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public WidgetProvider() {
        RenvaTroApplication.Companion applicationCompanion = RenvaTroApplication.Companion;
        this.urls = applicationCompanion.getMAppConfigData().getAlertCounts();
    }

    private final int defaultTintColor() {
        return Color.parseColor("#8C9294");
    }

    /**
     * An empty code leaves the resources unchanged. Otherwise the new locale has to be set before
     * onUpdate reads any string resource, or the caption fallback appears in the old language.
     */
    private final void applyLocale(Context context, String locale) {
        if (locale.length() > 0) {
            Locale newLocale = new Locale(locale);
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(newLocale);
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * The target holds only this widget id, so the loaded bitmap updates this one widget.
     */
    private final void loadImage(Context context, int viewId, String imageUrl, RemoteViews views, int widgetId) {
        int[] value = new int[1];
        value[0] = widgetId;
        AppWidgetImageTarget target = new AppWidgetImageTarget(context, viewId, views, value);

        // Images are scaled to 300x300. The placeholder shows while loading and the error drawable
        // replaces it if the load fails.
        RequestOptions options = (RequestOptions) ((RequestOptions) new RequestOptions()
            .override(300, 300)
            .placeholder(R.drawable.ic_sms_failed_gray))
            .error(R.drawable.sharpicon);
        // Glide is bound to the application context, so the request follows the application
        // lifecycle rather than the receiver's short-lived context.
        Glide.with(context.getApplicationContext()).asBitmap().load(imageUrl).apply(options).into(target);

    }

    private final void loadImageIfUrl(
        Context context,
        int viewId,
        String imageUrl,
        RemoteViews views,
        int widgetId
    ) {
        // An empty URL skips the load and leaves the layout's own image in place; imageUrl must be
        // non-null, because length() is called on it.
        if (imageUrl.length() > 0) {
            loadImage(context, viewId, imageUrl, views, widgetId);
        }
    }

    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        int[] intArrayExtra;
        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        String action = intent.getAction();
        // The action must pass both the hash check and equals; any other or missing action goes to
        // the default AppWidgetProvider handling.
        if (action != null && action.hashCode() == 1619576947 && action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // A missing id array becomes an empty one, so onUpdate runs its loop zero times and no
            // widget changes.
            if (appWidgetIds == null) {
                intArrayExtra = new int[0];
            } else {
                intArrayExtra = appWidgetIds;
            }
            onUpdate(context, appWidgetManager, intArrayExtra);
            return;
        }
        super.onReceive(context, intent);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RenvaTroApplication.Companion applicationCompanion = RenvaTroApplication.Companion;
        RenvaTroApplication instance = applicationCompanion.getInstance();
        Language languageRecord = applicationCompanion.getInstance().getAppLanguage();
        // The stored language is applied to the application, without the effect that the false
        // flag controls, before its code is turned into a Locale for the widget's resources.
        instance.setLanguage(languageRecord, false);
        String code = applicationCompanion.getInstance().getAppLanguage().getCode();
        applyLocale(context, code);
        for (int appWidgetId : appWidgetIds) {
            // A new RemoteViews for each widget id, so settings from one widget do not carry over
            // to the next.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.messages_widget);
            String urlImgBtnHomeSos = this.urls.getButton1Url();
            loadImageIfUrl(context, R.id.imageSos, urlImgBtnHomeSos, remoteViews, appWidgetId);
            String urlImgBtnHomeFire = this.urls.getButton2Url();
            loadImageIfUrl(context, R.id.imageFire, urlImgBtnHomeFire, remoteViews, appWidgetId);
            String urlImgBtnHereIam = this.urls.getButton5Url();
            loadImageIfUrl(context, R.id.imageIamHere, urlImgBtnHereIam, remoteViews, appWidgetId);
            String urlImgBtnHomeOnMyWay = this.urls.getButton4Url();
            loadImageIfUrl(context, R.id.imageOnMyWay, urlImgBtnHomeOnMyWay, remoteViews, appWidgetId);
            String urlImgBtnHomeAssistance = this.urls.getButton3Url();
            loadImageIfUrl(context, R.id.imageAssistance, urlImgBtnHomeAssistance, remoteViews, appWidgetId);
            AppConfigData appConfigData = RenvaTroApplication.Companion.getMAppConfigData();
            // Only code 1 gets a click PendingIntent. Request code 0 is shared by all five
            // buttons, but each Intent has a different action, so the system keeps them as
            // separate PendingIntents.
            if (appConfigData.getSosButtonVisible() == 1) {
                Intent intent = new Intent(context, WidgetReceiver.class);
                intent.setAction(ACTION_SMARTPANICS_SOS);
                remoteViews.setOnClickPendingIntent(R.id.mSOS, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            }
            String widgetText = appConfigData.getWidgetText();
            // An empty configured text falls back to the localized default caption.
            if (widgetText.length() == 0) {
                widgetText = context.getString(R.string.clickForHelp);
            }
            remoteViews.setTextViewText(R.id.mWidgetText, widgetText);
            if (appConfigData.getFireButtonVisible() == 1) {
                Intent intent2 = new Intent(context, WidgetReceiver.class);
                intent2.setAction(ACTION_SMARTPANICS_FIRE);
                remoteViews.setOnClickPendingIntent(R.id.mFire, PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE));
            }
            if (appConfigData.getEmergencyButtonVisible() == 1) {
                Intent intent3 = new Intent(context, WidgetReceiver.class);
                intent3.setAction(ACTION_SMARTPANICS_ASSISTANCE);
                remoteViews.setOnClickPendingIntent(R.id.mAssistance, PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_IMMUTABLE));
            }
            if (appConfigData.getOnMyWayButtonVisible() == 1) {
                Intent intent4 = new Intent(context, WidgetReceiver.class);
                intent4.setAction(ACTION_SMARTPANICS_SOS_TIMER);
                remoteViews.setOnClickPendingIntent(R.id.mSOS_timer, PendingIntent.getBroadcast(context, 0, intent4, PendingIntent.FLAG_IMMUTABLE));
            }
            if (appConfigData.getIAmHereButtonVisible() == 1) {
                Intent intent5 = new Intent(context, WidgetReceiver.class);
                intent5.setAction(ACTION_SMARTPANICS_IAMHERE);
                remoteViews.setOnClickPendingIntent(R.id.mIamHere, PendingIntent.getBroadcast(context, 0, intent5, PendingIntent.FLAG_IMMUTABLE));
            }
            // Code 2 takes the default tint instead of the configured color. For example, a fire
            // button with code 2 is visible in the default tint and has no click action, because
            // only code 1 sets one.
            remoteViews.setInt(R.id.mSOS, "setBackgroundColor", appConfigData.getSosButtonVisible() == 2 ? defaultTintColor() : appConfigData.getSosColor());
            remoteViews.setInt(R.id.mFire, "setBackgroundColor", appConfigData.getFireButtonVisible() == 2 ? defaultTintColor() : appConfigData.getFireColor());
            remoteViews.setInt(R.id.mAssistance, "setBackgroundColor", appConfigData.getEmergencyButtonVisible() == 2 ? defaultTintColor() : appConfigData.getAssistanceColor());
            remoteViews.setInt(R.id.mSOS_timer, "setBackgroundColor", appConfigData.getOnMyWayButtonVisible() == 2 ? defaultTintColor() : appConfigData.getOnMyWayColor());
            remoteViews.setInt(R.id.mIamHere, "setBackgroundColor", appConfigData.getIAmHereButtonVisible() == 2 ? defaultTintColor() : appConfigData.getIAmHereColor());
            // Only code 0 hides a button; codes 1 and 2 both show it.
            remoteViews.setViewVisibility(R.id.mSOS, appConfigData.getSosButtonVisible() == 0 ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.mFire, appConfigData.getFireButtonVisible() == 0 ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.mAssistance, appConfigData.getEmergencyButtonVisible() == 0 ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.mSOS_timer, appConfigData.getOnMyWayButtonVisible() == 0 ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.mIamHere, appConfigData.getIAmHereButtonVisible() == 0 ? View.GONE : View.VISIBLE);
            // Pushes the finished views for this widget. Images that Glide loads later reach the
            // widget through their own targets.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
