/*
 * Turns a stored photo and a stored audio clip into a lip-synced MP4, alongside ad banners,
 * interstitials and a credit counter that gates each run. onCreate wires the UI and ad SDKs, reads
 * the counter and both input paths from SharedPreferences, and loads the wav2lip TorchScript model
 * either at once or when the Play asset pack finishes downloading. The run button starts a worker
 * thread on run(). That thread sizes the image, finds a face with ML Kit, converts the audio to 16
 * kHz mono WAV with FFmpeg, renders one model frame per mel chunk into a temporary MJPG AVI, and
 * muxes video and audio into the final file. Start and stop broadcasts from the worker reach a
 * receiver on the main thread that hides or shows the run button. On success, an interstitial is
 * offered before VideoViewResult opens with the output path.
 */
package com.victor.mylipsync;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.FilenameUtils;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.iammert.tileprogressview.TiledProgressView;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.nativead.TPNativeBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoWriter;
import org.pytorch.IValue;
import org.pytorch.Module;
import org.pytorch.Tensor;

/**
 * Implementing Runnable lets the activity itself be the body of the worker thread started by the
 * run button. Fields such as videoFileName, the temp paths and noFaceDetected are therefore shared
 * between that thread and the main thread.
 */
public class MainActivity extends AppCompatActivity implements Runnable
{
    /**
     * Log tag for the asset pack state updates, including download percentages and failures.
     */
    final private static String TAG = "assetPackTest";
    TextView textChangeLoad;

    private MediaPlayer mediaPlayer = null;
    private Thread thread = null;
    private String mSaveFileName=null;
    private String mSavePath=null;
    private Uri audioFileUri = null;
    private String targetVideoFileName=null;
    private String imageFileName=null;
    private String audioFileName=null;
    private String videoFileName = null;
    /**
     * Stays null until LoadFaceDetectModel assigns it. GetTFFaceDetection dereferences it inside a
     * catch-all try, so a null model makes that method return null instead of throwing.
     */
    private MTCNN faceDetectModel=null;
    /**
     * Assigned from the asset pack path, either in onCreate or on the COMPLETED update.
     * CreateVideoStreamWithLipSyn calls forward on it once per mel chunk.
     */
    private Module wav2lipModel=null;
    private final AudioAPI audioAPI=new AudioAPI();
    /**
     * Set by run() to temp.wav in the app-specific folder. LoadWaveFromFile has FFmpeg write
     * there, MixingStreams reads it back, and DeleteTempFiles removes it.
     */
    private String wavTempPath="";
    /**
     * Set by run() to temp.avi next to the WAV. CreateVideoStreamWithLipSyn writes the silent
     * frames there, and MixingStreams reads them.
     */
    private String videoTempPath="";

    private Button mPhotoButton;
    private Button mSaveButton;
    private Button mPlayButton;
    private Button mAudioButton;
    private Button mStopButton;

    private TiledProgressView tiledProgressView;

    private VideoView mVideoFullScreen;
    private Button mVideoPlayButton;
    private Button mVideoStopButton;

    private Button mVideoPlayBtn;

    private ImageView mImageView;

    private android.app.AlertDialog mVideoDialog;
    private Button rewardedVideoBtn;
    private Button offerWallBtn;

    private MediaController controller;
    /**
     * Ensures the cellular-data confirmation is requested at most once per activity instance, even
     * though WAITING_FOR_WIFI updates can arrive repeatedly.
     */
    private boolean waitForWifiConfirmationShown;
    private AssetPackStateUpdateListener assetPackListener;
    private ProgressBar mProgressBar;

    /**
     * Null until the asset pack location is known. The run button treats a non-null value as
     * "model available" before it starts the worker.
     */
    private String wav2lipModelFile=null;
    /**
     * Remaining kombos (runs). Loaded from "your_prefs" with a default of 2, reduced by one for
     * each started run, and raised by offerwall credits and rewarded-video rewards.
     */
    int counter;

    ImageView backToPhoto;

    /**
     * Passed to requestPermissions. onRequestPermissionsResult accepts it without inspecting the
     * grant results.
     */
    private static final int RW_PERMISSION_REQUEST_CODE=123;
    private static final int SAVE_CODE=9000;

    private static final int IMAGE_CODE=8778;
    private static final int AUDIO_CODE=8779;
    private static final int VIDEO_CODE=8780;

    IronSourceBannerLayout banner;
    boolean limitReached;
    TextView komboCreate;
    TPNativeBanner tpNativeBanner;
    ViewGroup adContainer;
    AlertDialog dialog;
    TextView komboCount;
    /**
     * Filesystem path of the input photo, read from "your_prefs_photo". Imgcodecs.imread takes a
     * plain path, not a content URI.
     */
    String uriForLipSync;
    /**
     * Input audio path from "your_prefs_audio". It is handed to FFmpeg as the -i argument.
     */
    String audioLip;

