/*
 * Plays a finished video whose path arrives as the "videoFileName" intent extra, and lets the user
 * share it or pick another video to play. onCreate does all the wiring in one pass: it reads the
 * extra, builds the two ad banners, registers the pick-result callback, attaches the click
 * listeners and finally sets the video URI. The path therefore has to be read before the URI is
 * built. The chosenVideo field is shared between the pick callback and the share button, so after
 * a successful pick, sharing sends the picked file instead of the original. Playback itself starts
 * in onResume, after onCreate has set the URI.
 */
package com.victor.mylipsync;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.nativead.TPNativeBanner;

import java.io.File;

public class VideoViewResult extends AppCompatActivity {
    private VideoView videoViewResult;
    /**
     * videoFileName is set from the launching intent; chosenVideo stays null until a pick returns,
     * and while it is null the share button falls back to videoFileName.
     */
    private String videoFileName, chosenVideo;
    private ImageView backToCamera;
    private Button shareVideo, browseVideo;

    // setup Iron Source Banner ad
    IronSourceBannerLayout banner;

    //setup TradPlus native ad Banner
    ViewGroup adContainer;
    TPNativeBanner tpNativeBanner;

    ActivityResultLauncher<Intent> someActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        getIntentExtra(); // get the file name from the activity that called this one

        // new File throws NullPointerException when the extra is missing, so any caller must
        // always put "videoFileName" in the intent.
        Uri videoPath = Uri.fromFile(new File(videoFileName));

        videoViewResult = findViewById(R.id.resultVideoView);
        // Clips the video surface to the view's outline, which comes from its layout background.
        videoViewResult.setClipToOutline(true);

        shareVideo = findViewById(R.id.shareVideo);
        backToCamera = findViewById(R.id.backToCamera);

        // Initialize Iron Source banners
        ConstraintLayout bannerContainer = findViewById(R.id.bannerContainer);
        banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        ConstraintLayout.LayoutParams bannerLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Index 0 places the banner beneath any other children of the container.
        bannerContainer.addView(banner, 0, bannerLayoutParams);

        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                // A failed load immediately requests another load with the same placement name, so
                // failures retry with no delay or limit.
                IronSource.loadBanner(banner, "DefaultBanner");
            }

            @Override
            public void onBannerAdClicked() {

            }

            @Override
            public void onBannerAdScreenPresented() {

            }

            @Override
            public void onBannerAdScreenDismissed() {

            }

            @Override
            public void onBannerAdLeftApplication() {

            }
        });
        // The load is requested only after the listener is set, so the loaded callback sees this
        // request.
        IronSource.loadBanner(banner, "DefaultBanner");

        //Initialize Native TradPlus ad banner
        adContainer = findViewById(R.id.native_banner);
        tpNativeBanner = new TPNativeBanner(this);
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

        backToCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is destroyed before leaving; this activity is not finished here, so
                // onDestroy still runs later.
                IronSource.destroyBanner(banner);
                Intent intent = new Intent(VideoViewResult.this, SecondStepStart.class);
                startActivity(intent);
            }
        });

        shareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri videoURI;
                // The picked file wins once one exists; otherwise the video passed in is shared.
                if(chosenVideo == null){
                    // The authority must match a FileProvider declared for the app, and the file
                    // must lie under a path that provider exposes, or getUriForFile throws
                    // IllegalArgumentException.
                    videoURI = FileProvider.getUriForFile(VideoViewResult.this,
                            "com.victor.mylipsync.provider",
                            new File(videoFileName));
                } else {
                    videoURI = FileProvider.getUriForFile(VideoViewResult.this,
                            "com.victor.mylipsync.provider",
                            new File(chosenVideo));
                }
                Intent videoIntent = new Intent();
                videoIntent.setAction(Intent.ACTION_SEND);
                videoIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                // Gives the receiving app read access to the content URI for this send.
                videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                videoIntent.setType("video/mp4");


                // A null title lets the system show its default chooser title.
                Intent intent = Intent.createChooser(videoIntent, null);
                startActivity(intent);
            }
        });

        browseVideo = findViewById(R.id.browseVideo);
        // Registration happens in onCreate because registerForActivityResult must be called before
        // the activity reaches the started state.
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled or failed pick leaves both the playing video and chosenVideo
                        // unchanged.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Intent data = result.getData();
                            if (data != null) {
                                // Playback uses the returned URI directly, while sharing uses the
                                // file behind it.
                                videoViewResult.setVideoURI(Uri.parse(data.getDataString()));
                                // A file URI gives its own path; a content URI such as
                                // content://media/external/video/media/123 gives the provider's
                                // file, or a copy in the cache.
                                chosenVideo = FileUtils.getPath(VideoViewResult.this, data.getData());
                                // The "" + prefix turns a null path into the text "null" instead
                                // of failing.
                                Toast.makeText(VideoViewResult.this, "" + chosenVideo, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );
        browseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSomeActivityForResult();
            }
        });

        videoViewResult.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Each size change builds a new MediaController and anchors it to the video view,
                // replacing the one set before.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        MediaController mediaController = new MediaController(VideoViewResult.this);
                        videoViewResult.setMediaController(mediaController);
                        mediaController.setAnchorView(videoViewResult);
                    }
                });
            }
        });
        // The URI is set last, so the prepared listener above is already in place when loading
        // begins.
        videoViewResult.setVideoURI(videoPath);

    }

    @Override
    protected void onResume() {
        super.onResume();
        videoViewResult.requestFocus();
        // start() runs on every resume, so returning to the activity restarts playback; if the
        // video is not yet prepared, VideoView starts once it is.
        videoViewResult.start();
        // IronSource.onResume here and IronSource.onPause in onPause follow the activity
        // lifecycle.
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

    @Override
    public void onBackPressed() {

    }

    public void openSomeActivityForResult() {
        Uri videos = Uri.parse(String.valueOf(
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                + "/myLipSync"))
        );
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(videos, "*/*");
        someActivityResultLauncher.launch(intent);
    }

    public void getIntentExtra() {
        // getStringExtra returns null when the extra is absent, which onCreate does not check.
        videoFileName = getIntent().getStringExtra("videoFileName");
    }
}
