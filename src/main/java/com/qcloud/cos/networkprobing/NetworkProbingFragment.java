/*
 * Runs a fixed set of network checks against one domain (device network info, DNS, ping,
 * traceroute and HTTPS), shows each step's progress and verdict, and lets the user export the raw
 * results as a text file to share. startDiagnosis resets views and state through resetUi, then
 * queues runDiagnosis on a single-thread executor. The library's listener callbacks post to the UI
 * thread, where they are dropped unless they belong to the current run, and are routed to one
 * handler per check type. Each handler stores the raw result or exception plus a pass flag, which
 * onFinish combines into the overall banner. Sharing queues writeLogFile on the same executor; it
 * serializes the stored fields and hands a URI back to sendLogFile on the UI thread.
 */
package com.qcloud.cos.networkprobing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import net.belderix.DiagListener;
import net.belderix.DiagParams;
import net.belderix.DiagResult;
import net.belderix.DiagType;
import net.belderix.NetDiagnose;
import net.belderix.dns.DnsResult;
import net.belderix.http.HttpResult;
import net.belderix.netinfo.NetInfoResult;
import net.belderix.ping.PingResult;
import net.belderix.traceroute.TracerouteHop;
import net.belderix.traceroute.TracerouteResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Create it through newInstance so the domain argument is present; onCreateView reads that
 * argument, binds the views and starts the first run immediately.
 */
public class NetworkProbingFragment extends Fragment {

    /**
     * Log tag used only for the domain message in onCreateView; the finish callback logs under its
     * own tag.
     */
    private static final String TAG = "NetworkProbingFragment";

    /**
     * Argument key shared by newInstance, which stores the domain only when it is non-empty, and
     * onCreateView, which reads it back.
     */
    private static final String DOMAIN_KEY = "domain";

    /**
     * Target host passed to DiagParams and also looked up in the DNS result's local hosts list;
     * when null or empty, no diagnosis is started.
     */
    private String domain;

    // 网络诊断结果
    private HttpResult httpResult;
    /**
     * Raw results are written by the handlers on the UI thread, cleared by resetUi and read by
     * writeLogFile on the executor thread; each stays null if its step failed, was skipped or has
     * not reported yet.
     */
    private DnsResult dnsResult;
    private PingResult pingResult;
    private TracerouteResult tracerouteResult;
    private NetInfoResult netInfoResult;

    /**
     * Errors from failed steps, kept next to the results so the shared log can record each
     * message, stack trace and cause; netInfoException also feeds isNetworkAvailable.
     */
    private Exception netInfoException;
    private Exception dnsException;
    private Exception pingException;
    private Exception tracerouteException;
    private Exception httpException;

    // 当前诊断结果
    private boolean dnsOk = false;
    /**
     * The four pass flags start false, so a step that never reports, or whose result is skipped
     * because the network is unavailable, counts as a failure in onFinish.
     */
    private boolean pingOk = false;
    private boolean tracerouteOk = false;
    private boolean httpOk = false;
    /**
     * Set only by onFinish of the current run and cleared by resetUi; onShareClick refuses to
     * export until it is true.
     */
    private boolean diagnosisFinished = false;
    /**
     * stopped and currentRun form the cancellation check: each run captures currentRun, and
     * resetUi increments it, so callbacks from an older or cancelled run compare unequal and
     * return without touching the views.
     */
    private boolean stopped = false;
    private int currentRun = 0;


    /**
     * View references are bound in onCreateView; they stay null when the domain argument is empty,
     * because that method returns before binding.
     */
    private LinearLayout statusLayout;
    // 顶部状态
    private TextView statusTitle;
    private TextView statusSummary;
    // 检测
    private TextView netInfoTitle;
    private TextView netInfoStatus;
    private TextView netInfoDetail;
    /**
     * Each settings button is hidden by resetUi and is only shown, with a click listener attached,
     * by the handler that reports a problem for that row.
     */
    private Button networkSettingsButton;

    private TextView proxyStatus;
    private TextView proxyDetail;
    private Button proxySettingsButton;

    private TextView dnsStatus;
    private ProgressBar dnsProgress;
    private TextView dnsDetail;
    private Button dnsSettingsButton;

    private TextView pingStatus;
    private ProgressBar pingProgress;
    private TextView pingDetail;
    private Button pingSettingsButton;

    private TextView tracerouteStatus;
    private ProgressBar tracerouteProgress;
    private TextView tracerouteDetail;

    private TextView httpStatus;
    private ProgressBar httpProgress;
    private TextView httpDetail;

    /**
     * shareProgress is made visible by shareLog and hidden again by sendLogFile once a URI for the
     * written file is ready.
     */
    private ProgressBar shareProgress;
    private Button restartButton;
    private Button shareLogButton;
    /**
     * The start/stop button's text doubles as its state: onStartStopClick compares it with the
     * start label that resetUi sets when stopped.
     */
    private Button startStopButton;

