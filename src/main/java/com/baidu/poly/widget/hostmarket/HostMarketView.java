/*
 * Shows one pay channel as a row with a title, a subtitle that may be coloured and a switch, and
 * lets the switch drive a price recalculation. setChannel stores the channel and redraws the row.
 * Toggling the switch calls calculatePrice, which writes the switch state into the channel and
 * hands the work to the HostMarketListener. When the result comes back with a non-zero status, it
 * calls revertChecked on the switch and shows an error toast. A listener must be set before the
 * user toggles, or a toggle changes only the switch.
 */
package com.baidu.poly.widget.hostmarket;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.poly.R;
import com.baidu.poly.wallet.calculate.CalculatePriceCallBack;
import com.baidu.poly.widget.ChannelInfo;
import com.baidu.poly.widget.SwitchButton;

/**
 * host channel view
 *
 */
public class HostMarketView extends FrameLayout implements MarketView {
    private TextView titleView;
    private TextView subtitleView;
    private SwitchButton switchButton;
    private ChannelInfo channel;
    /**
     * Set by setChannel when the bound channel is already selected; the switch is then made
     * INVISIBLE, which keeps its layout space.
     */
    private boolean switchHidden = false;
    private HostMarketListener listener;

    public HostMarketView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.hostmarket_item, this, true);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calculatePrice(isChecked);
            }
        });
    }

    /**
     * 切换开关回调
     * @param isChecked 是否开
     */
    private void calculatePrice(final boolean isChecked) {
        if (listener == null) {
            return;
        }
        // The selection is written before the request, so the listener sees the requested state in
        // channel: 1 when the switch is on, 0 when it is off.
        channel.setSelected(switchButton.isChecked() ? 1 : 0);
        listener.onCalculatePrice(isChecked, channel, new CalculatePriceCallBack() {
            @Override
            public void onResult(Data data) {
                // The listener hears every result, including null, before any rollback here; a
                // null result leaves the switch and the channel as they are.
                listener.onPriceResult(data);
                if (data == null) {
                    return;
                }
                // Any non-zero statusCode counts as a failure.
                if (data.statusCode != 0) {
                    switchButton.revertChecked();
                    Toast.makeText(getContext(), getResources().getString(R.string.host_market_calculate_error), Toast.LENGTH_SHORT).show();
                }
                // Resynchronises the channel with the switch after a possible revert, so after a
                // failed recalculation selected still matches what the user sees.
                channel.setSelected(switchButton.isChecked() ? 1 : 0);
            }
        });
    }

    /**
     * 设置支付渠道
     *
     * @param channelInfo 支付渠道
     */
    public void setChannel(ChannelInfo channelInfo) {
        this.channel = channelInfo;
        if (channel != null) {
            switchHidden = channel.getSelected() == 1;
        }
        refreshView();
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    @Override
    public void setListener(HostMarketListener listener) {
        this.listener = listener;
    }

    private void refreshView() {
        if (channel == null) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);
        titleView.setText(channel.getDisplayName());
        subtitleView.setText(channel.getSubtitle());
        // Color.parseColor throws IllegalArgumentException on a string it can't read, so a bad
        // value keeps the current text colour.
        if (!TextUtils.isEmpty(channel.getSubtitleColor())) {
            try {
                int color = Color.parseColor(channel.getSubtitleColor());
                subtitleView.setTextColor(color);
            } catch (Exception e) {
                // 颜色格式非法时保持默认颜色
            }
        }
        if (switchHidden) {
            switchButton.setVisibility(View.INVISIBLE);
        } else {
            switchButton.setVisibility(View.VISIBLE);
            if (channel.getSelected() == 1) {
                switchButton.setChecked(true);
            } else {
                switchButton.setChecked(false);
            }
        }

    }

    /**
     * Implemented by the host: onCalculatePrice does the pricing and must answer through the given
     * callback, and onPriceResult then receives that callback's data.
     */
    public interface HostMarketListener {
        void onCalculatePrice(boolean isChecked, ChannelInfo channel, CalculatePriceCallBack callBack);

        void onPriceResult(CalculatePriceCallBack.Data data);
    }
}
