/*
 * Shows a dialog of seven radio buttons for choosing an emoji platform, and reports the choice to
 * the hosting activity when the fragment is destroyed. A tapped button records the matching name
 * from PLATFORMS and dismisses the dialog, so the result follows from that dismissal.
 */
package com.valroren.android.emojiconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class PlatformDialogFragment extends DialogFragment {
    /**
     * Key under which the chosen platform name is stored in the result Intent.
     */
    public static final String EXTRA_PLATFORM = "RESULT_PLATFORM";
    public static final String ARG_PLATFORM ="PLATFORM";
    /**
     * Order matters: button i in onCreateView maps to PLATFORMS[i].
     */
    public static final String[] PLATFORMS = {"apple", "samsung", "microsoft", "lg", "google", "twitter", "htc"};

    /**
     * Stays null until a button changes state or saved state supplies it, and null means no result
     * is sent.
     */
    private String currentPlatform;

    public static PlatformDialogFragment newInstance(String platform) {
        PlatformDialogFragment fragment = new PlatformDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PLATFORM, platform);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentPlatform = savedInstanceState.getString(ARG_PLATFORM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle("Change Emoji Language");
        View rootView = inflater.inflate(R.layout.dialog_platform, container, false);
        RadioButton[] buttons = {rootView.findViewById(R.id.radiobtn_apple),
                                 rootView.findViewById(R.id.radiobtn_samsung),
                                 rootView.findViewById(R.id.radiobtn_microsoft),
                                 rootView.findViewById(R.id.radiobtn_lg),
                                 rootView.findViewById(R.id.radiobtn_google),
                                 rootView.findViewById(R.id.radiobtn_twitter),
                                 rootView.findViewById(R.id.radiobtn_htc)};

        // Buttons are in the same order as PLATFORMS
        for (int i = 0; i < buttons.length; i++) {
            // A final copy is needed so each anonymous listener captures its own loop index.
            final int index = i;
            buttons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isChecked is ignored, so any state change on button i selects PLATFORMS[i]
                    // and closes the dialog.
                    currentPlatform = PLATFORMS[index];
                    dismiss();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reports only when the activity implements DialogResultListener and a platform was
        // picked. For example, tapping the fifth button (index 4) sends "google" with RESULT_OK
        // under CHANGE_PLATFORM_REQUEST.
        if (getActivity() instanceof  DialogResultListener && currentPlatform != null) {
            ((DialogResultListener)getActivity()).onDialogResult(MainActivity.CHANGE_PLATFORM_REQUEST, Activity.RESULT_OK, new Intent().putExtra(EXTRA_PLATFORM, currentPlatform));
        }
    }
}
