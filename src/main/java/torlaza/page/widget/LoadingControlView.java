package torlaza.page.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import minigame.runtime.core.feature.plugin.PluginClient;
import torlaza.page.GameOptions;

/**
 * Covers the game while it loads or queues: tip text, progress bar, queue countdown, retry and
 * download buttons. Message 255 redraws the bar (handler) or ticks the countdown (countdownHandler).
 */
public class LoadingControlView {
    public final FrameLayout view;
    public final TextView tipText;
    public final View loadingIcon;
    public final FrameLayout progressLayout;
    public final TextView queueView;
    public final TextView timerView;
    public final TextView retryView;
    public final TextView downloadButton;
    public final float density;
    public GameOptions.GameInfo gameInfo;
    public boolean isLandscape;
    public int countdownSeconds;
    private final LinearLayout content;
    private final View bar;
    private int progress;
    private int barWidth;

    /**
     * Both handlers run on the main looper, so setProgress may be called from any thread while
     * views change only on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this::drawBar);
    public final Handler countdownHandler = new Handler(Looper.getMainLooper(), this::tick);

    public LoadingControlView(Context context, GameOptions.GameInfo gameInfo, PluginClient client) {
        this.gameInfo = gameInfo;
        density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // -2 is WRAP_CONTENT; the content stays centred until applyOrientation moves it.
        view.addView(content, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        loadingIcon = new ProgressBar(context);
        content.addView(loadingIcon);
        tipText = text(context, "正在为你开启游戏");
        progressLayout = new FrameLayout(context);
        progressLayout.setBackgroundColor(Color.DKGRAY);
        bar = new View(context);
        bar.setBackgroundColor(Color.parseColor("#0099FF"));
        // The bar starts at zero width and fills the track's height (-1 is MATCH_PARENT).
        progressLayout.addView(bar, new FrameLayout.LayoutParams(0, -1));
        // The track has zero width until setBarWidth; it is 4dp high, e.g. 12 px at density 3.
        content.addView(progressLayout, new LinearLayout.LayoutParams(0, (int) (density * 4)));
        queueView = text(context, "");
        queueView.setVisibility(View.GONE);
        timerView = text(context, "");
        timerView.setVisibility(View.GONE);
        retryView = text(context, "重试");
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(v -> client.onRetryGame(false));
        downloadButton = text(context, "下载游戏");
        downloadButton.setVisibility(View.GONE);
        // gameInfo is read at click time, so a replaced gameInfo is used; FLAG_ACTIVITY_NEW_TASK
        // lets a non-activity context start the viewer.
        downloadButton.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(this.gameInfo.getDownloadInfo().getDownloadUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    private boolean drawBar(Message msg) {
        if (msg.what == 255) {
            ViewGroup.LayoutParams params = bar.getLayoutParams();
            // Multiply before dividing to keep integer precision: a barWidth of 300 at progress 45
            // gives 135 px.
            params.width = barWidth * progress / 100;
            bar.setLayoutParams(params);
        }
        return true;
    }

    private boolean tick(Message msg) {
        if (msg.what == 255) {
            queueView.setText(countdownSeconds > 0 ? countdownSeconds + "秒后刷新排队信息" : "正在刷新排队信息");
            // Post-decrement: from 3 the ticks show 3, 2, 1, then the refreshing text, and stop
            // with countdownSeconds at -1.
            if (countdownSeconds-- > 0) {
                countdownHandler.sendEmptyMessageDelayed(255, 1000);
            }
        }
        return true;
    }

    /**
     * Each call appends to content, so the order of creation in the constructor is the order on
     * screen.
     */
    private TextView text(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        content.addView(textView);
        return textView;
    }

    /**
     * Only the track resizes here; the bar takes the new width on the next setProgress.
     */
    public void setBarWidth(int width) {
        barWidth = width;
        ViewGroup.LayoutParams params = progressLayout.getLayoutParams();
        params.width = width;
        progressLayout.setLayoutParams(params);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        handler.sendEmptyMessage(255);
    }

    public float getProgressRatio() {
        // e.g. 45 gives 0.45; the value is not clamped.
        return progress / 100f;
    }

    /**
     * Shown, the view takes the touches meant for the game when blockTouch is set.
     */
    public void showLoading(boolean show, boolean blockTouch) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        // A clickable view consumes taps, so they do not reach the views beneath.
        view.setClickable(blockTouch);
    }

    /**
     * Loading over ends the queue countdown and uncovers the game.
     */
    public void setLoadingState(boolean loading, boolean blockTouch) {
        if (!loading) {
            // Removing the pending tick ends the countdown chain but leaves countdownSeconds as it
            // is.
            countdownHandler.removeMessages(255);
        }
        showLoading(loading, blockTouch);
    }

    public void applyOrientation(boolean landscape) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        // Portrait puts the content at the bottom centre; landscape centres it.
        params.gravity = landscape ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        content.setLayoutParams(params);
    }
}