    static {
        // Loads the OpenCV native libraries when the class loads, before any Mat is created. A
        // failure is only logged, and the class still loads.
        if (!OpenCVLoader.initDebug()) {
            Log.e("OpenCv", "Unable to load OpenCV");
        } else {
            Log.d("OpenCv", "OpenCV loaded");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The storage permission result is accepted as is; nothing later checks whether it was
        // granted. Other request codes go to the superclass.
        switch (requestCode){
            case RW_PERMISSION_REQUEST_CODE :{
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    //////

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad SDK, as it requires for showing ads.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up. It removes the broadcast receiver, detaches the asset pack
        // listener so updates stop calling into this destroyed activity, and releases both
        // banners.
        super.onDestroy();
        unregisterReceiver(mMessageReceiver);
        AssetPackManagerFactory.getInstance(getApplicationContext()).unregisterListener(assetPackListener);
        tpNativeBanner.onDestroy();
        IronSource.destroyBanner(banner);
    }

    //////

    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Setup order matters here: the listeners, the dialog field and the counter must all exist
        // before the run button can be tapped.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Asks for both storage permissions without waiting for the answer. run() later writes
        // into the public Movies folder.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},RW_PERMISSION_REQUEST_CODE);

        //BACK TO PHOTO OF MAIN ACTIVITY 2-3
        backToPhoto = findViewById(R.id.backToPhoto);
        // onBackPressed is empty, so the back key does nothing here. This icon opens
        // SecondStepStart instead, and the current activity is not finished.
        backToPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menu = new Intent(MainActivity.this, SecondStepStart.class);
                startActivity(menu);
            }
        });

        //////BANNER_AD_1
        final ConstraintLayout bannerContainer =  findViewById(R.id.bannerContainer);

        // The banner is inserted at index 0 of the container with match-parent width, so it sits
        // first among the container's children.
        banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        final ConstraintLayout.LayoutParams layoutParams= new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerContainer.addView(banner,0,layoutParams);

        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                // Each failed load triggers another load with the same placement, with no delay or
                // retry limit.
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

        // First banner request. Later requests come only from the failure callback above.
        IronSource.loadBanner(banner, "DefaultBanner");


        //////BANNER_AD_2
        adContainer = findViewById(R.id.native_banner);

        // A native banner from the second ad SDK fills the native_banner container. All of its
        // listener callbacks are empty.
        tpNativeBanner = new TPNativeBanner(MainActivity.this);
        tpNativeBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {

            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {

            }
        });

        adContainer.addView(tpNativeBanner);
        tpNativeBanner.loadAd("YOUR_TRADPLUS_AD_UNIT_ID");

        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());

        //Asset Pack ask if model is available
        if (assetPackManager.getPackLocation("asset_pack_0") == null) {

            assetPackManager
                    .getPackStates(Collections.singletonList("asset_pack_0"))
                    .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                        @Override
                        public void onComplete(Task<AssetPackStates> task) {
                            // task.getResult() throws RuntimeExecutionException when the query
                            // task failed. The exception is caught and its message logged.
                            try {
                                AssetPackState assetPackState = task.getResult().packStates().get("asset_pack_0");
                            } catch (RuntimeExecutionException e) {
                                Log.d("MainActivity", e.getMessage());
                            }
                        }
                    });

            // fetch starts the download. Its progress and completion arrive through the
            // AssetPackStateUpdateListener registered below, not through this completion callback.
            assetPackManager
                    .fetch(Collections.singletonList("asset_pack_0"))
                    .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                        @Override
                        public void onComplete(Task<AssetPackStates> task) {
                            try {
                                AssetPackState assetPackState =task.getResult().packStates().get("asset_pack_0");
                            } catch (RuntimeExecutionException e) {
                                Log.d("MainActivity", e.getMessage());
                            }
                        }
                    });
        } else{
            // getAbsoluteAssetPath joins the pack's assets folder with "wav2lip.pt". The model
            // then loads synchronously on the main thread during onCreate.
            wav2lipModelFile = getAbsoluteAssetPath("asset_pack_0", "wav2lip.pt");
            Log.d("assetPacks", "not null");
            LoadWav2LipModelFromPath(wav2lipModelFile);

        }

        //Track the asset pack download and load the model once it is completed
        assetPackManager.registerListener(assetPackListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(@NonNull AssetPackState assetPackState) {
                // Only COMPLETED loads the model and only WAITING_FOR_WIFI takes user-facing
                // action. Every other status is just logged or ignored.
                switch (assetPackState.status()) {
                    case AssetPackStatus.UNKNOWN:
                        Log.wtf(TAG, "Asset pack status unknown");
                        break;

                    case AssetPackStatus.PENDING:
                        Log.d(TAG, "Pending");
                        break;

                    case AssetPackStatus.DOWNLOADING:
                        long downloadProgress = assetPackState.bytesDownloaded();
                        long totalSize = assetPackState.totalBytesToDownload();
                        // Worked example: 25,000,000 of 100,000,000 bytes gives 25.00. Because the
                        // arithmetic is in double, a total of zero yields NaN or Infinity rather
                        // than an exception.
                        double percent = 100.0 * downloadProgress / totalSize;
                        Log.d(TAG, "PercentDone=" + String.format("%.2f", percent));

                        break;

                    case AssetPackStatus.TRANSFERRING:
                        break;

                    case AssetPackStatus.COMPLETED:
                        // Rebuilds the path from the now-installed pack and loads the model, which
                        // also sets wav2lipModelFile so the run button starts accepting taps.
                        wav2lipModelFile = getAbsoluteAssetPath("asset_pack_0", "wav2lip.pt");
                        LoadWav2LipModelFromPath(wav2lipModelFile);


                        break;

                    case AssetPackStatus.FAILED:
                        Log.e(TAG, String.valueOf(assetPackState.errorCode()));
                        break;

                    case AssetPackStatus.CANCELED:
                        break;

                    case AssetPackStatus.WAITING_FOR_WIFI:
                        // The flag is set as soon as the dialog is requested, before the user
                        // answers. A later denial therefore never brings the dialog back in this
                        // activity instance.
                        if (!waitForWifiConfirmationShown) {
                            assetPackManager.showCellularDataConfirmation(MainActivity.this)
                                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                        @Override
                                        public void onSuccess(Integer resultCode) {
                                            // The user's choice is only logged; no code here
                                            // reacts to it.
                                            if (resultCode == Activity.RESULT_OK) {
                                                Log.d(TAG, "Confirmation dialog has been accepted.");
                                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                                Log.d(TAG, "Confirmation dialog has been denied by the user.");
                                            }
                                        }
                                    });
                            waitForWifiConfirmationShown = true;
                        }
                        break;

                    case AssetPackStatus.NOT_INSTALLED:
                        break;
                }
            }
        });


