/*
 * Builds and shows a countdown dialog in code. The dialog is a horizontal row holding a spinning
 * progress bar, a text label and an image. A two-second timer rewrites the label each second, then
 * switches it to "Showing Ad" and hides the image. setProgressDialog uses only the Activity passed
 * in and returns the shown dialog so the caller can dismiss it.
 */
package com.victor.mylipsync;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

public class ProgressDialogMain extends AppCompatActivity {

    public AlertDialog setProgressDialog(Activity activity){

        // Creating a Linear Layout
        LinearLayout llPadding = new LinearLayout(activity);
        llPadding.setOrientation(LinearLayout.HORIZONTAL);
        llPadding.setPadding(30, 30, 30, 30);
        llPadding.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        llPadding.setLayoutParams(llParam);

        // Creating a ProgressBar inside the layout
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        progressBar.setLayoutParams(llParam);

        // A fresh params object gives the text and image their own layout params instead of
        // sharing the progress bar's instance.
        llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;

        // Creating a textView
        TextView tvText = new TextView(activity);
        ImageView noTouch1 = new ImageView(activity);
        noTouch1.setPadding(30,0,0,0);
        noTouch1.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.notouch));
        noTouch1.setLayoutParams(llParam);
        tvText.setTextColor(Color.parseColor("#000000"));
        tvText.setTextSize(22);
        tvText.setLayoutParams(llParam);

        // The label shows millisUntilFinished / 1000 with integer division, so a tick at 1999 ms
        // reads "Ad in 1 Second"; onFinish runs once 2000 ms have passed.
        new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvText.setText("Ad in "+(millisUntilFinished / 1000)+ " Second \nDON'T TOUCH!");
            }

            public void onFinish() {
                tvText.setText("Showing Ad");
                noTouch1.setVisibility(View.INVISIBLE);
            }
        }.start();

        llPadding.addView(progressBar);
        llPadding.addView(tvText);
        llPadding.addView(noTouch1);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Non-cancelable, so back presses and outside touches leave it open until the caller calls
        // dismiss.
        builder.setCancelable(false);
        builder.setView(llPadding);

        AlertDialog dialog = builder.create();
        dialog.show();

        // The window size is set after show() so that WRAP_CONTENT overrides the window's default
        // sizing and the dialog hugs the row.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }

        return dialog;
    }
}
