/*
 * The main screen: each edit in the input field is pushed into an EmojiText view, which renders it
 * with images for the chosen platform. The platform is read from the activity's preferences at
 * startup, defaulting to "apple". It is shown on a button and changed through
 * PlatformDialogFragment; the chosen value arrives in onDialogResult, which saves it and updates
 * the button and the view. A failed download in the view leads to an offline alert, but only while
 * the view's failure flag is still unset. The screen also loads a banner ad.
 */
package com.valroren.android.emojiconverter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity implements DialogResultListener {

    private String mCurrentPlatform;

    private EditText mTranslateText;
    private EmojiText mTranslationText;
    private ImageButton mClearTranslateBtn;
    private Button mPlatformBtn;

    private AdView mAdView;

    private SharedPreferences settings;

    /**
     * The request code that onDialogResult accepts from the platform dialog.
     */
    public static final int CHANGE_PLATFORM_REQUEST = 1;

    @Override
    public void onDialogResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results are ignored, and data is read only on an OK
        // result.
        if (requestCode == CHANGE_PLATFORM_REQUEST) {
            if (resultCode == RESULT_OK) {
                String platform = data.getStringExtra(PlatformDialogFragment.EXTRA_PLATFORM);
                mCurrentPlatform = platform;

                // Save our preferences
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("platform", platform);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background; the key "platform" is the same one read in onCreate.
                editor.apply();

                mPlatformBtn.setText(platform);
                // setPlatform triggers a relayout, which looks up or downloads the images for the
                // new platform.
                mTranslationText.setPlatform(platform);
            }
        }
    }

    public void showPlatformDialog() {
        Log.d("App", mTranslateText.getText().toString());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The dialog receives the current platform; its choice comes back through onDialogResult,
        // since this activity implements DialogResultListener.
        PlatformDialogFragment alertDialog = PlatformDialogFragment.newInstance(mCurrentPlatform);
        alertDialog.show(ft, "platformChange");
    }

    public void showOfflineDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any existing "offline" dialog is removed in the same transaction, so repeated failures
        // replace it rather than stacking copies.
        Fragment prev = fm.findFragmentByTag("offline");
        if (prev != null) ft.remove(prev);
        AlertFragment alert = AlertFragment.newInstance("You are offline", "This application requires a working internet connection. Unable to download emoji translation.");
        alert.show(ft, "offline");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Use our preferences
        settings = getPreferences(MODE_PRIVATE);
        String platform = settings.getString("platform", "apple");

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mClearTranslateBtn = findViewById(R.id.clear_translate_btn);
        mClearTranslateBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On release the input is cleared, which fires the TextWatcher and empties the
                // view too. Returning false leaves the event to the button's default handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mTranslateText.setText("");
                    mClearTranslateBtn.setBackgroundColor(Color.TRANSPARENT);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mClearTranslateBtn.setBackgroundColor(Color.LTGRAY);
                }
                return false;
            }
        });

        mPlatformBtn = findViewById(R.id.platform_button);
        mPlatformBtn.setText(platform);
        // Multiplies a light-blue tint over the button's existing background.
        mPlatformBtn.getBackground().setColorFilter(0xff81D4FA, PorterDuff.Mode.MULTIPLY);
        mPlatformBtn.setTextColor(0xffffffff);
        mPlatformBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlatformDialog();
            }
        });

        mTranslationText = findViewById(R.id.translation_text);
        // Applying the saved platform here triggers a layout of whatever text the view already
        // holds.
        mTranslationText.setPlatform(platform);
        mTranslationText.setDlFailListener(new EmojiText.DownloadFailedListener() {
            @Override
            public void onDownloadFail() {
                // Shows the alert only if this is the first failure since the last layout, because
                // the view sets its flag after calling back.
                if (!mTranslationText.getDlFailed()) showOfflineDialog();
            }
        });

        // Assigned last; the touch listener and showPlatformDialog read it only after onCreate has
        // returned.
        mTranslateText = findViewById(R.id.translate_text);
        mTranslateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit replaces the whole text, so the view re-lays out from scratch.
                mTranslationText.setText(editable.toString());
            }
        });
    }
}