//        prefs stuff
        SharedPreferences prefsCounter = getSharedPreferences("your_prefs",Context.MODE_PRIVATE);
        // A first install with nothing saved starts with 2 kombos.
        counter = prefsCounter.getInt("counter", 2);
        komboCount = findViewById(R.id.komboCount);
        komboCount.setText("You have: " + counter + " Kombos");

        SharedPreferences prefsGetUriForLipSync = getSharedPreferences("your_prefs_photo",Context.MODE_PRIVATE);
        // The fallback is the field's current value, which is null the first time the activity is
        // created.
        uriForLipSync= prefsGetUriForLipSync.getString("uriForLipSync", uriForLipSync);

        SharedPreferences prefsGetAudioLipSync = getSharedPreferences("your_prefs_audio",Context.MODE_PRIVATE);
        audioLip = prefsGetAudioLipSync.getString("audioLip", audioLip);

//        IRONSOURCE//

        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        // When a Firebase user is signed in, their uid becomes the ad SDK's user id. Otherwise no
        // user id is set.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            IronSource.setUserId(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser())
                    .getUid());
            IronSource.setDynamicUserId(Objects.requireNonNull(FirebaseAuth.getInstance()
                    .getCurrentUser()).getUid());
        }

        tiledProgressView = findViewById(R.id.tiledProgressView);
        textChangeLoad = findViewById(R.id.textChangeLoad);
        komboCreate = findViewById(R.id.komboCreate);

        rewardedVideoBtn = findViewById(R.id.rewardedVideo);
        rewardedVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRewardedAva();
            }
        });

        offerWallBtn = findViewById(R.id.offerWallBtn);
        offerWallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOfferWallAva();
            }
        });

        // Offerwall and rewarded-video listeners are installed before the user can tap the buttons
        // that show those ads.
        offerWallInit();
        rewardedVideoListener();

        // Progress starts at 0; a run sets it to 60 and a successful mix sets it to 100.
        tiledProgressView.setProgress(0);
        tiledProgressView.setColorRes(R.color.white);
        tiledProgressView.setLoadingColorRes(R.color.purple);

        mRunButton = findViewById(R.id.runButton);

        // Uses the same action string that runningStartActivity and runningStopActivity broadcast,
        // so the worker's state changes reach mMessageReceiver.
        mIntentFilter = new IntentFilter("com.android.activity.SEND_DATA");
        registerReceiver(mMessageReceiver, mIntentFilter);

        // Interstitial load starts here, and the listener reloads after every load failure.
        // onInterstitialReady checks readiness only after a video has been produced.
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
                // dialog is created in onInterstitialReady just before the ad is shown; it is
                // dismissed once the ad opens.
                dialog.dismiss();
            }

            @Override
            public void onInterstitialAdClosed() {
                // After the ad closes, the result screen opens with videoFileName, which run() set
                // to the freshly muxed MP4.
                IronSource.destroyBanner(banner);
                Intent videoResult = new Intent(MainActivity.this, VideoViewResult.class);
                videoResult.putExtra("videoFileName",videoFileName);
                startActivity(videoResult);
            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // The show-failure path mirrors the close path so the user still reaches the
                // result screen.
                dialog.dismiss();
                IronSource.destroyBanner(banner);
                Intent videoResult = new Intent(MainActivity.this, VideoViewResult.class);
                videoResult.putExtra("videoFileName",videoFileName);
                startActivity(videoResult);
            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });


        mRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both conditions are required. A kombo is spent as soon as the worker starts,
                // whatever the outcome of the run. Only the model-path check has its own message;
                // otherwise the limit message is shown.
                if(counter!=0 && wav2lipModelFile != null)  {
                    komboCreate.setText("YOUR KOMBO IS \n BEING CREATED!");
                    mRunButton.setVisibility(View.INVISIBLE);
                    tiledProgressView.setProgress(60);
                    // The thread executes MainActivity.run(), so all the heavy work happens off
                    // the main thread.
                    thread = new Thread(MainActivity.this);
                    thread.start();

                    limitReached = false;
                    counter--;
                } else if (wav2lipModelFile == null) {
                    Toast.makeText(MainActivity.this, "Model not downloaded yet. Try again in a few seconds!", Toast.LENGTH_SHORT).show();
                } else{
                    Toast.makeText(MainActivity.this, "Limit reached. Complete Offerwall or Rewarded Video to get more kombos", Toast.LENGTH_SHORT).show();
                }

                // The counter is written back to preferences on every tap, even when it did not
                // change. This is the only place in the activity where it is saved.
                SharedPreferences counterPrefs = getSharedPreferences("your_prefs",Context.MODE_PRIVATE);
                SharedPreferences.Editor editCounter = counterPrefs.edit();
                editCounter.putInt("counter", counter);

                editCounter.apply();

            }
        });


    }

    /**
     * Removes both intermediate files once they are no longer needed. The boolean results of
     * delete are ignored.
     */
    private void DeleteTempFiles()
    {
        File file = new File(wavTempPath);
        file.delete();
        file= new File(videoTempPath);
        file.delete();
    }

    /**
     * The broadcast carries state "stop". mMessageReceiver runs on the main thread, so the worker
     * can make the run button reappear without touching views itself.
     */
    private void runningStopActivity() {
        Intent intent = new Intent();
        intent.putExtra("state","stop");
        intent.setAction("com.android.activity.SEND_DATA");
        sendBroadcast(intent);
    }

    /**
     * Broadcasts state "start", which hides the run button while a video is being built.
     */
    private void runningStartActivity() {
        Intent intent = new Intent();
        intent.putExtra("state","start");
        intent.setAction("com.android.activity.SEND_DATA");
        sendBroadcast(intent);
    }

    /**
     * Called from the worker thread, so the toast is posted to the main thread before it is shown.
     */
    public void alertDialogBoxDisplay(final String msg){
        // show toast message on front view
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }


    /**
     * Written by FaceDetectGoogle on the worker thread and read later in run() to choose between
     * rendering and showing the no-face message.
     */
    boolean noFaceDetected;
    @Override
    public void run() {

        // Every early return below sends the stop broadcast first, so the run button comes back.
        runningStartActivity();

        Log.d("lipURI", audioLip + "");
        // Reset before each run. FaceDetectGoogle busy-waits until isProcessedFaceDetect turns
        // true, and a true value left from an earlier run would skip that wait.
        isProcessedFaceDetect = false;
        isSuccessFaceDetect =false;
//        get my temp folder which is not visible for gallery and is gone after uninstalling the application
        File appSpecificExternalDir = new File(this.getExternalFilesDir(null)+"/myLipSync");
//        if not exists create it
        if (!appSpecificExternalDir.exists()) {
            // If the folder cannot be created, the run aborts with a toast and the button is
            // restored.
            boolean success = appSpecificExternalDir.mkdirs();
//            problem with file alert user
            if (!success) {
                runningStopActivity();
                System.out.println("Path " + appSpecificExternalDir);
                alertDialogBoxDisplay("Fail to create folder.");
                return;
            }
        }
//            get the movies folder in local gallery and if not exists create it
        File appMoviesDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)+"/myLipSync");
        // Final videos go to a myLipSync folder under the public Movies directory; only the
        // temporary files stay in the app-specific folder.
        if (!appMoviesDir.exists()) {
            boolean success = appMoviesDir.mkdirs();
            if (!success) {
                runningStopActivity();
                System.out.println("Path " + appMoviesDir);
                alertDialogBoxDisplay("Fail to create folder.");
                return;
            }
        }
