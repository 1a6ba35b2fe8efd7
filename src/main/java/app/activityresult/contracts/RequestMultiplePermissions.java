/*
 * Builds a permission request Intent that carries the permission names as a string-array extra,
 * and turns the returned names and grant codes into a name-to-granted map. When every requested
 * permission is already granted, getSynchronousResult answers at once with an all-true map, so no
 * launch is needed. The companion builds the Intent without needing a Context.
 */
package app.activityresult.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(String[] input) {
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            return intent;
        }
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        return companion.createIntent(input);
    }

    @Override
    public final Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A result code other than RESULT_OK, a missing Intent and a missing extra all give the
        // same empty map, so a caller cannot tell these cases apart.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return MapsKt.emptyMap();
        }
        Collection grantedFlags = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // A grant code of 0 equals PackageManager.PERMISSION_GRANTED, so any other code, such
            // as -1, becomes false.
            grantedFlags.add(Boolean.valueOf(grantResult == 0));
        }
        // Null names are dropped before pairing, and zip stops at the shorter list: names [A, B,
        // C] with codes [0, -1] give {A=true, B=false}, and C is left out. If a name repeats,
        // toMap keeps its last value.
        return MapsKt.toMap((Iterable) CollectionsKt.zip((Iterable) kotlin.collections.ArraysKt.filterNotNull(stringArrayExtra), grantedFlags));
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        // An empty request is answered at once with an empty map, so nothing is launched.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        }
        for (String permission : input) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // One permission that is not granted is enough to return null, which makes the
                // caller launch the real request for the whole array.
                return null;
            }
        }
        // The capacity comes from mapCapacity and is at least 16; the LinkedHashMap keeps the
        // request order in the result.
        Map linkedHashMap = new LinkedHashMap(kotlin.ranges.RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
        for (String permission : input) {
            Pair pair = TuplesKt.to(permission, Boolean.TRUE);
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
        }
        return new SynchronousResult(linkedHashMap);
    }
}
