/*
 * Full-screen black activity that keeps the display on, blocks screenshots and reads a routine id
 * plus server credentials from Intent extras. A small dim counter label sits at the top centre,
 * and touches on the whole frame go to a TouchListener given this activity. The first press of
 * either volume key queues a single ForceActivationTask on a one-thread executor, and the
 * executing flag stops later presses from queuing another. onDestroy shuts that executor down.
 */
package com.melvevo.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.actions.ForceActivationTask;
import app.webbridge.TouchListener;

public final class ForceActivity extends Activity {

   public static final int INITIAL_COUNT;

   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   public final Handler mainHandler = new Handler(Looper.getMainLooper());
   public String routineId;
   public String supabaseUrl;
   public String anonKey;
   public String accessToken;
   public TextView countView;
   public int pressCount;
   /**
    * Set before the task is queued, so later volume presses are swallowed without starting another
    * run while it stays true.
    */
   public boolean executing;

   static {
      INITIAL_COUNT = 0;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
      // Keeps the display from sleeping while this screen is open.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.routineId = getIntent().getStringExtra("routineId");
      this.supabaseUrl = getIntent().getStringExtra("supabaseUrl");
      this.anonKey = getIntent().getStringExtra("anonKey");
      this.accessToken = getIntent().getStringExtra("accessToken");
      // Sticky immersive mode hides the status and navigation bars; a swipe reveals them briefly
      // before they hide again.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

      FrameLayout frame = new FrameLayout(this);
      frame.setBackgroundColor(Color.BLACK);
      countView = new TextView(this);
      countView.setText("0");
      // Dark grey 13 sp text on black keeps the counter hard to notice.
      countView.setTextColor(Color.rgb(70, 70, 70));
      countView.setTextSize(13);
      countView.setGravity(Gravity.CENTER);

      // A 48 dp square placed 24 dp below the top; at density 3 that is a 144 px box with a 72 px
      // margin.
      int markerSize = Math.round(48 * getResources().getDisplayMetrics().density);
      FrameLayout.LayoutParams markerParams = new FrameLayout.LayoutParams(markerSize, markerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      markerParams.topMargin = Math.round(24 * getResources().getDisplayMetrics().density);
      frame.addView(countView, markerParams);
      frame.setOnTouchListener(new TouchListener(1, this));
      setContentView(frame);
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      int key = event.getKeyCode();
      // A fresh volume key press starts the routine once; other key events pass through.
      if ((key == KeyEvent.KEYCODE_VOLUME_UP || key == KeyEvent.KEYCODE_VOLUME_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
         // With no routine id, or a run already started, nothing is queued but the key press is
         // still consumed.
         if (!this.executing && this.routineId != null) {
            this.executing = true;

            executor.execute(new ForceActivationTask(6, this));
         }

         // Returning true consumes only this first key-down, so the system volume does not change;
         // repeats and key-ups fall through to super.
         return true;
      }

      return super.dispatchKeyEvent(event);
   }

   @Override
   public final void onDestroy() {
      executor.shutdownNow();
      super.onDestroy();
   }
}