//            generate storage paths
        videoTempPath = appSpecificExternalDir + File.separator + "temp.avi";

        // The output name is the first five characters of a random UUID plus ".mp4". For example,
        // a UUID beginning "3f2a9c1e-" gives "3f2a9.mp4".
        lipSyncVideoName=UUID.randomUUID().toString();
        String strLipSyncVideoName = lipSyncVideoName.substring(0, 5) + ".mp4";
        videoFileName = appMoviesDir + File.separator + strLipSyncVideoName;
        // Both temp files keep fixed names, so each run overwrites the previous run's
        // intermediates.
        wavTempPath = appSpecificExternalDir + File.separator + "temp.wav";


//        read the image from system

        Mat inputMat = null;
        // imread signals an unreadable file by returning an empty Mat; the check below catches
        // that. The catch handles exceptions thrown by the binding itself.
        try {
            inputMat = Imgcodecs.imread(uriForLipSync);
        } catch (Exception e) {
            runningStopActivity();
            return;
        }
        if (inputMat == null || inputMat.empty()) {
            runningStopActivity();
            return;
        }
        int cols=inputMat.width();
        int rows=inputMat.height();

        // The aspect ratio is kept so that each limit below can rescale the other side. For a
        // 1600×1200 image, rate is 0.75.
        float rate = (float) rows / (float) cols;

//            resize image to limit dimension
        boolean isResized = false;

        // Worked example with a width limit of 800: the 1600×1200 image becomes cols 800 and rows
        // floor(0.75×800+0.5) = 600.
        if (cols > hParams.video_width_limit) {
            cols = hParams.video_width_limit;
            rows = (int) Math.floor(rate * cols + 0.5);
            isResized = true;
        }
        // The height check runs after the width check and can shrink the width again, so both
        // limits hold before the even-size rounding below.
        if (rows > hParams.video_height_limit) {
            rows = hParams.video_height_limit;
            cols = (int) Math.floor(rows / rate + 0.5);
            isResized = true;
        }

//            the dimension needs divided by 2 to video writing function
        if (cols % 2 == 1) {
            cols += 1;
            isResized = true;
        }
        if (rows % 2 == 1) {
            rows += 1;
            isResized = true;
        }

        if (isResized) {
            // Resizes in place; the original pixels are not kept.
            Imgproc.resize(inputMat, inputMat, new Size(cols, rows));
        }

        // Status text is driven by timers, not by real progress. The four messages appear 100 ms
        // after posting and then every 1200 ms, and the last one stays until the UI changes
        // elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created on the main thread, so the Handler posts to the main looper.
                Handler handler = new Handler();
                Runnable runnable = new Runnable()
                {
                    // This local counter shadows the activity's kombo counter; it only steps
                    // through the four status messages.
                    int counter=0;
                    @Override
                    public void run()
                    {
                        counter ++;
                        if (counter == 1){
                            textChangeLoad.setText("Detecting face...");
                            handler.postDelayed(this,1200);
                        }else if (counter == 2){
                            textChangeLoad.setText("Loading audio...");
                            handler.postDelayed(this,1200);
                        }else if (counter == 3){
                            textChangeLoad.setText("Mixing photo and audio");
                            handler.postDelayed(this,1200);
                        }else if (counter == 4){
                            textChangeLoad.setText("Creating your KOMBO...");

                        }
                    }
                };
                handler.postDelayed(runnable,100);
            }
        });

