package torlaza.page.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import minigame.runtime.core.feature.plugin.PluginClient;
import torlaza.page.ConfigProvider;
import torlaza.page.QualityConfig;

/**
 * The setting panel opened from the menu: stream stats, the qualities to choose from and exit.
 */
public class SettingControlView extends LinearLayout {
    public final TextView latencyText;
    public final TextView latencyWarning;
    public final TextView trafficLabel;
    public final TextView bitrateText;
    public final TextView trafficView;
    public final TextView fpsText;
    public QualityConfig currentQuality;
    private final LinearLayout qualityList;
    private final List<QualityConfig> qualities = new ArrayList<>();
    private final ConfigProvider provider;
    /**
     * While false, the panel stays closed and quality taps are ignored.
     */
    private boolean interactive = true;

    public SettingControlView(Context context, ConfigProvider provider, PluginClient client) {
        super(context);
        this.provider = provider;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#CC000000"));
        setVisibility(GONE);
        latencyText = text("");
        latencyWarning = text("网络延迟较高");
        latencyWarning.setVisibility(GONE);
        trafficLabel = text("当前宽带");
        bitrateText = text("");
        trafficView = text("移动网络下游戏将消耗流量");
        trafficView.setVisibility(GONE);
        fpsText = text("");
        qualityList = new LinearLayout(context);
        addView(qualityList);
        text("退出游戏").setOnClickListener(v -> client.onExitGame());
    }

    private TextView text(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        return textView;
    }

    /**
     * Takes kbps: below 1000 as Kbps, else as Mbps with one decimal.
     */
    public static String formatBitrate(long bitrate) {
        // e.g. 999 gives "999Kbps" and 1500 gives "1.5Mbps"; Locale.US keeps the decimal point a
        // dot.
        return bitrate < 1000 ? bitrate + "Kbps" : String.format(Locale.US, "%.1fMbps", bitrate / 1000f);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        // Opens only when interactive and closed; otherwise any call closes the panel.
        setVisibility(interactive && !isShowing() ? VISIBLE : GONE);
    }

    /**
     * A panel that is not interactive closes and no longer opens or takes a choice.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (!interactive) {
            setVisibility(GONE);
        }
    }

    public void setQualities(List<QualityConfig> list) {
        // qualities must match qualityList's children index for index, because markCurrent pairs
        // them by position.
        qualities.clear();
        qualities.addAll(list);
        qualityList.removeAllViews();
        for (QualityConfig quality : list) {
            TextView item = new TextView(getContext());
            item.setText(quality.getResolution());
            item.setPadding(16, 8, 16, 8);
            item.setOnClickListener(v -> {
                if (interactive) {
                    // The provider's answer, not the tapped quality, becomes current.
                    setQuality(provider.applyQuality(quality));
                }
            });
            qualityList.addView(item);
        }
        markCurrent();
    }

    public QualityConfig getQuality() {
        return currentQuality;
    }

    /**
     * The offered quality with the same id becomes current, else the given one.
     */
    public void setQuality(QualityConfig quality) {
        currentQuality = quality;
        for (QualityConfig offered : qualities) {
            // Matching by id swaps an equal but distinct object for the offered instance, which
            // markCurrent compares by reference; if ids repeat, the last match wins.
            if (offered.getId() == quality.getId()) {
                currentQuality = offered;
            }
        }
        markCurrent();
    }

    private void markCurrent() {
        for (int i = 0; i < qualityList.getChildCount(); i++) {
            View item = qualityList.getChildAt(i);
            // Reference comparison: only an instance held in qualities is marked.
            item.setSelected(qualities.get(i) == currentQuality);
            ((TextView) item).setTextColor(item.isSelected() ? Color.parseColor("#0099FF") : Color.WHITE);
        }
    }
}
