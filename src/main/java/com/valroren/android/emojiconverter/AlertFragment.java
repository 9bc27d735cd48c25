/*
 * Shows a one-button alert dialog whose title and message travel in the fragment's argument
 * bundle. newInstance packs both strings into that bundle, and onCreateDialog reads them back each
 * time the dialog is built, so the text survives the framework recreating the fragment.
 */
package com.valroren.android.emojiconverter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class AlertFragment extends DialogFragment {

    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_MESSAGE = "arg_message";


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the text
     * then comes only from the saved arguments.
     */
    public AlertFragment() { }

    public static AlertFragment newInstance(String title, String message) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This relies on the fragment having been built through newInstance, which is where the
        // argument bundle is set.
        String title = getArguments().getString(ARG_TITLE);
        String message = getArguments().getString(ARG_MESSAGE);
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The OK button only closes the dialog; no result is sent back to
                                // the host.
                                dismiss();
                            }
                        })
                .create();
    }
}