//            detect face of input image
        Object[] result = FaceDetectGoogle(inputMat);
        // null means ML Kit reported a failure. A successful call that finds no faces still
        // returns a result and sets noFaceDetected instead.
        if (result == null) {
            runningStopActivity();
            Log.d("FailedToDetectFace", "fail");
            return;
        }

        // result[0] is a copy of the face region, and result[1] is the box as {top, bottom, left,
        // right} in image pixels.
        Mat faceMat = (Mat) result[0];
        int[] box = (int[]) result[1];


//            load audio from the input data
        float[] wavData = LoadWaveFromFile(audioLip, hParams.audio_time_limit);
        // null means FFmpeg returned a non-zero code while converting the audio.
        if (wavData == null) {
            DeleteTempFiles();
            runningStopActivity();
            return;
        }
        // Logs every audio sample, so the log line grows with the clip length.
        Log.d("wavLip", Arrays.toString(wavData));

//            create video by audio, image and wav2lip model
        if(noFaceDetected) {
            // When no face is found, the worker skips rendering and shows the failure text with
            // the progress reset.
            runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    komboCreate.setText("FAILED TO CREATE KOMBO! \n NO FACE DETECTED \n GO BACK AND TRY AGAIN");
                    textChangeLoad.setVisibility(View.INVISIBLE);
                    tiledProgressView.setProgress(0);
                }
            });}
        else {
            // Writes the silent frames to videoTempPath at hParams.fps; the audio is added later
            // in MixingStreams.
            CreateVideoStreamWithLipSyn(inputMat, faceMat, box, wavData, hParams.fps);
        }