    /**
     * One worker thread and a queue bounded only by Integer.MAX_VALUE, so diagnosis runs and log
     * writes execute one at a time in submission order, and a log write queued behind a diagnosis
     * task waits for it to return. The 5 second keep-alive affects the core thread only after
     * onCreateView enables core-thread timeout.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 5L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(Integer.MAX_VALUE)
    );

    /**
     * Cancels only from the UI's point of view: resetUi(true) bumps currentRun, so a queued or
     * running task continues, but every later callback it delivers is ignored.
     */
    private void stopDiagnosis() {
        resetUi(true);
    }

    /**
     * Button target for the no-connection case; any exception from startActivity, such as no
     * activity resolving the intent, becomes a long toast instead of a crash.
     */
    private void enableNetwork(View view) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "无法跳转到网络设置界面，请手动开启网络", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Proxy/VPN row button; opens the Wi-Fi settings screen with the same toast fallback.
     */
    private void openProxySettings(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "无法跳转到设置界面", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * resetUi must run before run is captured: it increments currentRun, so capturing afterwards
     * makes this run's callbacks match while all earlier runs no longer do.
     */
    private void startDiagnosis() {
        resetUi(false);
        // All five check types are requested; the handlers for DNS, ping, traceroute and HTTP
        // consult isNetworkAvailable, which depends on the NET_INFO outcome stored earlier in the
        // run.
        List<DiagType> diags = new ArrayList<>();
        diags.add(DiagType.NET_INFO);
        diags.add(DiagType.DNS);
        diags.add(DiagType.PING);
        diags.add(DiagType.TRACEROUTE);
        diags.add(DiagType.HTTP);
        final int run = currentRun;
        // The diagnosis is queued rather than run here, so the UI thread returns at once; the
        // captured run number travels with the task into every listener callback.
        executor.execute(() -> runDiagnosis(diags, run));
    }

    /**
     * Runs on the executor thread. Every listener callback follows one pattern: check the activity
     * from the worker thread, post to the UI thread, then re-check stopped, the run number and the
     * activity there, because the user can cancel or the fragment can detach between posting and
     * running.
     */
    private void runDiagnosis(List<DiagType> diags, final int run) {
        // 做网络诊断
        NetDiagnose.diagnose(getContext(), new DiagParams(domain), diags, new DiagListener() {
            @Override
            public void onStart(final DiagType type) {
                // getActivity() is checked before runOnUiThread because it returns null once the
                // fragment is detached, leaving nothing to post to.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                // UI 操作都需要在主线程中进行
                getActivity().runOnUiThread(() -> {
                    // Start notifications from cancelled or superseded runs are dropped, and so
                    // are those arriving while the network is known to be unavailable, so no
                    // spinner appears for a step whose result will be skipped.
                    if (stopped || run != currentRun) return;
                    if (!isNetworkAvailable()) return;
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                    // NET_INFO falls to default because its row has no progress bar; for the other
                    // steps the spinner is shown and the status icon cleared until the handler
                    // sets a pass or fail icon.
                    switch (type) {
                        case DNS:
                            dnsProgress.setVisibility(View.VISIBLE);
                            dnsStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        case PING:
                            pingProgress.setVisibility(View.VISIBLE);
                            pingStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        case TRACEROUTE:
                            tracerouteProgress.setVisibility(View.VISIBLE);
                            tracerouteStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        case HTTP:
                            httpProgress.setVisibility(View.VISIBLE);
                            httpStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                });
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(final DiagResult result) {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                // UI 操作都需要在主线程中进行
                getActivity().runOnUiThread(() -> {
                    if (stopped || run != currentRun) return;
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                    // NET_INFO is always handled because it decides isNetworkAvailable; the other
                    // four are skipped while the network is unavailable, which leaves their rows
                    // pending and their pass flags false.
                    switch (result.getType()) {
                        case NET_INFO:
                            handleNetInfoResult(result);
                            break;
                        case DNS:
                            if (isNetworkAvailable()) {
                                handleDnsResult(result);
                            }
                            break;
                        case PING:
                            if (isNetworkAvailable()) {
                                handlePingResult(result);
                            }
                            break;
                        case TRACEROUTE:
                            if (isNetworkAvailable()) {
                                handleTracerouteResult(result);
                            }
                            break;
                        case HTTP:
                            if (isNetworkAvailable()) {
                                handleHttpResult(result);
                            }
                            break;
                        default:
                            break;
                    }
                });
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onFail(final DiagResult result) {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                // UI 操作都需要在主线程中进行
                getActivity().runOnUiThread(() -> {
                    if (stopped || run != currentRun) return;
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                    // Failures take the same routing as successes; each handler branches on
                    // result.isSuccess() itself and stores the error in its exception field.
                    switch (result.getType()) {
                        case NET_INFO:
                            handleNetInfoResult(result);
                            break;
                        case DNS:
                            if (isNetworkAvailable()) {
                                handleDnsResult(result);
                            }
                            break;
                        case PING:
                            if (isNetworkAvailable()) {
                                handlePingResult(result);
                            }
                            break;
                        case TRACEROUTE:
                            if (isNetworkAvailable()) {
                                handleTracerouteResult(result);
                            }
                            break;
                        case HTTP:
                            if (isNetworkAvailable()) {
                                handleHttpResult(result);
                            }
                            break;
                        default:
                            break;
                    }
                });
            }

            @Override
            public void onFinish(List<DiagResult> results) {
                // 运行到这里说明全部诊断都结束了
                Log.d("sonar", "Finish");
                // Same guards as the other callbacks, so only the run that is still current can
                // mark itself finished.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                // UI 操作都需要在主线程中进行
                getActivity().runOnUiThread(() -> {
                    if (stopped || run != currentRun) return;
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                    // Marking the run finished unlocks sharing, and the start/stop button is
                    // replaced by the restart and share buttons.
                    diagnosisFinished = true;
                    // 修改顶部状态
                    restartButton.setVisibility(View.VISIBLE);
                    shareLogButton.setVisibility(View.VISIBLE);
                    startStopButton.setVisibility(View.GONE);

                    // All four network steps must pass: for example, DNS, ping and HTTP passing
                    // while traceroute's last hop is unreached still shows the failure banner. The
                    // NET_INFO row counts only through isNetworkAvailable, so a weak-signal or
                    // proxy warning alone does not fail the run.
                    if (isNetworkAvailable() && dnsOk && pingOk && tracerouteOk && httpOk) {
                        statusLayout.setBackgroundResource(R.color.successBackground);
                        statusTitle.setText(R.string.successTitle);
                        statusSummary.setText(R.string.successSummary);
                    } else {
                        statusLayout.setBackgroundResource(R.color.errorTextColor);
                        statusTitle.setText(R.string.failureTitle);
                        statusSummary.setText(R.string.failureSummary);
                    }
                });
            }
        });
    }

    /**
     * Fills both the device-info row and the proxy/VPN row from one NET_INFO result.
     */
    private void handleNetInfoResult(DiagResult result) {
        if (result.isSuccess()) {
            netInfoResult = (NetInfoResult) result.getData();
            // The row title is replaced by the app and system versions, with the API level in
            // parentheses.
            String detail = "App版本: " + netInfoResult.getAppVersion() + "\n"
                    + "系统版本: " + netInfoResult.getSystemVersion() + " (" + netInfoResult.getApiLevel() + ")";
            netInfoTitle.setText(detail);

            // Three outcomes: no connection, which fails the row and offers a button to wireless
            // settings; Wi-Fi; or any other network type, shown as mobile data.
            if (!netInfoResult.isConnected()) {
                // 没有连接网络
                netInfoStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
                netInfoStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
                netInfoDetail.setText("当前设备未连接到可用网络，请检查设备的网络连接情况");
                networkSettingsButton.setText("去联网");
                networkSettingsButton.setVisibility(View.VISIBLE);
                networkSettingsButton.setOnClickListener(this::enableNetwork);
            } else if ("WIFI".equals(netInfoResult.getNetworkType())) {
                // 连接的是wifi
                String wifiDetail = "WIFI信号: " + netInfoResult.getWifiSignal();
                netInfoDetail.setText(wifiDetail);
                // The signal level must be above 1 to pass; at 1 or below, the weak-signal note is
                // appended and the row shows a fail icon, though onFinish does not read this row's
                // state.
                if (netInfoResult.getWifiSignalLevel() > 1) {
                    netInfoStatus.setTextColor(getResources().getColor(R.color.okTextColor));
                    netInfoStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.success_icon, 0);
                } else {
                    netInfoDetail.setText(netInfoDetail.getText() + "\n您的网络信号太弱可能导致网络无法正常访问");
                    netInfoStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
                    netInfoStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
                }
            } else {
                // 连接的是移动数据
                String mobileDetail = "网络制式: " + netInfoResult.getMobileNetworkType() + "\n"
                        + "手机信号评定: " + netInfoResult.getMobileSignalRating();
                netInfoDetail.setText(mobileDetail);
                if (netInfoResult.getMobileSignalLevel() > 1) {
                    netInfoStatus.setTextColor(getResources().getColor(R.color.okTextColor));
                    netInfoStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.success_icon, 0);
                } else {
                    netInfoDetail.setText(netInfoDetail.getText() + "\n您的网络信号太弱可能导致网络无法正常访问");
                    netInfoStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
                    netInfoStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
                }
            }

            String proxyText = "是否有代理: " + (netInfoResult.hasProxy() ? "是" : "否") + "\n"
                    + "是否有VPN: " + (netInfoResult.hasVpn() ? "是" : "否");
            proxyDetail.setText(proxyText);
            // Either a proxy or a VPN marks the row as failed and exposes a button to the Wi-Fi
            // settings screen.
            if (netInfoResult.hasProxy() || netInfoResult.hasVpn()) {
                proxyDetail.setText(proxyText + "\n您配置的网络代理或VPN可能导致网络无法正常访问");
                proxyStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
                proxyStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
                proxySettingsButton.setText("配置代理");
                proxySettingsButton.setVisibility(View.VISIBLE);
                proxySettingsButton.setOnClickListener(this::openProxySettings);
            } else {
                proxyStatus.setTextColor(getResources().getColor(R.color.okTextColor));
                proxyStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.success_icon, 0);
            }

        } else {
            // Without data, both rows are marked failed and show the exception's simple class name
            // and message; this stored exception is also what isNetworkAvailable inspects for the
            // later steps.
            netInfoException = result.getError();
            netInfoDetail.setText("您的网络信号太弱可能导致网络无法正常访问\n" +
                    netInfoException.getClass().getSimpleName() + ": " + netInfoException.getMessage());
            netInfoStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
            netInfoStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);

            proxyDetail.setText("您配置的网络代理或VPN可能导致网络无法正常访问\n" +
                    netInfoException.getClass().getSimpleName() + ": " + netInfoException.getMessage());
            proxyStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
            proxyStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
        }
    }

