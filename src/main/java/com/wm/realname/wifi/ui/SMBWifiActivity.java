/*
 * Drives a Wi-Fi screen that scans nearby networks, sorts them into a connected list, a list whose
 * SSID contains lankeWifiSSID, and a list of networks with longer capability strings, and tries to
 * join the lankeWifiSSID network by itself. A background thread posts REFRESH_CONN every two
 * seconds while isUpdate is true, and ALWifiHandler rescans and rebinds the three adapters on the
 * main thread. Once that network is joined and the device has an IP, start() launches the
 * UdpServer singleton and begins broadcasting. udpHandler takes the server's reply, sends a
 * certification packet through SendCertification, and finishes on the answer packet. Server
 * address, port, random code and local identity are shared through static CommonVariables fields.
 */
package com.wm.realname.wifi.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.network.communication.UdpServer;
import com.wm.realname.network.modle.PacketData01;
import com.wm.realname.network.modle.PacketData02;
import com.wm.realname.network.modle.PacketData03;
import com.wm.realname.network.modle.ProtocolPacket;
import com.wm.realname.network.system.CommonVariables;
import com.wm.realname.network.system.SystemTooler;
import com.wm.realname.ui.MainActivity;
import com.wm.realname.ui.NewTelActivity;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.wifi.adapter.SMBWifiListAdapter;
import com.wm.realname.wifi.adapter.SMBWifiListNoStatusAdapter;
import com.wm.realname.wifi.customview.SMBWifiListView;
import com.wm.realname.wifi.util.WifiAdmin;
import com.wm.realname.wifi.view.OnNetworkChangeListener;
import com.wm.realname.wifi.view.WifiConnDialog;
import com.wm.realname.wifi.view.WifiStatusDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述：实名宝wifi功能界面
 */
public class SMBWifiActivity extends MyActivity {

