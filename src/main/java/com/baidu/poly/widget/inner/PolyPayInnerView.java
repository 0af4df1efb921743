/*
 * Renders the inline cashier's list of pay channels and reports the user's choice. startLoad shows
 * a loading state, tags the request parameters with a channel source and a per-view session id,
 * creates the statistics sink and asks NopApi for channels. The weakly referencing ResultCallBack
 * passes the response to parseLoadResult, which splits channels into visible and folded lists,
 * renders rows, tells loadResult and reports exposure. refreshLoad runs the same request through
 * RefreshResultCallBack and keeps the previous choice when it is still offered. Row clicks and the
 * expand arrow send action codes 20 and 30 to actionCallback, and onDestroy sends buffered
 * selection events and flushes statistics.
 */
package com.baidu.poly.widget.inner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.common.encrypt.HashUtil;
import com.baidu.poly.http.Callback;
import com.baidu.poly.http.api.NopApi;
import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsImpl;
import com.baidu.poly.util.InstallUtils;
import com.baidu.poly.util.Logger;
import com.baidu.poly.util.StatKeys;
import com.baidu.poly.util.param.PolyParam;
import com.baidu.poly.widget.ChannelInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内收银台渠道选择样式
 *
 */
public class PolyPayInnerView extends FrameLayout implements IPolyPayInnerView, View.OnClickListener {
    public static final String TAG = "PolyInnerView";
    private LinearLayout channelContent;
    private RelativeLayout topContent;
    private LinearLayout loadingContent;
    private TextView topTitle;
    private TextView topMore;
    /**
     * Channels drawn as rows; folded channels join this list once the expand arrow is tapped.
     */
    private List<ChannelInfo> mainChannels = new ArrayList<>();
    /**
     * Folded channels waiting behind the expand arrow; emptied when they are moved into
     * mainChannels.
     */
    private List<ChannelInfo> moreChannels = new ArrayList<>();
    private PolyPayInnerViewActionCallback actionCallback;
    private PolyPayInnerViewLoadResult loadResult;
    private PolyPayInnerViewRefreshResult refreshResult;
    private String sessionId;
    public static final String INNER_NA = "INNER_NA";
    /**
     * Selection records awaiting onDestroy, capped at the ten most recent; created on the first
     * selection.
     */
    private List<JSONObject> pendingEvents;
    /**
     * Only created in prepareLoad, so until startLoad passes validation every reportEvent call is
     * dropped.
     */
    private StatisticsImpl statistics;
    /**
     * Pay channel of the last clicked row, used by parseRefreshResult to restore the selection.
     */
    private String selectedChannel;
    private String agreementGuide;
    /**
     * Taken from the request parameters when present and replaced by any non-empty value in a load
     * response; copied into getInlinePayParams.
     */
    private String tracePubInfo;