    /**
     * Target of the DNS row's button when the DNS step succeeded but resolved no IP.
     */
    private void openWifiSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "无法跳转到设置界面", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Target of the DNS row's button when the DNS step itself failed; it opens the same Wi-Fi
     * settings screen as openWifiSettings.
     */
    private void openDnsSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "无法跳转到设置界面", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Ping row button for a completed ping that exceeded the loss or latency limits.
     */
    private void openPingNetworkSettings(View view) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "无法跳转到设置界面", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Ping row button for a ping step that failed outright; it opens the same wireless settings
     * screen.
     */
    private void openPingErrorNetworkSettings(View view) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "无法跳转到设置界面", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * HTTP passes whenever the library reports success, whatever the timing; totalTime is
     * formatted with %d, which accepts only integral values.
     */
    private void handleHttpResult(DiagResult result) {
        httpProgress.setVisibility(View.GONE);
        if (result.isSuccess()) {
            httpResult = (HttpResult) result.getData();
            String detail = "总耗时: " + String.format("%d", httpResult.totalTime) + "毫秒";
            httpDetail.setText(detail);
            httpStatus.setTextColor(getResources().getColor(R.color.okTextColor));
            httpStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.success_icon, 0);
            httpOk = true;
        } else {
            httpException = result.getError();
            String errorDetail = "https连接失败，请检查本地时间是否准确或切换网络类型后重试\n"
                    + httpException.getClass().getSimpleName() + ": " + httpException.getMessage();
            httpDetail.setText(errorDetail);
            httpStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
            httpStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
            httpOk = false;
        }
    }

    /**
     * A successful DNS step can still fail the row, since the pass flag depends only on whether an
     * IP was resolved.
     */
    private void handleDnsResult(DiagResult result) {
        dnsProgress.setVisibility(View.GONE);
        if (result.isSuccess()) {
            dnsResult = (DnsResult) result.getData();
            // Detail lines are added only for non-empty fields; the LocalDNS line comes from the
            // NET_INFO result, so it appears only if that result was handled earlier in this run.
            String detail = "";
            if (!TextUtils.isEmpty(dnsResult.ip)) {
                detail += "域名IP: " + dnsResult.ip;
            }
            if (!TextUtils.isEmpty(dnsResult.aRecord)) {
                detail += "\nA记录: " + dnsResult.aRecord;
            }
            if (!TextUtils.isEmpty(dnsResult.cname)) {
                detail += "\nCNAME记录: " + dnsResult.cname;
            }
            if (dnsResult.localHosts != null && dnsResult.localHosts.contains(domain)) {
                detail += "\n本地Hosts: " + dnsResult.localHosts.get(dnsResult.localHosts.indexOf(domain));
            }

            if (netInfoResult != null && !TextUtils.isEmpty(netInfoResult.getLocalDns())) {
                detail += "\nLocalDNS: " + netInfoResult.getLocalDns();
            }

            dnsDetail.setText(detail);

            // An empty ip, even with other records present, counts as a DNS failure and exposes
            // the DNS settings button.
            if (TextUtils.isEmpty(dnsResult.ip)) {
                // dns 解析失败
                detail += "\n无法解析域名，请检查你的网络连接和DNS设置，如果问题仍然存在，尝试更换DNS服务器";
                dnsDetail.setText(detail);
                dnsStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
                dnsStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
                dnsOk = false;
                dnsSettingsButton.setText("配置DNS");
                dnsSettingsButton.setVisibility(View.VISIBLE);
                dnsSettingsButton.setOnClickListener(this::openWifiSettings);
            } else {
                dnsStatus.setTextColor(getResources().getColor(R.color.okTextColor));
                dnsStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.success_icon, 0);
                dnsOk = true;
            }
        } else {
            dnsException = result.getError();

            String errorDetail = "无法解析域名，请检查你的网络连接和DNS设置，如果问题仍然存在，尝试更换DNS服务器" + "\n" +
                    dnsException.getClass().getSimpleName() + ": " + dnsException.getMessage();
            dnsDetail.setText(errorDetail);
            dnsStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
            dnsStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
            dnsOk = false;
            dnsSettingsButton.setText("配置DNS");
            dnsSettingsButton.setVisibility(View.VISIBLE);
            dnsSettingsButton.setOnClickListener(this::openDnsSettings);
        }
    }

    private void handlePingResult(DiagResult result) {
        pingProgress.setVisibility(View.GONE);
        if (result.isSuccess()) {
            pingResult = (PingResult) result.getData();

            // The percent format multiplies by 100 and keeps up to two decimals, so a loss rate of
            // 0.0525 shows as 5.25%, with locale-dependent symbols.
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(2);

            String detail = "平均耗时: " + String.format("%.2f", pingResult.averageTime) + "毫秒" + "\n"
                    + "平均丢包率: " + percentFormat.format(pingResult.getLossRate());
            pingDetail.setText(detail);
            // Fails when loss exceeds 5% or the average exceeds 1000 ms: loss 0.05 with 800 ms
            // passes, while loss 0.06 or an average of 1200 ms fails. Values exactly at the limits
            // pass.
            if (pingResult.getLossRate() > 0.05 || pingResult.averageTime > 1000) {
                detail += "\nping探测失败，请检查网络信号是否太弱或切换网络类型后重试";
                pingDetail.setText(detail);
                pingStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
                pingStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
                pingOk = false;
                pingSettingsButton.setText("配置网络");
                pingSettingsButton.setVisibility(View.VISIBLE);
                pingSettingsButton.setOnClickListener(this::openPingNetworkSettings);
            } else {
                pingStatus.setTextColor(getResources().getColor(R.color.okTextColor));
                pingStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.success_icon, 0);
                pingOk = true;
            }
        } else {
            pingException = result.getError();
            // This exact message is treated as the step having no target address, so the row
            // points the user to the DNS check instead of showing the exception.
            if ("request ip is null".equals(pingException.getMessage())) {
                pingDetail.setText("没有目标IP，请检查DNS服务诊断是否成功");
            } else {
                String detail = "ping探测失败，请检查网络信号是否太弱或切换网络类型后重试\n"
                        + pingException.getClass().getSimpleName() + ": " + pingException.getMessage();
                pingDetail.setText(detail);
            }
            pingStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
            pingStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
            pingOk = false;

            pingSettingsButton.setText("配置网络");
            pingSettingsButton.setVisibility(View.VISIBLE);
            pingSettingsButton.setOnClickListener(this::openPingErrorNetworkSettings);
        }
    }

    private void handleTracerouteResult(DiagResult result) {
        tracerouteProgress.setVisibility(View.GONE);
        if (result.isSuccess()) {
            tracerouteResult = (TracerouteResult) result.getData();

            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(2);

            // -1 marks that no probes were counted, which avoids a division by zero and causes the
            // average-time line to be omitted.
            float packageTimeMs = -1.f;
            if (tracerouteResult.getProbeCount() > 0) {
                // Average per probe in float arithmetic: for example, a total of 900 over 6 probes
                // gives 150.00 ms.
                packageTimeMs = tracerouteResult.getTotalTime() * 1.f / tracerouteResult.getProbeCount();
            }

            // 最后一跳到达目标才算路由成功
            boolean routeOk = true;
            // A null or empty hop list, or a last hop that did not reach the target, counts as no
            // route.
            if (tracerouteResult.getHops() == null || tracerouteResult.getHops().isEmpty()
                    || !((TracerouteHop) tracerouteResult.getHops().get(tracerouteResult.getHops().size() - 1)).isReached()) {
                routeOk = false;
            }
            String detail = "路由成功: " + (routeOk ? "是" : "否");
            // An exact comparison is reliable here because the sentinel is assigned directly
            // rather than computed.
            if (packageTimeMs == -1) {
                detail += "\n平均丢包率: " + percentFormat.format(tracerouteResult.getLossRate());
            } else {
                detail += "\n平均耗时: " + String.format("%.2f", packageTimeMs) + "毫秒" + "\n"
                        + "平均丢包率: " + percentFormat.format(tracerouteResult.getLossRate());
            }
            tracerouteDetail.setText(detail);
            // Route success alone decides the pass flag; loss rate and timing are shown but not
            // judged.
            if (!routeOk) {
                detail += "\n无法找到到服务器的路由，请检查你的网络连接。"
                        + "如果问题仍然存在，可能是由于网络路由问题，你可以尝试重启路由器或者联系你的网络服务提供商";
                tracerouteDetail.setText(detail);
                tracerouteStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
                tracerouteStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
                tracerouteOk = false;
            } else {
                tracerouteStatus.setTextColor(getResources().getColor(R.color.okTextColor));
                tracerouteStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.success_icon, 0);
                tracerouteOk = true;
            }
        } else {
            tracerouteException = result.getError();
            // The same no-target message as in the ping handler gets the DNS hint instead of the
            // exception text.
            if ("request ip is null".equals(tracerouteException.getMessage())) {
                tracerouteDetail.setText("没有目标IP，请检查DNS服务诊断是否成功");
            } else {
                String detail = "无法找到到服务器的路由，请检查你的网络连接。"
                        + "如果问题仍然存在，可能是由于网络路由问题，你可以尝试重启路由器或者联系你的网络服务提供商\n"
                        + tracerouteException.getClass().getSimpleName() + ": " + tracerouteException.getMessage();
                tracerouteDetail.setText(detail);
            }
            tracerouteStatus.setTextColor(getResources().getColor(R.color.errorTextColor));
            tracerouteStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.fail_icon, 0);
            tracerouteOk = false;
        }
    }

    /**
     * Restart starts a fresh run; resetUi inside startDiagnosis discards the previous results and
     * invalidates that run's callbacks.
     */
    private void onRestartClick(View view) {
        startDiagnosis();
    }

    /**
     * Sharing needs onFinish of the current run to have completed, and the fragment must still be
     * attached to a live activity before the log is written.
     */
    private void onShareClick(View view) {
        if (!diagnosisFinished) {
            Toast toast = Toast.makeText(getContext(), "请等待网络诊断完成", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if (getContext() == null || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
            return;
        shareLog();
    }

    /**
     * The spinner stays visible until sendLogFile runs; the file is written on the executor to
     * keep I/O off the UI thread, and the write waits behind any earlier queued tasks.
     */
    private void shareLog() {
        // 展示动画
        shareProgress.setVisibility(View.VISIBLE);
        // 开始写日志文件
        executor.execute(this::writeLogFile);
    }

    /**
     * Called on the UI thread with the URI built by writeLogFile; it returns early if the activity
     * has gone away meanwhile.
     */
    private void sendLogFile(Uri uri) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
        // 停止加载
        shareProgress.setVisibility(View.GONE);
        // 分享到其他APP
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open a FileProvider content URI; the stream is
            // offered as text/plain through ACTION_SEND.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "没有找到对应的发送APP", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Runs on the executor thread. It builds one text report with a header of the platform and
     * current time in milliseconds, then one section per stored result or exception, each wrapped
     * in a pair of identical marker lines and holding JSON, an exception dump or the literal null.
     */
    private void writeLogFile() {
        Gson gson = new Gson();

        StringBuilder sb = new StringBuilder();
        sb.append("Android").append("  ").append(System.currentTimeMillis()).append("\n");
        // netInfoResult
        sb.append("-----------------InfoResult-----------------").append("\n");
        if (netInfoResult != null) {
            // Gson serializes the result object's fields by reflection, so the log reflects
            // whatever fields the library type carries.
            sb.append(gson.toJson(netInfoResult)).append("\n");
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------InfoResult-----------------").append("\n");

        // infoException
        sb.append("-----------------infoException-----------------").append("\n");
        if (netInfoException != null) {
            appendException(sb, netInfoException);
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------infoException-----------------").append("\n");

        // dnsResult
        sb.append("-----------------dnsResult-----------------").append("\n");
        if (dnsResult != null) {
            sb.append(gson.toJson(dnsResult)).append("\n");
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------dnsResult-----------------").append("\n");

        // dnsException
        sb.append("-----------------dnsException-----------------").append("\n");
        if (dnsException != null) {
            appendException(sb, dnsException);
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------dnsException-----------------").append("\n");

        // pingResult
        sb.append("-----------------pingResult-----------------").append("\n");
        if (pingResult != null) {
            sb.append(gson.toJson(pingResult)).append("\n");
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------pingResult-----------------").append("\n");

        // pingException
        sb.append("-----------------pingException-----------------").append("\n");
        if (pingException != null) {
            appendException(sb, pingException);
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------pingException-----------------").append("\n");

        // tracerouteResult
        sb.append("-----------------tracerouteResult-----------------").append("\n");
        if (tracerouteResult != null) {
            sb.append(gson.toJson(tracerouteResult)).append("\n");
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------tracerouteResult-----------------").append("\n");

        // tracerouteException
        sb.append("-----------------tracerouteException-----------------").append("\n");
        if (tracerouteException != null) {
            appendException(sb, tracerouteException);
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------tracerouteException-----------------").append("\n");

        // httpResult
        sb.append("-----------------httpResult-----------------").append("\n");
        if (httpResult != null) {
            sb.append(gson.toJson(httpResult)).append("\n");
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------httpResult-----------------").append("\n");

        // httpException
        sb.append("-----------------httpException-----------------").append("\n");
        if (httpException != null) {
            appendException(sb, httpException);
        } else {
            sb.append("null").append("\n");
        }
        sb.append("-----------------httpException-----------------").append("\n");


        // 保存到文件
        File logDir = new File(getContext().getExternalCacheDir() + File.separator +
                "NetworkProbing");
        if (!logDir.exists()) {
            boolean ok = logDir.mkdirs();
            if (!ok) return;
        }
        // The file name is fixed and FileWriter replaces any earlier content, so only the latest
        // report is kept.
        File logFile = new File(logDir + File.separator + "logFile.txt");
        try {
            FileWriter writer = new FileWriter(logFile);
            writer.append(sb.toString());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            // 当前在工作线程，Toast 需要在主线程中显示
            getActivity().runOnUiThread(() -> {
                Toast toast = Toast.makeText(getContext(), "网络诊断日志保存失败：" + errorMessage, Toast.LENGTH_SHORT);
                toast.show();
            });
            return;
        }

        // 分享日志
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(getContext(),
                        getContext().getApplicationContext().getPackageName() + ".fileprovider", logFile);
            } catch (Exception e) {
                uri = Uri.fromFile(logFile);
            }
        } else {
            uri = Uri.fromFile(logFile);
        }

        final Uri fileUri = uri;
        // Posting back keeps view changes and startActivity on the UI thread.
        getActivity().runOnUiThread(() -> sendLogFile(fileUri));

    }

    /**
     * Writes the message, each stack frame on its own indented line, and the cause's toString or
     * null; only the direct cause is named, without its own stack.
     */
    private void appendException(StringBuilder sb, Exception exception) {
        String message = exception.getMessage();
        StackTraceElement[] stackTraceElements = exception.getStackTrace();
        Throwable cause = exception.getCause();
        sb.append("Message: ").append(message).append("\n");
        sb.append("StackTrace: ").append("\n");
        for (StackTraceElement s : stackTraceElements) {
            sb.append("    ").append(s.toString()).append("\n");
        }
        sb.append("Cause: ").append(cause != null ? cause.toString() : "null").append("\n");
    }

    /**
     * Compares against the label resetUi sets when stopped; any other text, such as the cancel
     * label during a run, cancels.
     */
    private void onStartStopClick(View view) {
        if ("开始诊断".equals(startStopButton.getText())) {
            startDiagnosis();
        } else {
            stopDiagnosis();
        }
    }

    /**
     * Shared by start and stop. Incrementing currentRun invalidates all outstanding callbacks, and
     * stopped decides both whether callbacks of a matching run are ignored and which button label
     * shows. Every row returns to its pending icon and description, and all results, exceptions
     * and pass flags are cleared, dropping the previous run's data.
     */
    private void resetUi(boolean stop) {
        stopped = stop;
        currentRun++;
        diagnosisFinished = false;
        statusLayout.setBackgroundResource(R.color.idleBackground);
        statusTitle.setText(stopped ? R.string.runningTitle : R.string.idleTitle);
        statusSummary.setText(R.string.idleSummary);

        restartButton.setVisibility(View.GONE);
        shareLogButton.setVisibility(View.GONE);
        // Visibility is set in both branches because onFinish hides this button, and a restart
        // must bring it back.
        if (stopped) {
            startStopButton.setVisibility(View.VISIBLE);
            startStopButton.setText("开始诊断");
            startStopButton.setBackgroundResource(R.color.startButtonBackground);
            startStopButton.setTextColor(getResources().getColor(R.color.startButtonTextColor));
        } else {
            startStopButton.setText("取消诊断");
            startStopButton.setBackgroundResource(R.drawable.cancel_button_background);
            startStopButton.setTextColor(getResources().getColor(R.color.okTextColor));
            startStopButton.setVisibility(View.VISIBLE);
        }


        netInfoTitle.setText("当前设备基本信息");
        netInfoStatus.setTextColor(getResources().getColor(R.color.okTextColor));
        netInfoStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pending_icon, 0);
        netInfoDetail.setText("检测当前设备是否打开网络，网络信号是否正常等");
        networkSettingsButton.setVisibility(View.GONE);

        proxyStatus.setTextColor(getResources().getColor(R.color.okTextColor));
        proxyStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pending_icon, 0);
        proxyDetail.setText("检测当前设备是否配置了代理或者VPN");
        proxySettingsButton.setVisibility(View.GONE);

        dnsProgress.setVisibility(View.GONE);
        dnsStatus.setTextColor(getResources().getColor(R.color.okTextColor));
        dnsStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pending_icon, 0);
        dnsDetail.setText("检测当前设备DNS服务是否正常，是否能解析诊断域名");
        dnsSettingsButton.setVisibility(View.GONE);

        pingProgress.setVisibility(View.GONE);
        pingStatus.setTextColor(getResources().getColor(R.color.okTextColor));
        pingStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pending_icon, 0);
        pingDetail.setText("检测当前设备到服务器的网络连接是否正常，是否能ping通服务器");
        pingSettingsButton.setVisibility(View.GONE);

        tracerouteProgress.setVisibility(View.GONE);
        tracerouteStatus.setTextColor(getResources().getColor(R.color.okTextColor));
        tracerouteStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pending_icon, 0);
        tracerouteDetail.setText("检测当前设备到服务器的网络路由是否正常，是否通过traceroute命令可以到达服务器");

        httpProgress.setVisibility(View.GONE);
        httpStatus.setTextColor(getResources().getColor(R.color.okTextColor));
        httpStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.pending_icon, 0);
        httpDetail.setText("检测当前设备是否可以通过https协议访问服务器");

        // Clearing the NET_INFO fields makes isNetworkAvailable return true again until the new
        // run's NET_INFO result arrives.
        httpResult = null;
        dnsResult = null;
        pingResult = null;
        tracerouteResult = null;
        netInfoResult = null;
        netInfoException = null;
        dnsException = null;
        pingException = null;
        tracerouteException = null;
        httpException = null;
        dnsOk = false;
        pingOk = false;
        tracerouteOk = false;
        httpOk = false;
    }

    /**
     * Decides whether per-step results are shown at all. Before NET_INFO has been handled, both
     * fields are null and this returns true, so a DNS, PING, TRACEROUTE or HTTP result that
     * arrives first is still displayed. After a successful NET_INFO, it follows isConnected().
     * After a failed NET_INFO, it returns false only when the error message is exactly "Network is
     * not available".
     */
    private boolean isNetworkAvailable() {
        if (netInfoResult != null) {
            return netInfoResult.isConnected();
        }
        if (netInfoException != null) {
            return !"Network is not available".equals(netInfoException.getMessage());
        }
        return true;
    }

    /**
     * A null or empty domain is not stored, so getString in onCreateView returns null and the
     * fragment shows a toast instead of running.
     */
    public static NetworkProbingFragment newInstance(String domain) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(domain)) {
            args.putString(DOMAIN_KEY, domain);
        }
        NetworkProbingFragment fragment = new NetworkProbingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first, so even the early return for a missing domain hands back
        // this view, with no fields bound and no diagnosis started.
        View root = inflater.inflate(R.layout.network_probing, container, false);
        Bundle args = getArguments();
        domain = args.getString(DOMAIN_KEY);
        if (TextUtils.isEmpty(domain)) {
            Toast toast = Toast.makeText(getContext(), "要诊断的域名为空", Toast.LENGTH_SHORT);
            toast.show();
            return root;
        }
        // Lets the single worker thread exit after 5 idle seconds; the executor creates a new one
        // when the next task is queued.
        executor.allowCoreThreadTimeOut(true);


        statusLayout = (LinearLayout) root.findViewById(R.id.statusLayout);
        // 顶部状态
        statusTitle = (TextView) root.findViewById(R.id.statusTitle);
        statusSummary = (TextView) root.findViewById(R.id.statusSummary);
        // 检测
        netInfoTitle = (TextView) root.findViewById(R.id.netInfoTitle);
        netInfoStatus = (TextView) root.findViewById(R.id.netInfoStatus);
        netInfoDetail = (TextView) root.findViewById(R.id.netInfoDetail);
        networkSettingsButton = (Button) root.findViewById(R.id.networkSettingsButton);

        proxyStatus = (TextView) root.findViewById(R.id.proxyStatus);
        proxyDetail = (TextView) root.findViewById(R.id.proxyDetail);
        proxySettingsButton = (Button) root.findViewById(R.id.proxySettingsButton);

        dnsStatus = (TextView) root.findViewById(R.id.dnsStatus);
        dnsProgress = (ProgressBar) root.findViewById(R.id.dnsProgress);
        dnsDetail = (TextView) root.findViewById(R.id.dnsDetail);
        dnsSettingsButton = (Button) root.findViewById(R.id.dnsSettingsButton);

        pingStatus = (TextView) root.findViewById(R.id.pingStatus);
        pingProgress = (ProgressBar) root.findViewById(R.id.pingProgress);
        pingDetail = (TextView) root.findViewById(R.id.pingDetail);
        pingSettingsButton = (Button) root.findViewById(R.id.pingSettingsButton);

        tracerouteStatus = (TextView) root.findViewById(R.id.tracerouteStatus);
        tracerouteProgress = (ProgressBar) root.findViewById(R.id.tracerouteProgress);
        tracerouteDetail = (TextView) root.findViewById(R.id.tracerouteDetail);

        httpStatus = (TextView) root.findViewById(R.id.httpStatus);
        httpProgress = (ProgressBar) root.findViewById(R.id.httpProgress);
        httpDetail = (TextView) root.findViewById(R.id.httpDetail);

        shareProgress = (ProgressBar) root.findViewById(R.id.shareProgress);
        restartButton = (Button) root.findViewById(R.id.restartButton);
        shareLogButton = (Button) root.findViewById(R.id.shareLogButton);
        startStopButton = (Button) root.findViewById(R.id.startStopButton);

        ((TextView) root.findViewById(R.id.domainText)).setText("诊断域名：" + domain);

        // The click handlers are method references, so each one acts on this fragment's current
        // state when clicked.
        restartButton.setOnClickListener(this::onRestartClick);
        shareLogButton.setOnClickListener(this::onShareClick);
        startStopButton.setOnClickListener(this::onStartStopClick);

        Log.d(TAG, "probing domain: " + domain);
        // 开始网络探测
        startDiagnosis();
        return root;
    }
}
