/*
 * Turns Play services geofence broadcasts into alarm packets. onReceive registers a PacketSender
 * subscription first. Given a server IP, a parsable event and tracking disabled, it passes ENTER,
 * EXIT and DWELL transitions to buildTransitionMessage. That method matches each triggering
 * geofence against the application's stored list, filters it by type and last recorded state, and
 * hands passing fences to sendGeofenceEvent. sendGeofenceEvent records the new state, recomputes
 * the location code and sends an AlarmPacket on the subscription.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import com.google.android.gms.location.GeofencingEvent;

import permissions.DeviceInfo;
import permissions.ServerUrls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import app.location.GeofenceHelper;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import model.Geofence;

import location.LocationUtils;

import alerts.AlertSender;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import packets.PacketListener;

import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.PacketSender;

import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;

import tracking.TrackingConfig;

public final class GeofenceReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion();
    /**
     * Set at the start of onReceive and read by sendGeofenceEvent for the device id and battery
     * level.
     */
    private Context context;
    private String locationCode = "I";
    private int lastTransition;
    /**
     * Counts sends in flight. It is raised before each sendGeofenceEvent call and lowered when the
     * location is missing or the packet reports success or failure; an SMS fallback leaves it
     * unchanged.
     */
    private int pendingSends;
    private String geofenceName;
    /**
     * Handle returned by PacketSender.register; it is refreshed on every broadcast and passed to
     * send.
     */
    private long subscriptionId;

    public static final class Companion {
        private Companion() {
        }
    }

    private final void updateLocationCode(Location location) {
        if (Intrinsics.areEqual(this.locationCode, "I") && RenvaTroApplication.getGeocercaDealer().getGeocercaCoords().size() > 2) {
            String code = LocationUtils.getGeofenceStatus(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            Intrinsics.checkNotNull(code);
            this.locationCode = code;
        } else {
            this.locationCode = "V";
        }
    }

    /**
     * Builds a message of the form GEOFENCE_ENTER, GEOFENCE_EXIT or GEOFENCE_DWELL followed by ".
     * Names: " and then the comma-separated names of the fences that produced a send. The names
     * are appended only if at least one send happened. For example, an ENTER that sends for A and
     * B gives "GEOFENCE_ENTER. Names: A, B".
     */
    private final String buildTransitionMessage(int mode, int geofenceTransition, GeofencingEvent geofencingEvent) {
        List<com.google.android.gms.location.Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        String transitionName = "GEOFENCE_";
        // Any other transition value leaves the bare prefix GEOFENCE_.
        if (geofenceTransition != 1) {
            if (geofenceTransition != 2) {
                if (geofenceTransition == 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(transitionName);
                    transitionName = "DWELL";
                    transitionName = sb.append(transitionName).toString();
                }
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(transitionName);
                transitionName = "EXIT";
                transitionName = sb2.append(transitionName).toString();
            }
        } else {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(transitionName);
            transitionName = "ENTER";
            transitionName = sb3.append(transitionName).toString();
        }
        String message = transitionName + ". Names: ";
        ArrayList arrayList = RenvaTroApplication.Companion.getInstance().getGeocercas();
        String names = "";
        boolean anySent = false;
        // With no triggering list there are no sends, and the message carries no names.
        if (triggeringGeofences != null) {
            for (com.google.android.gms.location.Geofence triggeredGeofence : triggeringGeofences) {
                Iterator it = arrayList.iterator();
                Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
                while (it.hasNext()) {
                    boolean isEnter = true;
                    Object next = it.next();
                    Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                    Geofence geofence = (Geofence) next;
                    if (Intrinsics.areEqual(triggeredGeofence.getRequestId(), geofence.getId())) {
                        // DWELL (4) is treated as an entry, so it can emit SPGI just as ENTER
                        // does.
                        if (geofenceTransition == 1 || geofenceTransition == 4) {
                            isEnter = true;
                        } else {
                            isEnter = false;
                        }
                        // A geofence with no recorded state is treated as last exited, so its
                        // first entry can pass the second step.
                        if (Intrinsics.areEqual(geofence.getUltimoRecibido(), "")) {
                            geofence.setUltimoRecibido("E");
                        }
                        Log.d("GeofenceReceiver", "is Enter: " + isEnter);
                        Log.d("GeofenceReceiver", "ultimoRecibido: " + geofence.getUltimoRecibido());
                        Log.d("GeofenceReceiver", "type: " + geofence.getGeoType());
                        Log.d("GeofenceReceiver", "geofenceTransition: " + geofenceTransition);
                        if ((isEnter && (Intrinsics.areEqual(geofence.getGeoType(), "I") || Intrinsics.areEqual(geofence.getGeoType(), "X"))) || (geofenceTransition == 2 && (Intrinsics.areEqual(geofence.getGeoType(), "E") || Intrinsics.areEqual(geofence.getGeoType(), "X")))) {
                            // Second step: only alternating events are sent. For example, a type X
                            // fence whose ultimoRecibido is E passes an ENTER, which
                            // sendGeofenceEvent records as I. A repeated ENTER then fails here
                            // until an EXIT passes and records E again.
                            if ((isEnter && Intrinsics.areEqual(geofence.getUltimoRecibido(), "E")) || (geofenceTransition == 2 && Intrinsics.areEqual(geofence.getUltimoRecibido(), "I"))) {
                                if (names.length() > 0) {
                                    names = names + ", ";
                                }
                                names = names + geofence.getNombre();
                                String eventType = isEnter ? "GEOFENCE_ENTER" : "GEOFENCE_EXIT";
                                String eventCode = isEnter ? "SPGI" : "SPGE";
                                // The counter is raised before the call because sendGeofenceEvent
                                // or the packet callbacks lower it again.
                                this.pendingSends++;
                                sendGeofenceEvent(eventType, eventCode, geofence.getId(), geofence, geofencingEvent);
                                anySent = true;
                            } else {
                                logMessage("Geofence: Second step failed. is Enter: " + isEnter + ". geoType: " + geofence.getGeoType() + ". ultimoRecibido: " + geofence.getUltimoRecibido() + ". geofenceTransition: " + geofenceTransition);
                            }
                        } else {
                            logMessage("Geofence: First step failed. is Enter: " + isEnter + ". geoType: " + geofence.getGeoType() + ". ultimoRecibido: " + geofence.getUltimoRecibido() + ". geofenceTransition: " + geofenceTransition);
                        }
                        // Only the first stored geofence with a matching id is handled
                        break;
                    }
                }
            }
        }
        if (anySent) {
            message = message + names;
        }
        return message;
    }

    private final String transitionLabel(int transition) {
        // Labels log lines only: 2 gives EXIT, 4 gives ENTER, and any other value gives ERROR.
        return transition != 2 ? transition != 4 ? "ERROR" : "ENTER" : "EXIT";
    }

    private final void sendGeofenceEvent(String eventType, String eventCode, String geofenceId, Geofence geofence, GeofencingEvent geofencingEvent) {
        Location location = geofencingEvent.getTriggeringLocation();
        if (location != null) {
            logMessage("Geofence: \"" + geofence.getNombre() + "\" SRC=" + location.getProvider() + "\nGeofence GeofenceEventLocation Long=" + location.getLongitude() + ", Lat= " + location.getLatitude() + ", ACC=" + location.getAccuracy());
        }
        // Without a triggering location, nothing is recorded or sent; the counter raised by the
        // caller is lowered and the event is dropped.
        if (location == null) {
            this.pendingSends--;
            return;
        }
        // The new state is stored and persisted through the application before the packet is
        // built, so it changes even if the send later fails.
        geofence.setUltimoRecibido(Intrinsics.areEqual(eventCode, "SPGI") ? "I" : "E");
        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        companion.getInstance().updateGeocercaLastReceived(geofence.getId(), geofence);
        // The triggering location is known to be non-null here.
        Intrinsics.checkNotNull(location);
        // This runs before the packet is built, so the packet carries the code for this location.
        updateLocationCode(location);
        // Coordinates, accuracy and provider are passed as strings. Battery level and bearing are
        // rounded to the nearest int with roundToInt, so a bearing of 87.5 becomes 88.
        AlarmPacket alarmPacket = new AlarmPacket(
                new PacketListener() {
                    @Override
                    public void onSmsFallback(List<String> smsMessages, String smsNumber) {
                        Intrinsics.checkNotNullParameter(smsMessages, "smsMessages");
                        Intrinsics.checkNotNullParameter(smsNumber, "smsNumber");
                        RenvaTroApplication.Companion
                                .getInstance()
                                .getSmsQueue()
                                .enqueue(smsMessages, smsNumber, true);
                    }

                    @Override
                    public void onSuccess(String packetId, long responseTimeMillis, String responseMessage) {
                        Intrinsics.checkNotNullParameter(packetId, "packetId");
                        Intrinsics.checkNotNullParameter(responseMessage, "response");
                        logMessage("Geofence: onSendComplete - PackedId: " + packetId);
                        pendingSends = pendingSends - 1;
                    }

                    @Override
                    public void onFailure(String packetId, long failureTimeMillis) {
                        Intrinsics.checkNotNullParameter(packetId, "packetId");
                        logMessage("Geofence: onSendFailed - PackedId: " + packetId);
                        pendingSends = pendingSends - 1;
                    }
                },
                new Date().getTime(),
                eventType,
                companion.getInstance().nextPacketId(),
                0,
                eventCode,
                DeviceInfo.getDeviceId(context),
                String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy()), String.valueOf(location.getProvider()),
                MathKt.roundToInt(DeviceInfo.getBatteryLevel(context)),
                MathKt.roundToInt(location.getBearing()),
                geofenceId,
                "",
                "",
                "",
                "",
                locationCode
        );
        logMessage("Geofence: Sending geofence event: " + transitionLabel(lastTransition) + " name: " + this.geofenceName + " | PacketID: " + alarmPacket.getPacketId());
        alarmPacket.setPriority(2);
        Log.d("GeofenceReceiver", alarmPacket.getPayload());
        PacketSender.getInstance().send(alarmPacket, subscriptionId);
    }

    /**
     * Each message goes both through AlertSender and to logcat at info level.
     */
    public final void logMessage(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        new AlertSender().send(text);
        Log.i("GeofenceHelper", text);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int mode;
        this.context = context;
        // Registration happens on every broadcast before any check, so even ignored or failed
        // events create a subscription.
        this.subscriptionId = PacketSender.getInstance().register(new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)));
        Log.d("GeofenceReceiver", "GEOFENCE: onStartCommand");
        // Events are ignored until the application has a server IP.
        if (RenvaTroApplication.Companion.getMAppServerData().getIp() != null && intent != null) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            if (geofencingEvent != null) {
                if (geofencingEvent.hasError()) {
                    logMessage("Geofence: Geofence transition ERROR - " + transitionLabel(geofencingEvent.getGeofenceTransition()));
                    String errorCode = String.valueOf(geofencingEvent.getErrorCode());
                    // On error code 1000, every stored geofence is registered again through
                    // GeofenceHelper; other error codes are only logged.
                    if (geofencingEvent.getErrorCode() == 1000) {
                        Context receiverContext = this.context;
                        Intrinsics.checkNotNull(receiverContext);
                        new GeofenceHelper(receiverContext).addGeofences(RenvaTroApplication.Companion.getInstance().getGeocercas());
                    }
                    Log.d("GeofenceReceiver", errorCode);
                    return;
                } else {
                    boolean isHandledTransition;
                    String message;
                    // Kept so that sendGeofenceEvent can label its send log line.
                    this.lastTransition = geofencingEvent.getGeofenceTransition();
                    logMessage("Geofence: Geofence transition " + transitionLabel(geofencingEvent.getGeofenceTransition()) + " aProcesar: " + this.pendingSends);
                    boolean trackingEnabled = TrackingConfig.isEnabled();
                    if (geofencingEvent.getGeofenceTransition() == 1 || geofencingEvent.getGeofenceTransition() == 2 || geofencingEvent.getGeofenceTransition() == 4) {
                        mode = 1;
                        isHandledTransition = true;
                    } else {
                        isHandledTransition = false;
                        mode = 1;
                    }
                    // Transitions are acted on only while tracking is disabled, and the built
                    // message is only logged.
                    if (isHandledTransition && !trackingEnabled) {
                        message = buildTransitionMessage(mode, geofencingEvent.getGeofenceTransition(), geofencingEvent);
                        Log.d("GeofenceReceiver", message);
                    }
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }
}