    public PolyPayInnerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.poly_view_pay_inner, this, true);
        channelContent = (LinearLayout) findViewById(R.id.poly_pay_inner_channel_content);
        topContent = (RelativeLayout) findViewById(R.id.poly_pay_inner_top_content);
        loadingContent = (LinearLayout) findViewById(R.id.poly_pay_inner_loading_content);
        topTitle = (TextView) findViewById(R.id.poly_pay_inner_top_title);
        topMore = (TextView) findViewById(R.id.poly_pay_inner_top_more);

    }

    @Override
    public void startLoad(PolyParam polyParam, PolyPayInnerViewLoadResult result) {
        this.loadResult = result;
        // Loading is shown before validation, so an invalid call still ends in failLoad, which
        // hides the whole view.
        showLoading();
        if (!prepareLoad(polyParam)) {
            return;
        }
        // Success and error both come back through ResultCallBack, which holds this view only
        // weakly.
        NopApi.getInstance().requestChannels(polyParam.getUserParams(), true, new ResultCallBack(this));
    }

    private void showLoading() {
        if (topContent != null) {
            topContent.setVisibility(View.VISIBLE);
        }
        if (topMore != null) {
            topMore.setVisibility(View.GONE);
        }
        if (channelContent != null) {
            channelContent.setVisibility(View.GONE);
        }
        if (loadingContent != null) {
            loadingContent.setVisibility(View.VISIBLE);
        }
    }

    private boolean prepareLoad(PolyParam polyParam) {
        // Missing parameters fail with subcode 20001 and an empty extras object.
        if (polyParam == null || polyParam.getUserParams() == null) {
            failLoad(20001, "polyParam or userParam is null", new JSONObject());
            return false;
        }
        fillUserParams(polyParam);
        // The statistics object is built with the user bundle after fillUserParams has tagged it,
        // and each startLoad replaces any earlier one.
        statistics = new StatisticsImpl("TYPE_NA_INNER", polyParam.getUserParams());
        // Installed-app data is the first event queued on the new statistics object.
        reportEvent(InstallUtils.getInstalledAppsStatisticsData());
        return true;
    }

    /**
     * Same check as prepareLoad, but it reports through failRefresh and creates no statistics
     * object.
     */
    private boolean checkParam(PolyParam polyParam) {
        if (polyParam == null || polyParam.getUserParams() == null) {
            failRefresh(20001, "polyParam or userParam is null", new JSONObject());
            return false;
        }
        return true;
    }

    private void fillUserParams(PolyParam polyParam) {
        if (polyParam == null || polyParam.getUserParams() == null) {
            return;
        }
        // Writes into the caller's bundle, so the request carries the INNER_NA source and the same
        // session id that getInlinePayParams returns.
        polyParam.getUserParams().putString("channelSource", INNER_NA);
        polyParam.getUserParams().putString("sessionId", getSessionId());
        // tracePubInfo is only overwritten when the key exists; an absent key keeps any earlier
        // value.
        if (polyParam.getUserParams().containsKey("tracePubInfo")) {
            tracePubInfo = polyParam.getUserParams().getString("tracePubInfo", "");
        }
    }

    @Override
    public void refreshLoad(PolyParam polyParam, PolyPayInnerViewRefreshResult result) {
        // Unlike startLoad, no loading state is shown, so the current rows stay visible while the
        // request runs.
        this.refreshResult = result;
        if (!checkParam(polyParam)) {
            return;
        }
        fillUserParams(polyParam);
        NopApi.getInstance().requestChannels(polyParam.getUserParams(), true, new RefreshResultCallBack(this));
    }

    @Override
    public void registerActionListener(PolyPayInnerViewActionCallback callback) {
        actionCallback = callback;
    }

    @Override
    public void onDestroy() {
        // Pending selections are queued before the flush so they are sent with it.
        reportPendingEvents();
        if (statistics != null) {
            statistics.flush();
        }
    }

    /**
     * flushlog事件上报
     */
    private void reportPendingEvents() {
        JSONArray array = new JSONArray();
        // Nothing is sent when no row was ever clicked; otherwise all buffered records go out as
        // one event 18 under cg.
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for (JSONObject event : pendingEvents) {
                array.put(event);
            }
            StatisticsEvent statisticsEvent = new StatisticsEvent("18");
            statisticsEvent.put("cg", array);
            reportEvent(statisticsEvent);
        }
    }

    @Override
    public Bundle getInlinePayParams() {
        Bundle bundle = new Bundle();
        bundle.putString("panelType", "NONE");
        bundle.putString("chosenChannel", getChosenChannel());
        bundle.putString("channelSource", INNER_NA);
        bundle.putString("sessionId", getSessionId());
        if (!TextUtils.isEmpty(agreementGuide)) {
            bundle.putString("agreementGuideInfo", agreementGuide);
        }
        if (!TextUtils.isEmpty(tracePubInfo)) {
            bundle.putString("tracePubInfo", tracePubInfo);
        }
        return bundle;
    }

    private String getChosenChannel() {
        // Returns the first visible channel whose selected flag is 1, or an empty string when
        // there is none; expanded channels count because onClick moves them into mainChannels.
        if (mainChannels != null) {
            for (ChannelInfo info : mainChannels) {
                if (info.getSelected() == 1) {
                    return info.getPayChannel();
                }
            }
        }
        return "";
    }

    /**
     * 上报渠道曝光
     */
    private void reportChannelExposure() {
        if (mainChannels == null) {
            return;
        }
        // Exposure covers both visible and folded channels; each entry records c as the pay
        // channel, pt as the subtitle and f as 1 when folded.
        List<ChannelInfo> allChannels = new ArrayList<>();
        allChannels.addAll(mainChannels);
        allChannels.addAll(moreChannels);
        JSONArray array = new JSONArray();
        String chosenChannelCode = "";
        String chosenChannelName = "";
        String chosenChannelIconUrl = "";
        for (ChannelInfo channel : allChannels) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("c", channel.getPayChannel());
                obj.put("pt", channel.getSubtitle());
                obj.put("f", channel.isFolded() ? "1" : "0");
                array.put(obj);
            } catch (JSONException e) {
                // A failed put aborts the whole exposure report by rethrowing it as a
                // RuntimeException.
                throw new RuntimeException(e);
            }
            // The chosen channel is decided by isChosen, not by the selected flag; when several
            // are chosen, the last one in the list wins.
            if (channel.isChosen()) {
                chosenChannelCode = channel.getPayChannel();
                chosenChannelName = channel.getDisplayName();
                chosenChannelIconUrl = channel.getIcon();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payChannel", chosenChannelCode);
            jsonObject.put("payChannelName", chosenChannelName);
            jsonObject.put("payChannelIcon", chosenChannelIconUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Action 10 hands the chosen channel to the host before event 17 lists every channel, with
        // the chosen code under d.
        onActionCallback(10, jsonObject);
        StatisticsEvent statisticsEvent = new StatisticsEvent("17");
        statisticsEvent.put("channelInfo", array);
        statisticsEvent.put("d", chosenChannelCode);
        reportEvent(statisticsEvent);
        // Called after renderChannels, so the arrow's visibility reflects the current lists; event
        // 107 expose is sent only while folded channels exist.
        if (topMore != null && topMore.getVisibility() == View.VISIBLE) {
            StatisticsEvent arrowEvent = new StatisticsEvent("107");
            arrowEvent.put("type", "expose").put(StatKeys.SOURCE, "innerna");
            reportEvent(arrowEvent);
        }
    }

    public String getSessionId() {
        // Generated once per view by hashing a random UUID plus the current time; later loads and
        // pay params reuse it.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = HashUtil.hash(UUID.randomUUID().toString() + System.currentTimeMillis());
        }
        return sessionId;
    }

    public PolyPayInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PolyPayInnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void renderChannels() {
        channelContent.setVisibility(View.VISIBLE);
        // Rows are rebuilt from scratch on each call, so the selected flags in mainChannels are
        // the only source of row state.
        channelContent.removeAllViews();
        for (final ChannelInfo channel : mainChannels) {
            ChannelItemView itemView = new ChannelItemView(getContext());
            itemView.bind(channel, new ChannelItemView.OnItemClickListener() {
                @Override
                public void onItemClick(ChannelItemView itemView) {
                    // The clicked channel is matched by identity: it gets selected 1 and every
                    // other visible channel gets 0, then the rows are redrawn before the host is
                    // told.
                    for (ChannelInfo ch : mainChannels) {
                        ch.setSelected(channel == ch ? 1 : 0);
                    }
                    renderChannels();
                    selectChannel(channel.getPayChannel(), channel.getDisplayName(), channel.getIcon());
                }
            }, null);
            channelContent.addView(itemView);
        }
        // The arrow is visible and clickable only while folded channels remain.
        if (moreChannels != null && moreChannels.size() > 0) {
            topMore.setVisibility(View.VISIBLE);
            topMore.setOnClickListener(this);
        } else {
            topMore.setVisibility(View.GONE);
            topMore.setOnClickListener(null);
        }
    }

    private void selectChannel(String channelId, String name, String icon) {
        // Stored for refreshLoad; action 20 tells the host the new choice, and a record is
        // buffered for onDestroy.
        selectedChannel = channelId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payChannel", channelId);
            jsonObject.put("payChannelName", name);
            jsonObject.put("payChannelIcon", icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onActionCallback(20, jsonObject);
        recordPendingEvent(channelId);
    }

    private void recordPendingEvent(String chosenChannel) {
        if (pendingEvents == null) {
            pendingEvents = new ArrayList<>();
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("s", chosenChannel);
            obj.put("tn", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps at most ten records by dropping the oldest; for example, the eleventh click
        // removes the first record.
        if (pendingEvents.size() >= 10) {
            pendingEvents.remove(0);
        }
        pendingEvents.add(obj);
    }

    private void failLoad(int subCode, String desc, JSONObject extraParam) {
        Logger.d(TAG, "ResultCallBack#onFailResult:subCode" + subCode + ",desc:" + desc + ",extraParam:" + extraParam);
        // Outcome 2 marks failure; a null or empty desc becomes an empty string, and null extras
        // become an empty object.
        if (loadResult != null) {
            loadResult.onResult(2,
                    subCode, TextUtils.isEmpty(desc) ? "" : desc,
                    extraParam == null ? new JSONObject() : extraParam);
        }
        // A failure hides the whole view, not just the loading area.
        hide();
    }

    private void failRefresh(int subCode, String desc, JSONObject extraParam) {
        Logger.d(TAG, "RefreshResultCallBack#onRefreshFailResult:subCode" + subCode + ",desc:" + desc + ",extraParam:" + extraParam);
        // Same contract as failLoad, but reported to refreshResult.
        if (refreshResult != null) {
            refreshResult.onResult(2,
                    subCode, TextUtils.isEmpty(desc) ? "" : desc,
                    extraParam == null ? new JSONObject() : extraParam);
        }
        hide();
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the expand arrow is handled; event 107 click is sent before the expansion.
        if (R.id.poly_pay_inner_top_more == viewId) {
            StatisticsEvent arrowEvent = new StatisticsEvent("107");
            arrowEvent.put("type", "click").put(StatKeys.SOURCE, "innerna");
            reportEvent(arrowEvent);
            // Folded rows are appended under the existing rows without a full redraw, then moved
            // into mainChannels, so later selections, redraws and getChosenChannel include them.
            if (moreChannels != null && moreChannels.size() > 0) {
                onActionCallback(30, null);
                for (final ChannelInfo channel : moreChannels) {
                    ChannelItemView itemView = new ChannelItemView(getContext());
                    itemView.bind(channel, new ChannelItemView.OnItemClickListener() {
                        @Override
                        public void onItemClick(ChannelItemView itemView) {
                            // Selection walks only mainChannels, which already contains this
                            // channel by the time it can be clicked.
                            for (ChannelInfo ch : mainChannels) {
                                ch.setSelected(channel == ch ? 1 : 0);
                            }
                            renderChannels();
                            selectChannel(channel.getPayChannel(), channel.getDisplayName(), channel.getIcon());
                        }
                    }, null);
                    channelContent.addView(itemView);
                    if (mainChannels != null) {
                        mainChannels.add(channel);
                    }
                }
                moreChannels.clear();
            }
            // The arrow is hidden even when there was nothing to expand.
            v.setVisibility(View.GONE);
        }
    }

    private void onActionCallback(int subCode, JSONObject extraParam) {
        Logger.d(TAG, "ResultCallBack#onActionCallback:code" + subCode + ",extraParam:" + extraParam);
        if (actionCallback != null) {
            // Null extras are replaced by an empty object, so the host never receives null.
            actionCallback.onResult(subCode, extraParam == null ? new JSONObject() : extraParam);
        }
    }

    /**
     * 启动拉起收银台结果回调
     */
    public static class ResultCallBack extends Callback {
        /**
         * The weak reference keeps a pending request from holding the view; once the view has been
         * collected, the response is dropped.
         */
        private WeakReference<PolyPayInnerView> viewRef;

        public ResultCallBack(PolyPayInnerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSuccess(Object o) {
            // The response is expected to be a JSONObject; any other type fails the cast.
            onSuccess((JSONObject) o);
        }

        public void onSuccess(JSONObject jsonObject) {
            Logger.d(TAG, "ResultCallBack#onSuccess:" + jsonObject.toString());
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().parseLoadResult(jsonObject);
            }
        }

        @Override
        public void onError(Throwable e, int subCode, String msg) {
            Logger.d(TAG, "ResultCallBack#onError:e" + String.valueOf(e) + ",msg:" + msg);
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().reportLoadError(e, subCode, msg);
            }
        }
    }

    /**
     * 重新请求收银台结果回调
     */
    public static class RefreshResultCallBack extends Callback {
        private WeakReference<PolyPayInnerView> viewRef;

        public RefreshResultCallBack(PolyPayInnerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSuccess(Object o) {
            onSuccess((JSONObject) o);
        }

        public void onSuccess(JSONObject jsonObject) {
            Logger.d(TAG, "RefreshResultCallBack#onSuccess:" + jsonObject.toString());
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().parseRefreshResult(jsonObject);
            }
        }

        @Override
        public void onError(Throwable e, int subCode, String msg) {
            Logger.d(TAG, "RefreshResultCallBack#onError:e" + String.valueOf(e) + ",msg:" + msg);
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().reportRefreshError(e, subCode, msg);
            }
        }
    }

    private void reportLoadError(Throwable e, int subcode, String message) {
        // Packs the network message, the error number and the exception message (or a fixed text
        // when e is null) as extras for subcode 20003; an empty message becomes net error.
        JSONObject arg = new JSONObject();
        try {
            arg.put("msg", message);
            arg.put("errNo", subcode);
            arg.put("exception", e == null ? "throwable = null" : e.getMessage());
        } catch (JSONException je) {
            je.printStackTrace();
        }
        failLoad(20003, TextUtils.isEmpty(message) ? "net error" : message, arg);
    }

    private void reportRefreshError(Throwable e, int subcode, String message) {
        JSONObject arg = new JSONObject();
        try {
            arg.put("msg", message);
            arg.put("errNo", subcode);
            arg.put("exception", e == null ? "throwable = null" : e.getMessage());
        } catch (JSONException je) {
            je.printStackTrace();
        }
        failRefresh(20003, TextUtils.isEmpty(message) ? "net error" : message, arg);
    }

    private void notifyLoadFailed() {
        // Reports outcome 1 with subcode 10001 and empty extras; it is called only after channels
        // have been parsed and rendered, while failures use outcome 2.
        Logger.d(TAG, "ResultCallBack#onFailResult:onSuccessResult");
        if (loadResult != null) {
            loadResult.onResult(1, 10001, "", new JSONObject());
        }
    }

    private void notifyRefreshFailed() {
        // Refresh counterpart of notifyLoadFailed, sent once the refreshed rows are drawn.
        Logger.d(TAG, "RefreshResultCallBack#onFailResult:onSuccessResult");
        if (refreshResult != null) {
            refreshResult.onResult(1, 10001, "", new JSONObject());
        }
    }

    private void parseLoadResult(JSONObject jsonObject) {
        JSONArray channels = jsonObject.optJSONArray("payChannels");
        JSONObject channelBanner = jsonObject.optJSONObject("channelBanner");
        // The agreement guide is replaced on every response and becomes empty when the key is
        // missing.
        agreementGuide = jsonObject.optString("agreementGuideInfo", "");
        String experimentInfos = jsonObject.optString("experimentInfos", "");
        // Experiment info, when present, is reported as event 222 before the channel check, so it
        // is sent even for an empty list.
        if (!TextUtils.isEmpty(experimentInfos)) {
            reportEvent(new StatisticsEvent("222").put("experimentInfos", experimentInfos));
        }
        String tracePubInfo1 = jsonObject.optString("tracePubInfo", "");
        if (!TextUtils.isEmpty(tracePubInfo1)) {
            tracePubInfo = tracePubInfo1;
        }
        // An empty or missing channel list fails with subcode 20002; the loading state is then
        // hidden along with the whole view.
        if (channels == null || channels.length() == 0) {
            // 渠道列表为空
            failLoad(20002, "response channels length is 0", new JSONObject());
            return;
        }
        hideLoading();
        // With a banner, the header is shown only when a title is present and otherwise keeps its
        // current visibility; with no banner it is hidden.
        if (channelBanner != null) {
            String title = channelBanner.optString("title", "");
            String dropDownText = channelBanner.optString("dropDownText", "");
            if (!TextUtils.isEmpty(title)) {
                topContent.setVisibility(View.VISIBLE);
                topTitle.setText(title);
            }
            if (!TextUtils.isEmpty(dropDownText)) {
                topMore.setText(dropDownText);
            }
        } else {
            topContent.setVisibility(View.GONE);
        }
        // Each response replaces both lists; isFolded decides which list a channel joins, and the
        // server's order is kept.
        mainChannels.clear();
        moreChannels.clear();
        for (int i = 0; i < channels.length(); i++) {
            ChannelInfo channelInfo = new ChannelInfo(channels.optJSONObject(i));
            if (channelInfo.isFolded()) {
                moreChannels.add(channelInfo);
            } else {
                mainChannels.add(channelInfo);
            }
        }
        // Rendering comes first so the arrow visibility that reportChannelExposure checks is up to
        // date.
        renderChannels();
        notifyLoadFailed();
        reportChannelExposure();
    }

    /**
     * Follows parseLoadResult, but leaves tracePubInfo and the loading area alone and sends no
     * exposure report.
     */
    private void parseRefreshResult(JSONObject jsonObject) {
        JSONArray channels = jsonObject.optJSONArray("payChannels");
        JSONObject channelBanner = jsonObject.optJSONObject("channelBanner");
        agreementGuide = jsonObject.optString("agreementGuideInfo", "");
        String experimentInfos = jsonObject.optString("experimentInfos", "");
        if (!TextUtils.isEmpty(experimentInfos)) {
            reportEvent(new StatisticsEvent("222").put("experimentInfos", experimentInfos));
        }
        if (channels == null || channels.length() == 0) {
            // 渠道列表为空
            failRefresh(20002, "response channels length is 0", new JSONObject());
            return;
        }
        if (channelBanner != null) {
            String title = channelBanner.optString("title", "");
            String dropDownText = channelBanner.optString("dropDownText", "");
            if (!TextUtils.isEmpty(title)) {
                topContent.setVisibility(View.VISIBLE);
                topTitle.setText(title);
            }
            if (!TextUtils.isEmpty(dropDownText)) {
                topMore.setText(dropDownText);
            }
        } else {
            topContent.setVisibility(View.GONE);
        }
        mainChannels.clear();
        moreChannels.clear();
        for (int i = 0; i < channels.length(); i++) {
            ChannelInfo channelInfo = new ChannelInfo(channels.optJSONObject(i));
            if (channelInfo.isFolded()) {
                moreChannels.add(channelInfo);
            } else {
                mainChannels.add(channelInfo);
            }
        }
        // When the last clicked channel is still visible, it overrides the server's flags: with
        // selectedChannel X and a main list of X and Y, X gets 1, Y gets 0 and every folded
        // channel gets 0. Otherwise the server's flags stand.
        if (containsChannel(selectedChannel, mainChannels)) {
            updateSelection(selectedChannel, mainChannels, moreChannels);
        }
        renderChannels();
        notifyRefreshFailed();
    }

    private void updateSelection(String chosenChannel, List<ChannelInfo> mainChannels, List<ChannelInfo> moreChannels) {
        if (mainChannels != null && mainChannels.size() > 0) {
            for (ChannelInfo channelInfo : mainChannels) {
                if (channelInfo.getPayChannel().equals(chosenChannel)) {
                    channelInfo.setSelected(1);
                } else {
                    channelInfo.setSelected(0);
                }
            }
        }
        // Folded channels are always cleared, so only a visible row can end up chosen.
        if (moreChannels != null && moreChannels.size() > 0) {
            for (ChannelInfo channelInfo : moreChannels) {
                channelInfo.setSelected(0);
            }
        }
    }

    private boolean containsChannel(String chosenChannel, List<ChannelInfo> mainChannels) {
        // An empty choice or an empty list counts as not contained.
        if (TextUtils.isEmpty(chosenChannel) || mainChannels == null || mainChannels.size() == 0) {
            return false;
        }
        for (ChannelInfo info : mainChannels) {
            if (chosenChannel.equals(info.getPayChannel())) {
                return true;
            }
        }
        return false;
    }

    private void reportEvent(StatisticsEvent statisticsEvent) {
        // Events are dropped until startLoad has created the statistics object.
        if (statistics != null) {
            statistics.addEvent(statisticsEvent);
        }
    }

    private void hideLoading() {
        if (loadingContent != null) {
            loadingContent.setVisibility(View.GONE);
        }
    }
}
