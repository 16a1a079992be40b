/*
 * Lets the user choose a face photo, show it, and continue to ThirdStepStart. ChoosePhotoHelper
 * delivers the chosen file path; the path is shown with Glide, kept in a static field that
 * getUriForLipSync returns, and saved to shared preferences. Continue is refused until a path
 * exists. After that, onInterstitialReady either shows an IronSource interstitial behind a
 * progress dialog or starts ThirdStepStart at once, and the interstitial listener also starts
 * ThirdStepStart when the ad closes or fails to show. The dialog field is shared between
 * onInterstitialReady, which creates it, and the listener, which dismisses it. The screen also
 * hosts a TradPlus native banner and an IronSource banner that is rebuilt after every activity
 * result.
 */
package com.victor.mylipsync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aminography.choosephotohelper.ChoosePhotoHelper;
import com.aminography.choosephotohelper.callback.ChoosePhotoCallback;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Date;

public class SecondStepStart extends AppCompatActivity {
    Toolbar topAppBar;
    ImageView previewImage;
    Button cntBtn, retakeBtn;
    String currentPhotoPath;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Uri photoURI;
    ChoosePhotoHelper choosePhotoHelper;
    TPNativeBanner tpNativeBanner;
    ViewGroup adContainer;
    private static final int PICKER_REQUEST_CODE = 323232;
   IronSourceBannerLayout banner;
   AlertDialog dialog;

    /**
     * Static so other classes can read the chosen path through getUriForLipSync without a
     * reference to this activity. It is cleared in onCreate, so a new instance starts with no
     * photo.
     */
    private static String uriForLipSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_step_start);
        adContainer = findViewById(R.id.native_banner);
        tpNativeBanner = new TPNativeBanner(SecondStepStart.this);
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
        // Clearing the path here makes the continue button show the toast until a photo is chosen
        // on this screen.
        uriForLipSync = null;
        previewImage = findViewById(R.id.imagePreview);
        cntBtn = findViewById(R.id.cntBtn);
        retakeBtn = findViewById(R.id.retakeBtn);
        // The helper is built to return the choice as a file path string. onChoose displays that
        // path and stores it both in the static field and under key "uriForLipSync" in
        // "your_prefs_photo".
        choosePhotoHelper = ChoosePhotoHelper.with(SecondStepStart.this)
                .asFilePath()
                .build(new ChoosePhotoCallback<String>() {
                    @Override
                    public void onChoose(String path) {
                        Glide.with(previewImage).load(path).into(previewImage);
                        uriForLipSync = path;
                        SharedPreferences prefs = getSharedPreferences("your_prefs_photo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("uriForLipSync", uriForLipSync);

                        // apply writes to disk asynchronously, while the in-memory preference
                        // value is updated at once.
                        editor.apply();
                    }
                });

        bannerLoad();

        // A failed load calls loadInterstitial again from the listener, so loading is retried with
        // no limit until one succeeds.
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
                // The dialog was created in onInterstitialReady before the show was scheduled, so
                // it is dismissed once the ad actually appears.
                dialog.dismiss();

            }

            @Override
            public void onInterstitialAdClosed() {
                // Closing the ad is the normal route to the next step. The banner is released
                // first, then ThirdStepStart is started.
                IronSource.destroyBanner(banner);
                Intent intent = new Intent(SecondStepStart.this, ThirdStepStart.class);
                startActivity(intent);

            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // A failed show ends the same way as a close, so the user still reaches
                // ThirdStepStart and the progress dialog does not stay open.
                dialog.dismiss();
                IronSource.destroyBanner(banner);
                Intent intent = new Intent(SecondStepStart.this, ThirdStepStart.class);
                startActivity(intent);
            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });

        topAppBar = findViewById(R.id.toolbar);

        topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Do nothing
            }
        });
        topAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Only the item with id "more" acts: it signs the Firebase user out and opens
                // LoginActivity. Every item click is reported as handled.
                if (id == R.id.more) {
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(SecondStepStart.this, LoginActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });

        retakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhotoHelper.showChooser();
            }
        });

        cntBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static path is the only sign that a photo was chosen on this screen.
                if (uriForLipSync == null) {
                    Toast.makeText(SecondStepStart.this, "You need to select a photo with face", Toast.LENGTH_SHORT).show();
                } else {
                    onInterstitialReady();
                }
            }
        });
    }

    /**
     * super is not called, so the back button has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    /**
     * When an interstitial is loaded, a progress dialog is shown and the ad is shown 2000 ms
     * later; the listener then moves on to ThirdStepStart. When no ad is ready, the banner is
     * destroyed and ThirdStepStart starts immediately.
     */
    public void onInterstitialReady(){
        if (IronSource.isInterstitialReady()) {
            dialog = new ProgressDialogMain().setProgressDialog(SecondStepStart.this);
            // The no-argument Handler is bound to the looper of the calling thread, which here is
            // the UI thread of the click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial("DefaultInterstitial");
                }
            }, 2000);

        } else {
            IronSource.destroyBanner(banner);
            Intent intent = new Intent(SecondStepStart.this, ThirdStepStart.class);
            startActivity(intent);
        }
    }

    /**
     * Creates a BANNER-size IronSource layout and puts it in bannerContainer at full width and
     * wrapped height. It is made visible once loaded, and it is reloaded with the same placement
     * after every failed load, without limit.
     */
    private void bannerLoad() {
        ConstraintLayout viewsLayout = findViewById(R.id.bannerContainer);

        banner = IronSource.createBanner(this, ISBannerSize.BANNER);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 0 places the banner before any other children of the container.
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
     * The file name starts with "JPEG_" plus a yyyyMMdd_HHmmss timestamp, and createTempFile
     * appends characters that make it unique. The file is created in the app's external pictures
     * folder, and its absolute path is stored in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * MediaStore.insertImage saves the bitmap under the title "tempPhoto" plus a timestamp and
     * returns the new entry as a string, which is parsed into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "tempPhoto" + timeStamp, null);
        return Uri.parse(path);
    }

    public static String getUriForLipSync() {
        return uriForLipSync;
    }

    /**
     * Opens the content read-only, decodes it, and closes the descriptor before returning.
     * BitmapFactory returns null when the data cannot be decoded.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the request code or the grant result, the chooser is opened again after a
        // permission answer.
        choosePhotoHelper.showChooser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the helper so that it can call onChoose for its own requests.
        choosePhotoHelper.onActivityResult(requestCode, resultCode, data);
        // The old banner is destroyed before bannerLoad replaces the banner field with a new one.
        IronSource.destroyBanner(banner);
        bannerLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IronSource is told about resume and pause so that it can follow the activity's state.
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
        // Both ad views are released together with the activity.
        tpNativeBanner.onDestroy();
        IronSource.destroyBanner(banner);
    }
}