//            mix video and audio

        boolean ok = MixingStreams(videoFileName);
        // Only a successful mux advances progress to 100 and starts the interstitial flow. Both
        // steps are posted to the main looper because they touch views and the ad SDK.
        if (ok) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tiledProgressView.setProgress(100);
                    onInterstitialReady();
                }
            });

        }

        // Reached on every path that gets past audio loading, whether or not mixing succeeded.
        DeleteTempFiles();
        runningStopActivity();
    }



    /**
     * Copies a bundled asset into the internal files directory once, in 4 KiB chunks. An existing
     * non-empty copy is reused without comparing its contents.
     */
    public static String assetFilePath(final Context context, final String assetName) throws IOException {
        final File file = new File(context.getFilesDir(), assetName);
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }

        try (final InputStream is = context.getAssets().open(assetName);
             final OutputStream os = new FileOutputStream(file)) {
            final byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.flush();
        }
        return file.getAbsolutePath();
    }


    /**
     * Builds an ACTION_CREATE_DOCUMENT intent that lets the user choose where to save a file. It
     * suggests fileName as the title and opens the picker at pickerInitialUri.
     */
    private Intent createFileIntent(Uri pickerInitialUri, String mimeType, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker when your app creates the document.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
        return intent;
    }

    //    face_detection stuff
    public int[] GetTFFaceDetection(Mat inputMat)
    {
        // Returns {top, bottom, left, right} for the first detected box, with the bottom pushed
        // down by 10% of the box height and capped at the image height. For example, top 100 and
        // bottom 300 give 320. It returns null when nothing is found or anything throws.
        Bitmap bitmap = ConvertMat2Bitmap(inputMat);
        int []ret = new int[4];
        try {
            Vector<Box> result=faceDetectModel.detectFaces(bitmap, 40);
            if (result.size() > 0) {
                Box box = result.get(0);
                ret[0] =  box.top();
                int bottom=box.bottom();
                ret[1] =  bottom + (int)((box.bottom() - box.top()) * 0.1f);
                ret[2] = box.left();
                ret[3] =  box.right();
                ret[1] = Math.min(ret[1], inputMat.height());
                return ret;
            }
        } catch (Exception e) {}
            return null;
    }

    /**
     * submat takes rows top..bottom and columns left..right. clone detaches the crop from the
     * source Mat.
     */
    public Object[] FaceDetect(Mat inputMat) {
        int[] box = GetTFFaceDetection(inputMat);
        if (box == null) {
            return null;
        } else {
            return new Object[]{inputMat.submat(box[0], box[1], box[2], box[3]).clone(), box};
        }
    }

    /**
     * Produces an ARGB_8888 bitmap of the same size as the Mat, or null if the conversion throws.
     */
    public Bitmap ConvertMat2Bitmap(Mat input) {
        try {
            Bitmap output = Bitmap.createBitmap(input.cols(), input.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(input, output);
            return output;
        } catch (Exception e) {
        }

        return null;
    }


    /**
     * Volatile because the ML Kit callbacks write these flags on another thread while the worker
     * polls them.
     */
    private volatile boolean isProcessedFaceDetect = false;
    private volatile boolean isSuccessFaceDetect = false;

    /**
     * Must run off the main thread. Listeners added without an executor run on the main thread,
     * and this method blocks in a polling loop until one of them sets isProcessedFaceDetect.
     */
    public Object[] FaceDetectGoogle(Mat inputMat) {
        Bitmap bitmap = ConvertMat2Bitmap(inputMat);
//            Appel de Face detection
        int[] ret = new int[4];
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .build();

        FaceDetector detector = FaceDetection.getClient(options);
        com.google.android.gms.tasks.Task<List<Face>> face = detector.process(image)
                .addOnSuccessListener(
                        new com.google.android.gms.tasks.OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                isProcessedFaceDetect = true;
                                isSuccessFaceDetect = true;

                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Task failed with an exception
                                isProcessedFaceDetect = true;
                                isSuccessFaceDetect = false;
                            }
                        });

        // wait until the detector has reported back
        while (isProcessedFaceDetect == false) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        detector.close();

        // On an empty face list, ret keeps its zeros and noFaceDetected tells run() to skip
        // rendering. Otherwise the first face's box is clamped to the image bounds in the same
        // {top, bottom, left, right} order.
        if(isSuccessFaceDetect) {
            List<Face> result = face.getResult();
            if (result.isEmpty()) {
                noFaceDetected=true;
            }else{
                noFaceDetected = false;
                Rect bbox = result.get(0).getBoundingBox();

                ret[0] = Math.max(0, bbox.top);
                ret[1] = Math.min(inputMat.height(), bbox.bottom);
                ret[2] = Math.max(0, bbox.left);
                ret[3] = Math.min(inputMat.width(), bbox.right);
            }
        } else {
            return null;
        }


        // The crop is cloned, so later resizing of the face does not write into the input image.
        return new Object[]{inputMat.submat(ret[0], ret[1], ret[2], ret[3]).clone() , ret};
    }


    //    pytorch stuff
    public Module LoadModelFromPath(String path) {
        // Loads a TorchScript module from a file path. The wav2lip path comes from the asset pack.
        return Module.load(path);
    }

    public void LoadFaceDetectModel() {
        faceDetectModel = new MTCNN(getAssets());
    }

    /**
     * Replaces any previously loaded model; it is called from onCreate and from the COMPLETED
     * update.
     */
    public void LoadWav2LipModelFromPath(String path) {
        wav2lipModel = LoadModelFromPath(path);
    }

    /**
     * FFmpeg overwrites (-y) wavTempPath with mono (-ac 1) 16-bit PCM at 16 kHz. The input path is
     * quoted in the command and the output path is not. The parsed samples come from AudioAPI with
     * time_limit passed through.
     */
    public float[] LoadWaveFromFile(String path, int time_limit) {
        String cmd = String.format("-y -i \"%s\" -ac 1 -acodec pcm_s16le -ar 16000 %s", path, wavTempPath);
        int rc = FFmpeg.execute(cmd);
        if (rc != 0) {
            return null;
        }

        return audioAPI.LoadWav(wavTempPath, -1, time_limit);
    }

    /**
     * Delegates to AudioAPI; the number of chunks sets the number of frames that
     * CreateVideoStreamWithLipSyn writes.
     */
    public float[][][] CreateMelChunksFromWav(float[] wav, int fps) {
        return audioAPI.CreateMelChunksFromWav(wav, fps);
    }

    /**
     * The tensor holds its R, G and B planes one after another. Every float is scaled by 255 and
     * clamped to [0, 255]; for example 0.5 becomes 127 and 1.3 becomes 255. An opaque alpha byte
     * is inserted after each pixel's three values, giving RGBA.
     */
    public Bitmap ConvertTensor2Bitmap(Tensor input) {
        // Width comes from shape[2] and height from shape[3], with a buffer of 4 bytes per pixel.
        long[] shape = input.shape();
        float[] data = input.getDataAsFloatArray();
        Bitmap bitmap = Bitmap.createBitmap((int) shape[2], (int) shape[3], Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.allocate(4 * (int) (shape[2]) * (int) (shape[3]));
        // Worked example for a 3×96×96 tensor: each plane holds 9216 floats, so i = 4 reads
        // channel 1 of pixel 1 at data[9216 + 1].
        for (int i = 0, p = 0; i < data.length; i++) {
            // value i is channel i % 3 of pixel i / 3, taken from that channel's plane
            float flt = data[i % 3 * (data.length / 3) + i / 3] * 255;
            if (flt < 0) flt = 0;
            if (flt > 255) flt = 255;
            buffer.put(p, (byte) flt);
            ++p;
            // opaque alpha after every three color channels
            if ((i + 1) % 3 == 0) {
                buffer.put(p, (byte) 255);
                ++p;
            }
        }
        // The absolute put(index, byte) calls never move the buffer's position, so it is still 0
        // and the copy reads from the start.
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * Returns null when the two Mats differ in size. Otherwise it packs them into a [1, 6, height,
     * width] float tensor: three channels of the masked face, then three of the full face.
     */
    Tensor ConvertMats2Tensor(Mat inputMask, Mat inputFull) {
        if (inputMask.height() != inputFull.height() || inputMask.width() != inputFull.width()) {
            return null;
        }
        int length = inputMask.width() * inputMask.height();
        // Dividing by 255 maps 8-bit values into [0, 1]; for example, 255 becomes 1.0 and 128
        // becomes about 0.502.
        float faceRatio = 255;
        float []data=new float[length*6];
        double []colorC0={0};
        double []colorC1={0,0};
        float color[]={0,0,0,0,0,0};
        int colorDimension=inputMask.width()*inputMask.height();
        // planar layout: 3 masked channels followed by 3 full channels, scaled to [0,1]
        for (int i = 0; i < inputMask.height(); ++i) {
            for (int j = 0; j < inputMask.width(); ++j) {
                try {
                    colorC0 = inputMask.get(i, j);
                    colorC1 = inputFull.get(i, j);
                    color[0] = (float) colorC0[0];
                    color[1] = (float) colorC0[1];
                    color[2] = (float) colorC0[2];
                    color[3] = (float) colorC1[0];
                    color[4] = (float) colorC1[1];
                    color[5] = (float) colorC1[2];
                    for (int k = 0; k < 6; ++k) {
                        // Planar index example for a 96×96 face: pixel (1, 2) of channel k lands
                        // at 1×96 + 2 + 9216×k.
                        data[i*inputMask.width()+j+colorDimension*k]=color[k]/faceRatio;
                    }

                } catch (Exception e) {
                    i = 0;
                }
            }
        }

        return Tensor.fromBlob(data,new long[]{1,6,inputMask.height(),inputMask.width()});
    }

    /**
     * Runs on the main thread. If an interstitial is ready, a progress dialog appears and the ad
     * is shown 2 seconds later, and the listener's close and failure callbacks open the result
     * screen. Otherwise the result screen opens at once.
     */
    public void onInterstitialReady() {
        if (IronSource.isInterstitialReady()) {
            dialog = new ProgressDialogMain().setProgressDialog(MainActivity.this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial("DefaultInterstitial");
                }
            },2000);

        } else{
            IronSource.destroyBanner(banner);
            Intent videoResult = new Intent(MainActivity.this, VideoViewResult.class);
            videoResult.putExtra("videoFileName",videoFileName);
            startActivity(videoResult);
        }
    }

    /**
     * bitmapToMat yields a four-channel RGBA Mat. Dropping alpha gives three channels, so the
     * frame can be copied into the three-channel input image.
     */
    Mat ConvertTensor2Mat(Tensor inputT) {
        Bitmap tempBitmap = ConvertTensor2Bitmap(inputT);
        Mat tempMat = new Mat();
        Utils.bitmapToMat(tempBitmap, tempMat);
        Mat newOut = new Mat();
        Imgproc.cvtColor(tempMat, newOut, Imgproc.COLOR_RGBA2RGB);

        return newOut;
    }

    //    opencv stuff
    public Mat RotateMat90CCW(Mat inputMat) {
        // A transpose followed by a flip around the x-axis (code 0) rotates the image 90°
        // counter-clockwise.
        Mat outputMat = new Mat();
        Core.flip(inputMat.t(), outputMat, 0);
        return outputMat;
    }

    public Mat RotateMat90CW(Mat inputMat) {
        // A transpose followed by a flip around the y-axis (code 1) rotates the image 90°
        // clockwise.
        Mat outputMat = new Mat();
        Core.flip(inputMat.t(), outputMat, 1);
        return outputMat;
    }

    /**
     * Writes one frame per mel chunk. Each frame is the original image with the model's face
     * output resized and pasted over the box. It returns false only when mel extraction fails.
     */
    public boolean CreateVideoStreamWithLipSyn(Mat inputImage, Mat face, int[] box, float[] wavData, int fps) {
        int w = inputImage.width();
        int h = inputImage.height();

        float[][][] melChunk=CreateMelChunksFromWav(wavData, fps);
        if(melChunk==null)
            return false;
        int mel_chunks_length=melChunk.length;

        // faceSize is the square input size the face tensor is built for.
        Size boxScale = new Size(faceSize, faceSize);
        // The face crop is resized in place to faceSize×faceSize, the square size the face tensor
        // is built for.
        Imgproc.resize(face, face, boxScale);
        // Mask is a copy whose bottom half is zeroed. With faceSize 96, the blanked rectangle
        // starts at row 48 and is 48 rows tall.
        Mat Mask = face.clone();
        // blank the lower half of the face
        org.opencv.core.Rect roiMask = new org.opencv.core.Rect(0, faceSize / 2, faceSize, faceSize / 2);
        Mat roiImageM = new Mat(Mask, roiMask);
        roiImageM.setTo(new Scalar(0));
        // The six-channel face tensor is built once and reused for every frame; only the mel input
        // changes per chunk.
        Tensor tensor_Masked_face = ConvertMats2Tensor(Mask, face);
        IValue tensor_Masked_face_IValue = IValue.from(tensor_Masked_face);
        IValue mel_IValue;
        // Converts the box into x, y, width, height form. For example, {100, 300, 50, 250} becomes
        // Rect(50, 100, 200, 200), and the same width and height are used when resizing the model
        // output.
        org.opencv.core.Rect roiImage = new org.opencv.core.Rect(box[2], box[0], box[3] - box[2], box[1] - box[0]);
        Size scale = new Size(box[3] - box[2], box[1] - box[0]);

        // The frame size passed to the writer matches inputImage, and every frame written is a
        // clone of it, so the sizes always agree.
        VideoWriter writer = new VideoWriter(videoTempPath, VideoWriter.fourcc('M', 'J', 'P', 'G'), fps, new Size(w, h));
        // One buffer is reused for every chunk, sized from the first chunk; each chunk is read
        // with the first chunk's dimensions.
        float [] mel2D=new float[melChunk[0].length*melChunk[0][0].length];
        for (int i = 0; i < mel_chunks_length; ++i){
            // Flattens the chunk row by row into mel2D; j runs across the whole chunk.
            for(int ii=0,j=0;ii< melChunk[0].length;++ii)  {
                for (int k=0;k<melChunk[0][0].length;++k,++j)
                    mel2D[j]=melChunk[i][ii][k];
            }
            Tensor mel_Tensor = Tensor.fromBlob(mel2D,new long[]{1,1,melChunk[0].length,melChunk[0][0].length});
            mel_IValue = IValue.from(mel_Tensor);
            // The model takes the mel tensor first and the masked face tensor second, and returns
            // the generated face as an image tensor.
            Tensor outputTensorT = wav2lipModel.forward(mel_IValue, tensor_Masked_face_IValue).toTensor();
            Mat outputMatT = ConvertTensor2Mat(outputTensorT);
            Mat resizeMat = new Mat();
            // Each frame starts from a fresh copy of the full image, so only the face box differs
            // between frames.
            Imgproc.resize(outputMatT, resizeMat, scale);
            Mat newImage = inputImage.clone();
            Mat roiMat = new Mat(newImage, roiImage);
            resizeMat.copyTo(roiMat);

            writer.write(newImage);
        }
        // Releasing the writer finishes the AVI file; this must happen before MixingStreams reads
        // it.
        writer.release();

        return true;
    }


    /**
     * FFmpeg combines the temporary AVI and WAV into output, overwriting it (-y). "-strict -2"
     * allows experimental encoders and "-q:v 1" asks for the highest video quality. The paths are
     * not quoted.
     */
    public boolean MixingStreams(String output) {
        String cmd = String.format("-y -i %s -i %s -strict -2 -q:v 1 %s", videoTempPath, wavTempPath, output);
        int rc = FFmpeg.execute(cmd);
        if (rc != 0) {
            return false;
        }
        return true;
    }


