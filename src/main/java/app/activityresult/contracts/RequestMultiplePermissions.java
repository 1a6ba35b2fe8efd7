package app.activityresult.contracts;

import android.content.Context;
import android.content.Intent;

import d9.l_2;
import d9.q_2;

import e9.j_2;
import e9.z_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import q9.g_2;
import q9.k_2;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(g_2 marker) {
            this();
        }

        public final Intent createIntent(String[] input) {
            k_2.e(input, "input");
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            k_2.d(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return intent;
        }
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        return companion.createIntent(input);
    }

    @Override
    public final Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A cancel, a missing Intent or a missing array all give an empty map. Callers cannot tell
        // this apart from an empty request.
        if (resultCode != -1) {
            return z_2.d();
        }
        if (intent == null) {
            return z_2.d();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return z_2.d();
        }
        // A grant code counts as true only when it is 0 (granted). Array order is kept so each
        // flag lines up with its permission name.
        Collection grantedFlags = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            grantedFlags.add(Boolean.valueOf(grantResult == 0));
        }
        return z_2.g((Iterable) j_2.J((Iterable) e9.d_2.f(stringArrayExtra), grantedFlags));
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        // An empty request is answered immediately with an empty map, and nothing is launched.
        if (input.length == 0) {
            return new SynchronousResult(z_2.d());
        }
        // If any permission check returns something other than 0, null is returned and the request
        // for the whole set is launched.
        for (String permission : input) {
            if (androidx.core.content.a_2.a(context, permission) != 0) {
                return null;
            }
        }
        // When every permission is already held, the answer comes back synchronously with all of
        // them true. Input order is kept, and duplicate names collapse into one entry.
        Map linkedHashMap = new LinkedHashMap(v9.d_2.b(z_2.a(input.length), 16));
        for (String permission : input) {
            l_2 pair = q_2.a(permission, Boolean.TRUE);
            linkedHashMap.put(pair.c(), pair.d());
        }
        return new SynchronousResult(linkedHashMap);
    }
}
