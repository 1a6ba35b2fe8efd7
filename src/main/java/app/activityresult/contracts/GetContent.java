package app.activityresult.contracts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import q9.k_2;

public class GetContent extends ActivityResultContract<String, Uri> {
    @Override
    public Intent createIntent(Context context, String input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        Intent intent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE").setType(input);
        k_2.d(intent, "Intent(Intent.ACTION_GET…          .setType(input)");
        return intent;
    }

    @Override
    public final Uri parseResult(int resultCode, Intent intent) {
        // Any code other than -1 (RESULT_OK), or a missing Intent, gives null. A cancel and an
        // empty selection therefore look the same.
        if (resultCode != -1) {
            intent = null;
        }
        return intent != null ? intent.getData() : null;
    }

    @Override
    public final ActivityResultContract.SynchronousResult<Uri> getSynchronousResult(Context context, String input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        return null;
    }
}
