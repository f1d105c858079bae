package com.dratetia.smartflashcards.host;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast.makeText as Android has it for an app that targets Android 10 or lower (this one targets
 * 28): the toast holds the system's text view, which the app may restyle through getView().
 * Robolectric's own shadow makes a toast with no view. (Java: the static methods hide the base
 * shadow's, which Kotlin does not allow.)
 */
@Implements(Toast.class)
public class ShadowToastHost extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setText(text);
        if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
            int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
            View view = LayoutInflater.from(context).inflate(layout, null);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            toast.setView(view);
        }
        return toast;
    }
}