    protected static final String TAG = SMBWifiActivity.class.getSimpleName();
    /**
     * Alias for the activity, used by anonymous listeners, threads and dialogs as their Context.
     */
    private SMBWifiActivity self = this;
    private TextView back_TextView;
    private WifiManager wifiMgr;
    private WifiAdmin mWifiAdmin;
    private ToggleButton tgbWifiSwitch;// wifi开关
    private SMBWifiListView freeListView, connectedListView, seqListView;
    private SMBWifiListNoStatusAdapter fwifiAdapter, secWifiAdapter;// 安全wifi列表、加密wifi列表适配器
    private SMBWifiListAdapter connectedWifiAdapter;// 已选的Wifi列表适配器
    /**
     * Replaced by whatever mWifiAdmin.getWifiList() returns on each rescan; the three filtered
     * lists below are all derived from it.
     */
    private List<ScanResult> scanList = new ArrayList<ScanResult>();
    /**
     * getWifiListInfo reassigns this list and the two below rather than refilling them, so an
     * adapter keeps showing the old list object until setDatas is called with the new one.
     */
    private List<ScanResult> selList = new ArrayList<ScanResult>();// 已选的wifi列表
    private List<ScanResult> freeList = new ArrayList<ScanResult>();// 实名宝wifi列表
    private List<ScanResult> seqList = new ArrayList<ScanResult>();// 加密wifi列表
    /**
     * Nothing is ever added to this list; it is handed to the adapters to blank them while Wi-Fi
     * is being switched on.
     */
    private List<ScanResult> emptyList = new ArrayList<ScanResult>();// 空Wifi列表
    /**
     * Set to true in start() only after a broadcast has begun with a local IP other than 0.0.0.0.
     */
    private boolean ifBoardcastSent = false; // 是否已发送广播
    private static final int REFRESH_CONN = 100, REQ_SET_WIFI = 200;// 刷新消息、打开设置界面的请求码
    /**
     * BSSID of the current connection; getSelectedWifiListInfo matches scan results against it.
     */
    private String connectedWifiBSSID;
    private ProgressDialog dialog;
    private LinearLayout ll_free_Wifi, ll_sec_Wifi;
    private TextView tv_free_Wifi_title, tv_sec_wifi_title;// 免费实名宝Wifi的个数提示、普通wifi个数提示
    /**
     * Lower-cased in onCreate so every contains() check against a lower-cased SSID ignores case.
     */
    private String lankeWifiSSID;
    /**
     * Passed to every WifiConnDialog and WifiStatusDialog; both callbacks rescan and then point
     * all three adapters at the freshly built lists.
     */
    private OnNetworkChangeListener mOnNetworkChangeListener = new OnNetworkChangeListener() {
        public void onNetWorkDisConnect() {
            getWifiListInfo();
            connectedWifiAdapter.setDatas(selList);
            connectedWifiAdapter.notifyDataSetChanged();
            fwifiAdapter.setDatas(freeList);
            fwifiAdapter.notifyDataSetChanged();
            secWifiAdapter.setDatas(seqList);
            secWifiAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNetWorkConnect() {
            getWifiListInfo();
            fwifiAdapter.setDatas(freeList);
            fwifiAdapter.notifyDataSetChanged();
            secWifiAdapter.setDatas(seqList);
            secWifiAdapter.notifyDataSetChanged();
            connectedWifiAdapter.setDatas(selList);
            connectedWifiAdapter.notifyDataSetChanged();
            // Only the connect callback offers to go to MainActivity; a disconnect only refreshes
            // the lists.
            promptGotoAppWindow("网络连接成功，您可以开始上网了");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives the periodic REFRESH_CONN messages from refreshWifiStatusOnTime and also the
     * message posted at the end of start().
     */
    private Handler mHandler = new ALWifiHandler(this);

    /**
     * @说明：定时刷新wifi列表的处理器
     */
    private static class ALWifiHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while messages are still queued for this
         * handler.
         */
        private WeakReference<SMBWifiActivity> reference;

        public ALWifiHandler(SMBWifiActivity activity) {
            reference = new WeakReference<SMBWifiActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so views and adapters can be touched here; any exception is
            // logged instead of being thrown.
            try {
                SMBWifiActivity activity = reference.get();
                switch (msg.what) {
                    case REFRESH_CONN:
                        // DISABLED, DISABLING and UNKNOWN all count as off; every other state,
                        // including ENABLING, counts as on and triggers a rescan.
                        int wifiState = activity.mWifiAdmin.checkState();
                        if (wifiState == WifiManager.WIFI_STATE_DISABLED
                                || wifiState == WifiManager.WIFI_STATE_DISABLING
                                || wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                            // setChecked fires the switch's OnCheckedChangeListener, so the polled
                            // state also runs openWifi or closeWifi through that listener.
                            activity.tgbWifiSwitch.setChecked(false);
                            // 设置Wifi列表是否隐藏
                            activity.setUIElementDisplayStatus(false);
                        } else {
                            activity.tgbWifiSwitch.setChecked(true);
                            // 设置Wifi列表是否显示
                            activity.setUIElementDisplayStatus(true);

                            // The rescan has to happen before the setDatas calls because it swaps
                            // in new list objects.
                            activity.getWifiListInfo();
                            activity.fwifiAdapter.setDatas(activity.freeList);
                            activity.fwifiAdapter.notifyDataSetChanged();
                            activity.freeListView.onRefreshComplete();

                            activity.connectedWifiAdapter.setDatas(activity.selList);
                            activity.connectedWifiAdapter.notifyDataSetChanged();
                            activity.connectedListView.onRefreshComplete();
                            activity.secWifiAdapter.setDatas(activity.seqList);
                            activity.secWifiAdapter.notifyDataSetChanged();
                            activity.seqListView.onRefreshComplete();

                            // The titles are only rewritten when at least one lankeWifiSSID
                            // network was found. With zero matches, any earlier text such as the
                            // refreshing notice stays on screen.
                            if (activity.tv_free_Wifi_title != null && activity.freeList.size() > 0) {
                                activity.tv_free_Wifi_title.setText("挖掘到" + activity.freeList.size() + "个实名宝安全WiFi");
                                activity.tv_sec_wifi_title.setText(activity.seqList.size() + "个需要密码的WiFi");
                            }
                            // List heights are recomputed after each rebind because the list views
                            // are sized to fit all their rows.
                            activity.recaculateListViewHeight(activity.fwifiAdapter, activity.freeListView);
                            activity.recaculateListViewHeight(activity.secWifiAdapter, activity.seqListView);
                            activity.recaculateListViewHeight(activity.connectedWifiAdapter,
                                    activity.connectedListView);
                        }
                        break;
                }
            } catch (Exception ex) {
                // An exception with a null message would make Log.e itself throw here.
                if (ex != null) {
                    Log.e("handleMessage---", ex.getMessage());
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Keeps the polling loop in refreshWifiStatusOnTime running. onStop clears it, and onRestart
     * and the switch's on branch set it again.
     */
    protected boolean isUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lankeWifiSSID must be set before initData, because getFreeWifiListInfo filters by it.
        // initData must run before initView, because the adapters are built over the lists it
        // fills.
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_smbwifi);// 绑定layout布局
        wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

        // 获取实名宝SSID
        lankeWifiSSID = getResources().getString(R.string.SMB_Wifi_SSID).toLowerCase();
        // 初始化wifi数据
        initData();
        // 初始化布局
        initView();
        // 加载监听器
        setListener();

        // Starts the first two-second polling thread.
        refreshWifiStatusOnTime();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Wi-Fi is switched on if needed so the background thread below has scan results to wait
        // for.
        if (!wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(true);
        }
        // 在后台等待wifi打开后再连接，不阻塞主线程
        new Thread() {
            public void run() {
                // Polls every 300 ms until Wi-Fi is on and scan results are available. It exits
                // early if the activity is finishing, so no connection attempt starts after the
                // user has left.
                while (!wifiMgr.isWifiEnabled() || (wifiMgr.getScanResults() == null)) {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // An empty SSID makes iniConnectionToSMBWifi fall back to lankeWifiSSID.
                iniConnectionToSMBWifi("");
            }
        }.start();
    }

    /**
     * 说明：初始化wifi数据
     */
    private void initData() {
        // WifiAdmin must exist before getWifiListInfo, which queries its state and scan list.
        mWifiAdmin = new WifiAdmin(self);
        getWifiListInfo();
    }

    /**
     * 说明：初始化连接到实名宝WIFI，会等待连接，须在后台线程中调用
     */
    private void iniConnectionToSMBWifi(String wifissid) {
        // Blocks for up to about 21 seconds with Thread.sleep, so it is only started from worker
        // threads. User feedback goes through showToast, which posts to the main thread.
        try {
            if (wifissid.equals("")) {
                wifissid = lankeWifiSSID;
            }
            wifissid = wifissid.toLowerCase();
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo(); // 先拿到当前正在使用的wifi
            // 首先判断实名宝wifi是否存在
            boolean isSuppotSMBWifi = mWifiAdmin.isSMBWifiExists(lankeWifiSSID);
            if (isSuppotSMBWifi) {
                showToast("正在连接实名宝WIFI");
                // When the first attempt reports failure, the loop below keeps retrying while
                // watching the current connection's SSID.
                boolean ifSMBWifiConnect = mWifiAdmin.connectToSMBWifi(wifissid);
                if (!ifSMBWifiConnect) {
                    showToast("正在打开实名宝WIFI");
                    int tries = 0;
                    wifiInfo = wifiMgr.getConnectionInfo();
                    // Quotes around the SSID are stripped before the contains check. tries runs
                    // from 0 through 20, so the loop makes at most 21 one-second waits, re-polling
                    // the connection and re-issuing connectToSMBWifi on each pass.
                    while (!wifiInfo.getSSID().replace("\"", "").toLowerCase()
                            .contains(wifissid)
                            && tries <= 20) {
                        tries++;
                        Thread.sleep(1000);
                        wifiInfo = wifiMgr.getConnectionInfo();
                        showToast("正在努力连接到实名宝WIFI");
                        mWifiAdmin.connectToSMBWifi(wifissid);
                    }
                }
                // Success is decided by whether the current SSID contains the target name, not by
                // the return value of connectToSMBWifi.
                if (wifiInfo.getSSID().toLowerCase().contains(wifissid)) {
                    showToast("正在努力获取IP地址");
                    // Only reached once the target network is joined; start() then waits for an IP
                    // and begins the UDP registration.
                    start();
                } else {
                    showToast("连接失败！请重新点击连接实名宝WIFI");
                }
            }
        } catch (InterruptedException e) {
            showToast("连接失败,出现异常!请重新点击连接实名宝WIFI--"
                    + e.getMessage());
        } catch (Exception e) {
            showToast("连接失败,出现异常!请重新点击连接实名宝WIFI--"
                    + e.getMessage());
        }

    }

    /**
     * 说明：在主线程中显示提示
     */
    private void showToast(final String text) {
        // Toasts must be shown from the main thread, and this helper is called from worker
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(self, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 说明：初始化布局
     */
    private void initView() {
        back_TextView = (TextView) findViewById(R.id.back_TextView);

        tgbWifiSwitch = (ToggleButton) findViewById(R.id.tgb_wifi_switch);
        connectedListView = (SMBWifiListView) findViewById(R.id.selWifi_listview);
        freeListView = (SMBWifiListView) findViewById(R.id.fWifi_listview);
        seqListView = (SMBWifiListView) findViewById(R.id.seqwifi_listview);
        ll_free_Wifi = (LinearLayout) findViewById(R.id.ll_free_Wifi);
        ll_sec_Wifi = (LinearLayout) findViewById(R.id.ll_sec_Wifi);
        tv_free_Wifi_title = (TextView) findViewById(R.id.tv_free_wifi_title);
        tv_sec_wifi_title = (TextView) findViewById(R.id.tv_sec_wifi_title);

        // All three adapters are built over the list objects that initData produced; later rescans
        // replace those objects, so refresh paths call setDatas.
        fwifiAdapter = new SMBWifiListNoStatusAdapter(this, freeList, false, false);
        freeListView.setAdapter(fwifiAdapter);

        secWifiAdapter = new SMBWifiListNoStatusAdapter(this, seqList, true, false);
        seqListView.setAdapter(secWifiAdapter);

        connectedWifiAdapter = new SMBWifiListAdapter(this, selList, false, true);
        connectedListView.setAdapter(connectedWifiAdapter);
        // onRefreshComplete is called on every list view right after its adapter is attached, and
        // again after each rebind in the handler.
        freeListView.onRefreshComplete();
        connectedListView.onRefreshComplete();
        seqListView.onRefreshComplete();

        // Each list view is sized to hold all of its rows at once.
        recaculateListViewHeight(fwifiAdapter, freeListView);
        recaculateListViewHeight(secWifiAdapter, seqListView);
        recaculateListViewHeight(connectedWifiAdapter, connectedListView);

        // Reads the current Wi-Fi state to set the switch, its background drawable and the
        // visibility of the list sections.
        setWifiSwitchStatus();

        // Same title rule as the periodic refresh: the text is only set when freeList is
        // non-empty.
        if ((tv_free_Wifi_title != null) && freeList.size() > 0) {
            tv_free_Wifi_title.setText("挖掘到" + freeList.size() + "个实名宝安全WIFI");
            tv_sec_wifi_title.setText(seqList.size() + "个需要密码的WIFI");
        }
    }

    /**
     * 说明：设置WifiSwitch状态
     */
    private void setWifiSwitchStatus() {
        // The same three states count as off here as in ALWifiHandler and getWifiListInfo.
        int wifiState = mWifiAdmin.checkState();
        if ((wifiState == WifiManager.WIFI_STATE_DISABLED)
                || (wifiState == WifiManager.WIFI_STATE_DISABLING)
                || (wifiState == WifiManager.WIFI_STATE_UNKNOWN)) {
            tgbWifiSwitch.setChecked(false);
            tgbWifiSwitch.setBackgroundResource(R.drawable.wifi_btn_off);
            setUIElementDisplayStatus(false);
        } else {
            tgbWifiSwitch.setChecked(true);
            tgbWifiSwitch.setBackgroundResource(R.drawable.wifi_btn_on);
            setUIElementDisplayStatus(true);
        }
    }

    /**
     * 说明：重新计算列表的高度
     * 
     * @param adapter
     * @param listview
     */
    private void recaculateListViewHeight(BaseAdapter adapter, SMBWifiListView listview) {
        // Sums the measured height of every row plus the dividers between them, and sets that as
        // the list view's layout height.
        if (adapter == null) {
            return;
        } else {
            try {
                int totalHeight = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Each row is inflated fresh with no recycled view and measured with
                    // unspecified specs (0, 0). The loop stops at the first null row.
                    View listItem = adapter.getView(i, null, listview);
                    if (listItem == null) {
                        break;
                    }
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
                ViewGroup.LayoutParams params = listview.getLayoutParams();
                // Example: three rows measured at 60 px with a 2 px divider give 180 + 2 × 2 = 184
                // px.
                params.height = totalHeight
                        + (listview.getDividerHeight() * (adapter.getCount() - 1));
                listview.setLayoutParams(params);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 说明：设置布局元素显示状态
     * 
     * @param ifShow
     */
    private void setUIElementDisplayStatus(boolean ifShow) {
        // INVISIBLE keeps the sections' space in the layout while hiding them; nothing is set to
        // GONE.
        if (ifShow) {
            ll_free_Wifi.setVisibility(View.VISIBLE);
            ll_sec_Wifi.setVisibility(View.VISIBLE);
            freeListView.setVisibility(View.VISIBLE);
            seqListView.setVisibility(View.VISIBLE);
            connectedListView.setVisibility(View.VISIBLE);
        } else {
            ll_free_Wifi.setVisibility(View.INVISIBLE);
            ll_sec_Wifi.setVisibility(View.INVISIBLE);
            freeListView.setVisibility(View.INVISIBLE);
            seqListView.setVisibility(View.INVISIBLE);
            connectedListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 说明：设置监听器
     */
    private void setListener() {
        back_TextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The UDP side is shut down only if start() created a server; after that the
                // screen always returns to MainActivity.
                if (udpServer != null) {
                    shutdown();
                }
                Intent intent = new Intent();
                intent.setClass(self, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        tgbWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires for user taps and for the setChecked calls made by the handler and by
                // onActivityResult.
                if (isChecked) {
                    Log.w(TAG, "======== open wifi ========");

                    // Turning Wi-Fi on also starts another polling thread; isUpdate was true
                    // already unless onStop had cleared it.
                    mWifiAdmin.openWifi();
                    isUpdate = true;
                    refreshWifiStatusOnTime();

                    // freeList is not cleared; the free adapter is blanked by pointing it at
                    // emptyList. The next REFRESH_CONN rescan rebinds all three adapters.
                    selList.clear();
                    seqList.clear();
                    fwifiAdapter.setDatas(emptyList);
                    fwifiAdapter.notifyDataSetChanged();
                    secWifiAdapter.setDatas(emptyList);
                    secWifiAdapter.notifyDataSetChanged();
                    connectedWifiAdapter.setDatas(emptyList);
                    connectedWifiAdapter.notifyDataSetChanged();

                    // Placeholder titles stay until a refresh finds at least one lankeWifiSSID
                    // network.
                    tv_free_Wifi_title.setText("正在刷新，请稍后.....");
                    tv_sec_wifi_title.setText("正在刷新，请稍后.....");
                    recaculateListViewHeight(fwifiAdapter, freeListView);
                    recaculateListViewHeight(secWifiAdapter, seqListView);
                    recaculateListViewHeight(connectedWifiAdapter, connectedListView);
                    tgbWifiSwitch.setBackgroundResource(R.drawable.wifi_btn_on);
                    setUIElementDisplayStatus(true);
                } else {

                    // Only the switch drawable and section visibility change here; the lists keep
                    // their last contents.
                    mWifiAdmin.closeWifi();

                    tgbWifiSwitch.setBackgroundResource(R.drawable.wifi_btn_off);
                    setUIElementDisplayStatus(false);
                }
            }
        });

        freeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (freeList.size() != 0) {
                    // The clicked position is shifted down by one before indexing. For example,
                    // position 1 reads freeList.get(0).
                    position = position - 1;
                    ScanResult scanResult = freeList.get(position);
                    String desc = "";
                    // desc only records whether capabilities mention WPA-PSK or WPA2-PSK, ignoring
                    // case. For example, "[WPA2-PSK-CCMP][ESS]" makes desc non-empty and leads to
                    // connect(), while a string with neither token leaves desc empty and leads to
                    // connectSelf().
                    String descOri = scanResult.capabilities;
                    if (descOri.toUpperCase().contains("WPA-PSK")) {
                        desc += descOri + "--------WPA";
                    }
                    if (descOri.toUpperCase().contains("WPA2-PSK")) {
                        desc += descOri + "--------WPA2";
                    }
                    if (descOri.toUpperCase().contains("WPA-PSK")
                            && descOri.toUpperCase().contains("WPA2-PSK")) {
                        desc += descOri + "--------WPA/WPA2";
                    }
                    if (desc.equals("")) {
                        connectSelf(scanResult);
                    } else {
                        connect(scanResult);
                    }
                }
            }

            // An already connected network shows the status dialog; any other network shows the
            // password dialog.
            private void connect(ScanResult scanResult) {
                if (mWifiAdmin.isConnect(scanResult)) {
                    // 显示状态对话框
                    WifiStatusDialog mStatusDialog = new WifiStatusDialog(SMBWifiActivity.this,
                            R.style.PopDialog, scanResult, mOnNetworkChangeListener);
                    mStatusDialog.show();
                } else {
                    WifiConnDialog mDialog = new WifiConnDialog(SMBWifiActivity.this,
                            R.style.PopDialog, scanResult, mOnNetworkChangeListener);
                    mDialog.show();
                }
            }

            /**
             * 连接实名宝自己的WiFi
             * 
             * @param scanResult
             */
            private void connectSelf(ScanResult scanResult) {
                // Networks without WPA/WPA2-PSK in this list go through the automatic
                // lankeWifiSSID connection flow.
                ConnetToSMBWifi(scanResult);
            }

            /**
             * 连接实名宝自己的WiFi
             * 
             * @param scanResult
             */
            private void ConnetToSMBWifi(final ScanResult scanResult) {
                // iniConnectionToSMBWifi sleeps while it waits, so it runs on a new thread instead
                // of the click's main thread.
                if (mWifiAdmin.isConnect(scanResult)) {
                    // 显示状态对话框
                    WifiStatusDialog mStatusDialog = new WifiStatusDialog(SMBWifiActivity.this,
                            R.style.PopDialog, scanResult, mOnNetworkChangeListener);
                    mStatusDialog.show();
                } else {
                    new Thread() {
                        public void run() {
                            iniConnectionToSMBWifi(scanResult.SSID);
                        }
                    }.start();
                }
            }
        });

        seqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (seqList.size() != 0) {
                    // Same one-position shift as the free list: position 1 selects seqList.get(0).
                    position = position - 1;
                    ScanResult scanResult = seqList.get(position);
                    String desc = "";
                    String descOri = scanResult.capabilities;
                    if (descOri.toUpperCase().contains("WPA-PSK")) {
                        desc += descOri + "--------WPA";
                    }
                    if (descOri.toUpperCase().contains("WPA2-PSK")) {
                        desc += descOri + "--------WPA2";
                    }
                    if (descOri.toUpperCase().contains("WPA-PSK")
                            && descOri.toUpperCase().contains("WPA2-PSK")) {
                        desc += descOri + "--------WPA/WPA2";
                    }
                    if (desc.equals("")) {
                        connectSelf(scanResult);
                    } else {
                        connect(scanResult);
                    }
                }
            }

            private void connect(ScanResult scanResult) {
                // The password dialog is shown only when the network is neither connected nor
                // already configured; getConfiguredNetworkId returns -1 for the latter. Everything
                // else shows the status dialog.
                if (!mWifiAdmin.isConnect(scanResult)
                        && (mWifiAdmin.getConfiguredNetworkId(scanResult.SSID) == -1)) {
                    WifiConnDialog mDialog = new WifiConnDialog(SMBWifiActivity.this,
                            R.style.PopDialog, scanResult, mOnNetworkChangeListener);
                    mDialog.show();
                } else {
                    // 显示状态对话框
                    WifiStatusDialog mStatusDialog = new WifiStatusDialog(SMBWifiActivity.this,
                            R.style.PopDialog, scanResult, mOnNetworkChangeListener);
                    mStatusDialog.show();
                }
            }

            /**
             * 未连接时直接连接指定的热点，已连接时显示状态对话框
             * 
             * @param scanResult
             */
            private void connectSelf(ScanResult scanResult) {
                // Unlike the free list, a network without WPA-PSK tokens here is joined directly
                // through connectSpecificAP, with no retry loop or UDP registration.
                if (mWifiAdmin.isConnect(scanResult)) {
                    // 显示状态对话框
                    WifiStatusDialog mStatusDialog = new WifiStatusDialog(SMBWifiActivity.this,
                            R.style.PopDialog, scanResult, mOnNetworkChangeListener);
                    mStatusDialog.show();
                } else {
                    mWifiAdmin.connectSpecificAP(scanResult);
                }
            }
        });
    }

    /**
     * 说明：绑定wifiList信息列表
     */
    private void getWifiListInfo() {
        // With Wi-Fi off or unknown, nothing changes and the previous lists stay in place.
        int wifiState = mWifiAdmin.checkState();
        if ((wifiState != WifiManager.WIFI_STATE_DISABLED)
                && (wifiState != WifiManager.WIFI_STATE_DISABLING)
                && (wifiState != WifiManager.WIFI_STATE_UNKNOWN)) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // getConnectionInfo can return null, and then connectedWifiBSSID becomes null, which
            // leaves the selected list empty.
            connectedWifiBSSID = (wifiInfo == null) ? null : wifiInfo.getBSSID();
            // startScan is asynchronous, so getWifiList may still return the results of an earlier
            // scan.
            mWifiAdmin.startScan();
            scanList.clear();
            scanList = mWifiAdmin.getWifiList();
            // Must run after scanList is replaced. The three filters are independent, so a network
            // can appear in both freeList and seqList.
            selList = getSelectedWifiListInfo();
            freeList = getFreeWifiListInfo();
            seqList = getSecuredWifiListInfo();
        }
    }

    /**
     * 说明：绑定实名宝wifi列表
     * 
     * @return
     */
    private List<ScanResult> getFreeWifiListInfo() {
        List<ScanResult> tmpList = new ArrayList<ScanResult>();
        for (ScanResult f : scanList) {
            // A substring match against the lower-cased lankeWifiSSID, so any SSID containing that
            // name in any case is included.
            if (f.SSID.toLowerCase().contains(lankeWifiSSID)) {
                tmpList.add(f);
            }
        }
        return tmpList;
    }

    /**
     * 说明：绑定安全wifi列表
     * 
     * @return
     */
    private List<ScanResult> getSecuredWifiListInfo() {
        List<ScanResult> tmpList = new ArrayList<ScanResult>();
        for (ScanResult f : scanList) {
            // Keeps entries whose capabilities string is longer than five characters.
            if (f.capabilities.length() > 5) {
                tmpList.add(f);
            }
        }
        return tmpList;
    }

    /**
     * 说明：绑定已连接的wifi列表
     * 
     * @return
     */
    private List<ScanResult> getSelectedWifiListInfo() {
        List<ScanResult> tmpList = new ArrayList<ScanResult>();
        for (ScanResult f : scanList) {
            if (connectedWifiBSSID != null) {
                // Quotes are removed before comparing, and BSSIDs are compared ignoring case.
                // Usually at most one scan entry matches.
                connectedWifiBSSID = connectedWifiBSSID.replaceAll("\"", "");
                if (f.BSSID.equalsIgnoreCase(connectedWifiBSSID)) {
                    tmpList.add(f);
                }
            }
        }
        return tmpList;
    }

    /**
     * 说明：刷新wifi状态,每2秒刷新一次
     */
    private void refreshWifiStatusOnTime() {
        // Each call starts a new thread that sleeps two seconds and then posts REFRESH_CONN. The
        // loop checks isUpdate only between posts, so it ends within about two seconds after
        // isUpdate is cleared.
        new Thread() {
            public void run() {
                while (isUpdate) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The UI is never touched here; mHandler does the work on the main thread.
                    Message msg = new Message();
                    msg.what = REFRESH_CONN;
                    mHandler.sendMessage(msg);
                }
            };
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_SET_WIFI is the request code used by gotoSysCloseWifi. On return, the switch is
        // synced to the real Wi-Fi state.
        switch (requestCode) {
            case REQ_SET_WIFI:
                int wifiState = mWifiAdmin.checkState();
                if ((wifiState == WifiManager.WIFI_STATE_DISABLED)
                        || (wifiState == WifiManager.WIFI_STATE_DISABLING)
                        || (wifiState == WifiManager.WIFI_STATE_UNKNOWN)) {
                    tgbWifiSwitch.setChecked(false);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    connectedWifiBSSID = (wifiInfo == null) ? null : wifiInfo.getBSSID();
                } else {
                    tgbWifiSwitch.setChecked(true);
                    dialog.hide();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Created during construction on the main thread, so UdpServer callbacks that are delivered
     * through it run on the main thread.
     */
    Handler udpHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The server's reply to the broadcast stores its IP, port and random code in
                    // CommonVariables. It then stops broadcasting and sends the certification that
                    // SendCertification builds from those values. A non-numeric serverPort throws
                    // and only gets logged.
                    case CommonVariables.HANDLER_RECV_01:
                        PacketData01 data = (PacketData01) msg.obj;
                        String str = "广播响应内容：" + data.toString();
                        CommonVariables.SERVER_IP = data.serverIp;
                        CommonVariables.SERVER_PORT = Integer.parseInt(data.serverPort);
                        CommonVariables.RANDOM_CODE = data.randomCode;
                        udpServer.isBroadcasting = false;

                        Toast.makeText(self, "正在进行身份验证", Toast.LENGTH_SHORT).show();
                        SendCertification();

                        break;
                    case CommonVariables.HANDLER_USER_Answer:
                        PacketData03 answer = (PacketData03) msg.obj;
                        // A result of 0 means success; any other value is reported as failure.
                        str = "身份校验:"
                                + ((answer.result == 0) ? "成功"
                                        : "失败，请断开网络后重试！");
                        message = str;
                        Toast.makeText(self, message, Toast.LENGTH_SHORT).show();
                        // UDP activity is stopped on both success and failure, before the result
                        // is acted on.
                        shutdown();

                        if (answer.result == 0) {
                            // A MAC returned by the server takes priority; an empty one falls back
                            // to CommonVariables.LOCAL_MAC.
                            if (!answer.macAddress.equals("")) {
                                UserKeeper.setMAC(self, answer.macAddress);
                            } else {
                                UserKeeper.setMAC(self,
                                        CommonVariables.LOCAL_MAC);
                            }
                            // 显示界面提示
                            promptGotoAppWindow("开户成功，您可以开始上网了");
                        } else {
                            Toast.makeText(self, "认证失败！请确认网络连接正常，并重新点击实名宝Wifi进行认证 .",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Broadcast-payload and account messages only build text. Only HANDLER_OTHER
                    // shuts the UDP side down and shows its text.
                    case CommonVariables.HANDLER_BROAD_DATA:
                        str = "发送广播base64内容" + ((String) msg.obj);
                        break;
                    case CommonVariables.HANDLER_OTHER:
                        str = "其它信息：" + ((String) msg.obj);
                        shutdown();
                        message = str;
                        Toast.makeText(self, message, Toast.LENGTH_SHORT).show();
                        break;
                    case CommonVariables.HANDLER_CREATE_USER:
                        str = "开户：" + ((String) msg.obj);
                        message = str;
                        break;
                }

            } catch (Exception ex) {
                Log.e("SMBWifiActivity-HandleMessage", ex.getMessage() + "");
            }
        }
    };
    /**
     * Text shared by the handler cases and showErrorDialog, which reads it when building its
     * dialog.
     */
    private String message;
    /**
     * Set only by start(); it stays null until a lankeWifiSSID network has been joined.
     */
    UdpServer udpServer;

    /**
     * 说明：显示错误提示框
     */
    private void showErrorDialog() {
        // Shows whatever is currently stored in message. It is skipped when the activity is
        // finishing, so no dialog is attached to a closing window.
        AlertDialog.Builder builder = new AlertDialog.Builder(self);

        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * 说明：提示进行手机认证
     */
    private void showDialog() {
        // Shown when no phone number is stored. "是" opens NewTelActivity with the extra jump=main
        // and closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(self);

        builder.setTitle("提示");
        builder.setMessage("您尚未进行过手机认证，是否进行认证？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(self, NewTelActivity.class);
                intent.putExtra("jump", "main");
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 说明：清除服务端信息并停止广播
     */
    public void shutdown() {
        // Clearing SERVER_IP makes a later SendCertification refuse to send until a new reply
        // arrives.
        CommonVariables.SERVER_IP = "";
        CommonVariables.SERVER_PORT = 0;
        // The broadcast is stopped only while the activity is not finishing.
        if (!self.isFinishing()) {
            udpServer.stopBroadcast();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down leaves for MainActivity, as the back text view does, then still passes
        // the event to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (udpServer != null) {
                shutdown();
            }
            Intent intent = new Intent();
            intent.setClass(self, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 说明：启动UDP服务并向服务器发送注册广播
     */
    public void start() {

        // Runs the registration on a background thread because it sleeps while waiting for Wi-Fi.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ifBoardcastSent = false;
                    // With no stored phone number, the flow stops here and only asks the user to
                    // verify the phone.
                    if (UserKeeper.getTel(self).equals("")) {
                        // 对话框须在主线程中创建
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        });
                    } else {
                        CommonVariables.initBasicInfo(self);
                        // getInstance returns a shared server. It is started only if it is not
                        // already running, and it reports to udpHandler from here on.
                        udpServer = UdpServer.getInstance();
                        if (udpServer != null) {
                            if (!udpServer.isRunning)
                                udpServer.start();
                            udpServer.setmHandler(udpHandler);
                            int i = 0;
                            // Each pass sleeps one second before checking i, so the wait ends
                            // after at most five seconds even if Wi-Fi never reports ENABLED.
                            while (wifiMgr.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                                Thread.sleep(1000);
                                if (i == 4)
                                    break;
                                i++;
                            }
                            WifiInfo wifi = wifiMgr.getConnectionInfo();

                            String hint = "";
                            // The broadcast only happens while connected to a network whose SSID
                            // contains lankeWifiSSID; otherwise hint stays empty.
                            if (wifi.getSSID().toLowerCase().contains(lankeWifiSSID)) {

                                CommonVariables.initBasicInfo(self);

                                if (SystemTooler.getLocalIP(self.getBaseContext()).equals(
                                        "0.0.0.0")) {
                                    wifiMgr.disconnect();
                                    hint = "IP地址错误，身份验证错误，请重试";
                                    ifBoardcastSent = false; // 无IP， 置发送状态为false;
                                } else {
                                    hint = "正在进行向服务器注册！";
                                    udpServer.beginBroadcast();
                                    ifBoardcastSent = true; // 发送成功，置状态为true;
                                }
                            }
                            // The hint is posted to mHandler, not udpHandler.
                            Message msg = new Message();
                            msg.what = CommonVariables.HANDLER_OTHER;
                            msg.obj = hint;
                            mHandler.sendMessage(msg);
                        } else {
                            Log.e("UdpServer", "err: is null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }

        }.execute();
    }

    /**
     * 说明：发送身份验证
     */
    public void SendCertification() {
        // Only proceeds after a HANDLER_RECV_01 reply has filled SERVER_IP.
        if (CommonVariables.SERVER_IP == null
                || CommonVariables.SERVER_IP.equals("")) {
            message = "还没收到服务端IP及端口，不能发送";
            showErrorDialog();
            return;
        }
        // Identity fields come from UserKeeper and CommonVariables, and RANDOM_CODE echoes the
        // value from the server's reply.
        PacketData02 data = new PacketData02();
        data.certificateNo = UserKeeper.getTel(self);
        data.roomNum = "23";
        data.sex = "1";
        data.ip = CommonVariables.LOCAL_IP;
        data.mac = CommonVariables.LOCAL_MAC;
        data.mobileNo = CommonVariables.PHONE_NUM;
        data.randomCode = CommonVariables.RANDOM_CODE;
        // Stored ID card and name are sent only when the stored level is "2"; every other level
        // sends fixed literal values and a different certificateType.
        if (UserKeeper.getLevel(self).equals("2")) {
            data.realNameID = UserKeeper.getIdcard(self);
            data.userName = UserKeeper.getName(self);
            data.remark = "remee";
            data.certificateType = "1";
        } else {
            data.realNameID = "233";
            data.userName = "ruby";
            data.remark = "remee";
            data.certificateType = "13";
        }
        data.country = "CHina";
        data.address = "CHinaGuangDong";
        ProtocolPacket pData = new ProtocolPacket();
        // The serialized PacketData02 is wrapped in a ProtocolPacket with two header bytes before
        // it is sent through the shared UdpServer.
        pData.initProtocol((byte) 0, (byte) 0x02, data.serialize());
        if (udpServer != null)
            udpServer.sendPacket(pData);
    }

    /**
     * Kept as a field so finishThisPage can reach the last prompt's builder.
     */
    private AlertDialog.Builder builder;

    /**
     * 说明：提示是否跳转到APP主界面
     */
    private void promptGotoAppWindow(String mess) {
        // Called from udpHandler and from the network-connect callback, both on the main thread.
        builder = new AlertDialog.Builder(self);
        builder.setTitle("提示");
        builder.setMessage(mess);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(self, MainActivity.class);
                // Records where MainActivity was opened from before switching to it.
                UserKeeper.setMainFrom(self, "app");
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("留在本页", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (builder != null) {
            // Unlike the other dialogs, this prompt can be dismissed by tapping outside it.
            builder.setCancelable(true);// 点击空白处是否可以取消
            builder.create().show();
        }

    }

    @Override
    protected void onDestroy() {
        // finishThisPage stops polling and releases the UdpServer instance.
        super.onDestroy();
        finishThisPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the polling loop while the screen is not visible; the running thread exits after
        // its current two-second sleep.
        isUpdate = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new polling thread is needed because the old one ended when isUpdate became false.
        isUpdate = true;
        refreshWifiStatusOnTime();
    }

    /**
     * 说明：跳到系统的WiFi列表页
     */
    private void gotoSysCloseWifi() {
        // Targets the system Settings Wi-Fi screen by explicit component; its result comes back to
        // onActivityResult with REQ_SET_WIFI.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        ComponentName comp = new ComponentName("com.android.settings",
                "com.android.settings.Settings$WifiSettingsActivity");
        intent.setComponent(comp);
        startActivityForResult(intent, REQ_SET_WIFI);
    }

    /**
     * 说明：结束当前页面的处理工作
     */
    private void finishThisPage() {
        // Stops any polling thread before the UDP singleton is released.
        isUpdate = false;
        if (builder != null) {
            builder.create().dismiss();
        }
        // Later start() calls get a fresh server from UdpServer.getInstance.
        UdpServer.removeInstance();
        try {
            // Blocks the calling thread, here the main thread inside onDestroy, for one second.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
