package de.melrevik.goldgraeber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a message (e.g. a settings error) in a dialog with one button that closes it.
 */
public class ShowMessage extends DialogFragment {

    private String messageText = "";

    public void setMessageText(String msg) {
        messageText = msg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(messageText)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
