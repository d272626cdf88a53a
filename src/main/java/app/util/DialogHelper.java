/*
 * Shows a one-button alert; the OK button has no listener, so pressing it only dismisses the
 * dialog.
 */
package app.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import cyriro.com.tr.audiinttranet.R;

public class DialogHelper
{
    /**
     * Shows the message in a dialog with an OK button.
     */
    public static void showMessage(Context context, String message)
    {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.common_button_ok, null)
                .show();
    }

    /**
     * Looks the message up in the context's resources and shows it through showMessage.
     */
    public static void showMessageResource(Context context, int messageResId)
    {
        showMessage(context, context.getString(messageResId));
    }
}
