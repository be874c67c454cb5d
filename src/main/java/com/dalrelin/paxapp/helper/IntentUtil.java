package com.dalrelin.paxapp.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen with the given extras. With restart set, an instance of the target already in the
 * task is cleared and started again on top. A context that is not an activity starts it in a new
 * task.
 */
public class IntentUtil {

    public static void redirect(Context context, Class<?> cls, boolean restart, Bundle bundle) {
        context.startActivity(buildIntent(context, cls, restart, bundle));
    }

    /** The context must be an activity; the result comes back to its onActivityResult. */
    public static void redirectForResult(Context context, Class<?> cls, boolean restart, Bundle bundle, int requestCode) {
        ((Activity) context).startActivityForResult(buildIntent(context, cls, restart, bundle), requestCode);
    }

    private static Intent buildIntent(Context context, Class<?> cls, boolean restart, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (restart) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
