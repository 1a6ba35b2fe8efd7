package app.activityresult.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


public class GetContent extends ActivityResultContract<String, Uri> {
    @Override
    public Intent createIntent(Context context, String input) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE").setType(input);
        return intent;
    }

    @Override
    public final Uri parseResult(int resultCode, Intent intent) {
        // Any code other than RESULT_OK, or a missing Intent, gives null. A cancel and an
        // empty selection therefore look the same.
        if (resultCode != Activity.RESULT_OK) {
            intent = null;
        }
        return intent != null ? intent.getData() : null;
    }

    @Override
    public final ActivityResultContract.SynchronousResult<Uri> getSynchronousResult(Context context, String input) {
        return null;
    }
}