//    OFFERWALL
    private void offerWallInit() {
        // Credits granted by the offerwall are added straight to the in-memory counter, and
        // returning true acknowledges them to the SDK.
        IronSource.setOfferwallListener(new OfferwallListener() {
                                            @Override
                                            public void onOfferwallAvailable(boolean b) {

                                            }

                                            @Override
                                            public void onOfferwallOpened() {
                                                Log.d("offerWallOpened", counter + "");
                                            }

                                            @Override
                                            public void onOfferwallShowFailed(IronSourceError ironSourceError) {

                                            }

                                            @Override
                                            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                                                counter=counter+credits;
                                                Log.d("offerWallReceived", counter + "" + credits);
                                                Toast.makeText(MainActivity.this, "Success! You have received " +credits+ " Kombos", Toast.LENGTH_SHORT).show();

                                                return true;
                                            }

                                            @Override
                                            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
                                                Log.d("offerWallNotReceived", counter + "");
                                            }

                                            @Override
                                            public void onOfferwallClosed() {
                                                Log.d("offerWallClosed", counter + "");

                                            }
                                        }
        );
    }

    /**
     * Shows the offerwall only when the SDK reports it available; otherwise it just logs.
     */
    private void isOfferWallAva() {
        if (IronSource.isOfferwallAvailable()){
            IronSource.showOfferwall("DefaultOfferWall");
        } else {
            Log.d("OfferWall", "Not Loaded");
        }
    }

    //    REWARDED VIDEO
    public void rewardedVideoListener(){
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {

            }

            @Override
            public void onRewardedVideoAdStarted() {

            }

            @Override
            public void onRewardedVideoAdEnded() {

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Adds the placement's reward amount to the counter and refreshes the counter
                // label.
                counter=counter+placement.getRewardAmount();
                Log.d("rewardedVideo", "userRewarded");
                komboCount.setText("You have: " + counter + " Kombos");
                Toast.makeText(MainActivity.this, "Success! You have received " + placement.getRewardAmount() + " Kombo", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }
        }
        );
    }

    /**
     * Shows a rewarded video only when one is available; otherwise it just logs.
     */
    public void isRewardedAva(){
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo("DefaultRewardedVideo");
        } else{
            Log.d("rewardedVideo", "NotLoaded");
        }
    }



    /**
     * A "start" state hides the run button; any other state shows it again.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String state = intent.getStringExtra("state");
            if (state.equals("start")) {
                changeRunningState(true);
            } else {
                changeRunningState(false);
            }
            Log.d("receiver", "Got message: " + state);
        }
    };

    /**
     * Returns null while the pack is not installed. Otherwise it joins the pack's assets folder
     * and the asset name with FilenameUtils.concat.
     */
    private String getAbsoluteAssetPath(@NonNull String moduleName, @NonNull String assetName) {
        AssetPackManager assetPackManager =
                AssetPackManagerFactory.getInstance(getApplicationContext());
        AssetPackLocation assetPackPath = assetPackManager.getPackLocation(moduleName);

        if (assetPackPath == null) {
            return null;
        } else {
            String assetsFolderPath = assetPackPath.assetsPath();
            return FilenameUtils.concat(assetsFolderPath, assetName);
        }
    }

    /**
     * Side length of the square face input; the masked lower half is faceSize / 2 rows.
     */
    private final int faceSize=96;
    /**
     * Supplies the image size limits, the audio time limit and the frame rate used by run().
     */
    private final HParams hParams=new HParams();

    private final String faceModelFile = "faceDetect.pt";

    private Button mRunButton;
    private IntentFilter mIntentFilter;

    private String lipSyncVideoName=null;

    static private final int RUN_START_CODE =8781;
    static private final int RUN_STOP_CODE =8782;

    /**
     * Hides the run button while a run is active and shows it otherwise.
     */
    private void changeRunningState(boolean run){
        mRunButton.setVisibility(run ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Empty on purpose-free grounds of the code alone: the back key does nothing in this activity,
     * and backToPhoto is the in-screen way to SecondStepStart.
     */
    @Override
    public void onBackPressed() {}

}
