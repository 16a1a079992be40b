/*
 * Lets the user choose the audio for the lip sync. The choice is either one of eight bundled clips
 * listed through RecyclerAdapter or the user's own file of at most 10 seconds picked through the
 * system picker. The chosen path is kept in a static field that getAudioLip returns, and it is
 * saved to "your_prefs_audio". A bundled clip is first copied from assets into internal storage,
 * and the first clip is made the default at the end of onCreate. Continue uses the same ad flow as
 * the photo step: an interstitial shown behind a progress dialog when one is ready, otherwise
 * MainActivity starts at once, and the listener also goes to MainActivity after the ad closes or
 * fails to show.
 */
package com.victor.mylipsync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.FilenameUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.nativead.TPNativeBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThirdStepStart extends AppCompatActivity implements View.OnClickListener, RecyclerAdapter.onAudioClickListener {
    TextView audioName;
    Button cntBtn, pckOwn;
    /**
     * Static and read through getAudioLip. It holds a file path: either a copy of a bundled clip
     * in internal storage or whatever FileUtils.getPath returned for a picked file.
     */
    static String audioLip;
    TPNativeBanner tpNativeBanner;
    ViewGroup adContainer;
    /**
     * The names must match files in the app's assets. The adapter shows each one without ".mp3"
     * and uppercased, for example "PICKLEJUICE".
     */
    String[] audioFiles = {"I am your father.mp3", "Say What Again.mp3", "Had to pick that one.mp3",
            "Will Somebody.mp3", "Sparta Sound.mp3", "Part of the plan.mp3", "The Time (Song).mp3",
            "picklejuice.mp3"};
    RecyclerView recyclerView;
    RecyclerAdapter recyclerAdapter;
    IronSourceBannerLayout banner;
    AlertDialog dialog;
    AssetPackLocation assetPackPath;
    final String assetPackName = "asset_pack_0";
    String TAG ="audioTest";
    ActivityResultLauncher<Intent> someActivityResultLauncher;
    private boolean waitForWifiConfirmationShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_step_start);
        adContainer = findViewById(R.id.native_banner);
        tpNativeBanner = new TPNativeBanner(ThirdStepStart.this);
        tpNativeBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {

            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {

            }
        });
        adContainer.addView(tpNativeBanner);
        tpNativeBanner.loadAd("YOUR_TRADPLUS_AD_UNIT_ID");
        // Cleared first. The last step of onCreate sets it to the first bundled clip.
        audioLip = null;
        cntBtn = findViewById(R.id.cntBtn);
        pckOwn = findViewById(R.id.pckOwn);
        audioName = findViewById(R.id.audioName);
        recyclerView = findViewById(R.id.recyclerAudio);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is the tap listener, so a row tap reaches onAudioClick with an index into
        // audioFiles.
        recyclerAdapter = new RecyclerAdapter(this, audioFiles, this);
        recyclerView.setAdapter(recyclerAdapter);

        bannerLoad();
        IronSource.loadInterstitial();
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {

            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                IronSource.loadInterstitial();

            }

            @Override
            public void onInterstitialAdOpened() {
                dialog.dismiss();

            }

            @Override
            public void onInterstitialAdClosed() {
                IronSource.destroyBanner(banner);
                Intent intent = new Intent(ThirdStepStart.this, MainActivity.class);
                startActivity(intent);

            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                dialog.dismiss();
                IronSource.destroyBanner(banner);
                Intent intent = new Intent(ThirdStepStart.this, MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });
        pckOwn.setOnClickListener(this);
        cntBtn.setOnClickListener(this);
        // The launcher is registered in onCreate because registration must happen before the
        // activity is started.
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The banner is made anew for every result, including cancel.
                        IronSource.destroyBanner(banner);
                        bannerLoad();
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            // There are no request codes
                            Intent data = result.getData();
                            if (data == null) {
                                return;
                            }
                            Uri selectedFileUri = data.getData();
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            // The retriever reads the metadata of the picked content Uri. The
                            // duration key returns text, or null when the file does not provide
                            // it.
                            mmr.setDataSource(getApplicationContext(), selectedFileUri);
                            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            try {
                                mmr.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Duration comes in milliseconds as text. "9500" is 9.5 s and is
                            // accepted, 10000 is accepted, and 10001 is rejected. A file that
                            // reports no duration can't be shown to fit and is rejected too.
                            int millSecond = durationStr == null ? Integer.MAX_VALUE : Integer.parseInt(durationStr);
                            double second = (double) millSecond / 1000;
                            if (second <= 10) {
                                // The resolved path becomes the current audio and is saved to
                                // preferences right away, before continue is pressed.
                                audioLip = FileUtils.getPath(ThirdStepStart.this, selectedFileUri);
                                Cursor cursor = getContentResolver().query(selectedFileUri, null, null, null, null);
                                // The picked file's display name is read from the first row of the
                                // query, when the provider gives one.
                                if (cursor != null) {
                                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    if (nameIndex >= 0 && cursor.moveToFirst()) {
                                        audioName.setText(cursor.getString(nameIndex));
                                    }
                                    cursor.close();
                                }
                                // The same key is written again in onClick on continue, which also
                                // covers bundled clips that never pass through this callback.
                                SharedPreferences prefs = getSharedPreferences("your_prefs_audio", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("audioLip", audioLip);
                                editor.apply();
                            } else {
                                Toast.makeText(ThirdStepStart.this, "Audio too long. Must be less than or equal to 10 seconds", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
        // Defaults to the first bundled clip, which matches the adapter's initial highlight on row
        // 0, so continue works without a tap. If the copy fails, audioLip stays null and continue
        // shows the toast.
        try {
            audioLip = assetFilePath(this, audioFiles[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        //Do nothing
    }

    /**
     * Same banner setup as the photo step: a BANNER-size layout at index 0 of bannerContainer,
     * shown once loaded and reloaded after every failure.
     */
    private void bannerLoad() {
        ConstraintLayout viewsLayout = findViewById(R.id.bannerContainer);

        banner = IronSource.createBanner(this, ISBannerSize.BANNER);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewsLayout.addView(banner, 0, layoutParams);


        // add IronSourceBannerListener
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                IronSource.loadBanner(banner, "DefaultBanner");
            }

            @Override
            public void onBannerAdClicked() {
                // this method is called when the ad is clicked
            }

            @Override
            public void onBannerAdScreenPresented() {
                // called when the ad is about to present a screen
            }

            @Override
            public void onBannerAdScreenDismissed() {
                // called when the ad is about to dismiss a screen
            }

            @Override
            public void onBannerAdLeftApplication() {
                // this method is called after the user clicks the ad and leaves the app
            }

        });
        IronSource.loadBanner(banner, "DefaultBanner");
    }

    /**
     * Returns the absolute path of a copy of the asset in the app's internal files folder. For
     * example, "Sparta Sound.mp3" becomes filesDir/Sparta Sound.mp3. A non-empty copy that already
     * exists is reused; otherwise the asset is streamed into the file in 4 KB chunks. An asset
     * that cannot be opened throws IOException.
     */
    public static String assetFilePath(Context context, String assetFileName) throws IOException {

        File file = new File(context.getFilesDir(), assetFileName);


        // A zero-length file is treated as missing, so an empty copy is overwritten.
        if (file.exists() && file.length() > 0) {

            return file.getAbsolutePath();
        }


        // try-with-resources closes both streams on success and on an exception.
        try (InputStream is = context.getAssets().open(assetFileName)) {
            try (OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[4*1024];
                int read;
                // read returns -1 at the end of the stream. Only the bytes actually read are
                // written, since the last chunk can be shorter than 4096.
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
                os.flush();
            }
            return file.getAbsolutePath();
        }
    }

    private void selectAudioFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("audio/*");
        someActivityResultLauncher.launch(i);
    }


    @Override
    public void onClick(View view) {
         if (view.getId() == R.id.cntBtn) {
             // audioLip is null only when the default copy failed and nothing has been chosen
             // since.
             if (audioLip == null) {
                 Toast.makeText(this, "You need to select an audio file", Toast.LENGTH_SHORT).show();
             } else {
                 SharedPreferences prefs = getSharedPreferences("your_prefs_audio", MODE_PRIVATE);
                 SharedPreferences.Editor editor = prefs.edit();
                 editor.putString("audioLip", audioLip);
                 editor.apply();
                 // The path is saved before the ad flow starts, so it is stored whichever way the
                 // screen is left.
                 onInterstitialReady();
             }

        } else if (view.getId() == R.id.pckOwn) {
             selectAudioFile();
         }
    }

    /**
     * Same pattern as the photo step, but the next screen is MainActivity: with a loaded
     * interstitial, a progress dialog is shown and the ad is shown after 2000 ms; otherwise the
     * banner is destroyed and MainActivity starts at once.
     */
    public void onInterstitialReady(){
        if (IronSource.isInterstitialReady()) {
            dialog = new ProgressDialogMain().setProgressDialog(ThirdStepStart.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial("DefaultInterstitial");
                }
            }, 2000);

        } else {
            IronSource.destroyBanner(banner);
            Intent intent = new Intent(ThirdStepStart.this, MainActivity.class);
            startActivity(intent);
        }
    }

    public static String getAudioLip() {
        return audioLip;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tpNativeBanner.onDestroy();
        IronSource.destroyBanner(banner);
    }

    /**
     * position comes from the adapter built over this same audioFiles array. The tapped clip is
     * copied if needed and becomes the current audio; if the copy throws, audioLip keeps its
     * previous value.
     */
    @Override
    public void onAudioClick(int position) {
        try {
            audioLip = assetFilePath(this, audioFiles[position]);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the Play asset pack manager where the named pack is installed and returns null when it
     * has no location. Otherwise the pack's assets folder and the file name are joined with
     * FilenameUtils.concat.
     */
    private String getAbsoluteAssetPath(String assetPackName, String assetName) {
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());
        AssetPackLocation location = assetPackManager.getPackLocation(assetPackName);
        if (location == null) {
            return null;
        }

        return FilenameUtils.concat(location.assetsPath(), assetName);
    }
}
