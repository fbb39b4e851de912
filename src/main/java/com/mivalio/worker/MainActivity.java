/*
 * Drives the main screen: a map that follows the device's location, a list of orders offered for
 * grabbing and a list of accepted orders waiting to be taken, plus dialogs for order events.
 * onCreate registers push and a broadcast receiver, binds the views, sets up the map and location
 * client, and then starts a one-second timer. Each tick runs getNotificationswithouthint, which
 * reads rows from the local notification store to fill the grab list and raise dialogs, closes
 * overdue orders, polls the server for pushed orders and sends heartbeats. Server calls go through
 * connectPost and come back on the Handler fields, which ignore replies unless isAllowHandleData
 * is true (from onResume until onStop). State is shared through static fields, LoginManager
 * settings such as the stored order-ID strings, and rob_order_info, the grab order shown on the
 * map.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mivalio.worker.View.XListView;
import com.mivalio.worker.View.XListView.IXListViewListener;
import com.mivalio.worker.adapter.HomeRobListAdapter;
import com.mivalio.worker.adapter.HomeWaitTakeListAdapter;
import com.mivalio.worker.floatwindow.FloatWindowService;
import com.mivalio.worker.model.AcceptOrderInModel;
import com.mivalio.worker.model.AcceptOrderOutModel;
import com.mivalio.worker.model.CloseSendInModel;
import com.mivalio.worker.model.DeletOrderOutModel;
import com.mivalio.worker.model.GetSendInfoOutModel;
import com.mivalio.worker.model.HeartUserAdressModel;
import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.PushModel;
import com.mivalio.worker.model.WaitTakeOrderInfoInModel;
import com.mivalio.worker.model.WaitTakeOutModel;
import com.mivalio.worker.model.WaitToTakeOrderModel;
import com.mivalio.worker.model.WorkInModel;
import com.mivalio.worker.mst.model.MasterDataDto;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.net.NetworkUtils;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.MediaPlayerTool;
import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;
import com.mivalio.worker.xg.common.NotificationService;
import com.mivalio.worker.xg.receiver.XGNotification;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import static com.mivalio.worker.net.ConnectServer.Print;
import static com.mivalio.worker.net.ConnectServer.app_version;
import static com.mivalio.worker.utils.MyHtml.T;
import static com.mivalio.worker.utils.MyHtml.blue;
import static com.mivalio.worker.utils.MyHtml.orange;
import static com.mivalio.worker.utils.MyHtml.orangeBig;
import static com.mivalio.worker.utils.MyHtml.red;
import static com.mivalio.worker.utils.Tools.Clean;
import static com.mivalio.worker.utils.Tools.Load_OK_view;
import static com.mivalio.worker.utils.Tools.Load_not_context_view;
import static com.mivalio.worker.utils.Tools.dimissDialog;
import static com.mivalio.worker.utils.Tools.mstStr;

/**
 * The activity is its own click listener, offline-map listener and pull-to-refresh listener, so
 * the switch in onClick and the callbacks below all run on the main thread alongside the Handlers
 * and the timer tick.
 */
@SuppressLint({"HandlerLeak", "NewApi"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressWarnings("ResourceType")
public class MainActivity extends Activity implements OnClickListener,
        MKOfflineMapListener, IXListViewListener,
        AdapterView.OnItemClickListener {
    // Static so that the static openWaitTakeList and openRobList can switch tabs from other
    // classes. It holds the group of the most recently initialised instance and stays null until
    // init has run, so those two methods must not be called before that.
    public static RadioGroup rg_home_title;
    /* 抢单 */
    public static final int ROB_WHAT = 1;
    /* 待送 */
    public static final int WAIT_TAKE_WHAT = 2;
    // Receives every fix from mLocClient. It stores the position in LoginManager, uploads it when
    // logged in and moves the map, so it depends on loginManager, mBaiduMap and mapView being set
    // first.
    private final MyLocationListenner myListener = new MyLocationListenner();
    // connectPost takes a reply Handler, a URL path, a string tag and a request model. The tag is
    // what refuseHandleData in onStop matches, so the tag strings used below must stay identical
    // to those in onStop.
    private final ConnectServer connectServer = ConnectServer.getInstance();
    public static long Start_Time = 0;
    public static int MAX_DISTANCE = 20;
    // A request to refetch the waiting list. AcceptOrderHandler sets it, and the next timer tick
    // clears it and calls getWaitTakeList. On such a tick the overdue-order check is skipped.
    public static boolean isRefreshWaitTakeList = false;
    // Starts true in onCreate, so the first timer tick requests a location and the address is
    // uploaded. HeartUserAdressHandler sets it again when an upload gets no reply, which makes the
    // next tick retry.
    public static boolean isUpAdress = true;
    // Master data is read from here for the cancel time shown in tv_dec, the heartbeat interval
    // and the customer cancel reasons.
    public static CacheData cacheData = CacheData.getInstance();
    // Set to "true" in onCreate and cleared to an empty string when the user confirms exit in
    // onBackPressed.
    public static String IsActivi;
    private MKOfflineMap mOffline;
    // initCacheFile creates this directory on start. onDestroy deletes only the files directly
    // inside it, so subdirectories and their contents are left in place.
    public static final String CACHEROOTNAME = "mnt/sdcard/kuaidi/worker/cache/";
    private MapView mapView;
    private BaiduMap mBaiduMap;
    public LocationClient mLocClient;
    private GeoCoder mSearch;
    // The last accepted fix. It stays null until the location listener accepts its first good fix,
    // and it is read by the map-status listener and the reset button to measure and recentre the
    // map.
    public static LatLng myLatLng;

    public static boolean isLocation = false;
    public static boolean isUpdate = true;

    private MsgReceiver updateListViewReceiver;

    // Time of the last order poll, in milliseconds. The tick polls again only when more than 5000
    // ms have passed since this time. It is reset to 0 on a missing reply so that the next tick
    // polls at once.
    public long HEART_SEND_TIME;
    // Time of the last heartbeat. Starting at 0 makes the first tick send one as soon as the
    // master data gives an interval.
    public long HEART_ON_LINE_TIME;

    // The order of steps matters. loginManager must be assigned before init, because init reads
    // the login and version state. init must run before initMap, because the map listeners use
    // img_map_reset. The timer is started last, so its first tick a second later finds every view
    // and adapter in place.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Start_Time = System.currentTimeMillis();
        IsActivi = "true";
        isUpAdress = true;
        XGPushConfig.enableDebug(this, false);
        setContentView(R.layout.activity_main);
        initXG();
        MyApplication.getInstance(this).addActivity(MainActivity.this);
        loginManager = LoginManager.getInstance(this);
        // The screen size is stored globally, and onMapStatusChangeFinish uses half of it as the
        // screen centre when it projects back to a map coordinate.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        MyApplication.width = width;
        MyApplication.height = height;
        MyApplication.density = getResources().getDisplayMetrics().density;
        MyApplication.DEVICE_INFO = Tools.getPhoneInfo(MainActivity.this);
        notificationService = NotificationService.getInstance(this);
        mOffline = new MKOfflineMap();
        mOffline.init(this);
        ShareSDK.initSDK(this);
        ShareSDK.setConnTimeout(20 * 1000);
        ShareSDK.setReadTimeout(20 * 1000);
        initCacheFile();
        init();
        intiLoadView();
        initMap();
        Tools.query(this);
        // The cancel time is shown divided by 60 using integer division, so a stored 1800 is
        // displayed as "30" and 90 as "1". onResume repeats this because the master data can
        // change while the activity is away.
        if (cacheData.getMst_data().sndOrdCnlTm != null) {
            tv_dec.setText(String.format(
                    getResources().getString(R.string.home_dec),
                    (cacheData.getMst_data().sndOrdCnlTm.getTm().intValue() / 60)
                            + ""));
        }
        // Starts the self-rescheduling one-second tick. onDestroy removes it.
        timerHandler.postDelayed(timeRunnable, 1000);
        // A user who is logged in but marked off work gets the shutdown dialog straight away, the
        // same dialog WorkHandler shows after a successful off-work request.
        if (loginManager.isLogin() && !loginManager.isWork()) {
            DialogShutDown.show(this);
        }
        Intent intent = new Intent(MainActivity.this, FloatWindowService.class);
        startService(intent);
        if (ConnectServer.DEBUG) {
            Dialog_A_TEST_IP.show(this);
        }
        // Both timestamps start at 0, so the first tick that meets the other conditions polls
        // orders and sends a heartbeat immediately instead of waiting a full interval.
        HEART_SEND_TIME = 0;
        HEART_ON_LINE_TIME = 0;
    }

    /**
     * 初始化信鸽推送
     */
    private void initXG() {
        // The receiver handles the UPDATE_LISTVIEW broadcast by playing a sound and running a tick
        // at once. onDestroy unregisters it, and that pairing is why it is registered here in
        // onCreate.
        updateListViewReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivalio.worker.activity.UPDATE_LISTVIEW");
        registerReceiver(updateListViewReceiver, intentFilter);
        registerPush();
    }

    // Registers the device with the push service. On failure onFail calls this method again
    // straight away, so registration keeps retrying with no delay and no limit until it succeeds.
    private void registerPush() {
        XGPushManager.registerPush(getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Print("成功");
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Print("失败++ token:" + data + ", errCode:" + errCode
                                + ",msg:" + msg);
                        registerPush();
                    }
                });
    }

    /**
     * 初始化地图相关
     */
    private void initMap() {
        // 百度地图
        mapView = (MapView) findViewById(R.id.mapView);
        // Because removeViewAt shifts the later children down, the second call removes the child
        // that was at index 3 before the first removal.
        mapView.removeViewAt(1);
        mapView.removeViewAt(2);
        mBaiduMap = mapView.getMap();
        mBaiduMap
                .setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        // DistanceUtil gives the distance in metres between the new map centre and
                        // the last fix. The reset button appears once the user has panned more
                        // than 5 m away.
                        double distance = DistanceUtil.getDistance(mapStatus.target,
                                myLatLng);
                        img_map_reset.setVisibility(distance > 5 ? View.VISIBLE
                                : View.GONE);
                        // Converts the middle of the screen back to a map coordinate and
                        // reverse-geocodes it. The result then picks the offline city map to
                        // download for wherever the user has panned.
                        LatLng moveLng = mBaiduMap.getProjection()
                                .fromScreenLocation(
                                        new Point(MyApplication.width / 2,
                                                MyApplication.height / 2));
                        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                        reverseGeoCodeOption.location(moveLng);
                        // mSearch is only assigned near the end of initMap, so this listener
                        // relies on no status-change callback arriving before initMap finishes.
                        mSearch.reverseGeoCode(reverseGeoCodeOption);
                    }

                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                    }
                });
        mBaiduMap.setMyLocationEnabled(true);
        // Limits zoom to levels 3 through 19. Every recentring in this class uses level 16, which
        // lies inside that range.
        mBaiduMap.setMaxAndMinZoomLevel(19, 3);
        UiSettings UIset = mBaiduMap.getUiSettings();
        UIset.setCompassEnabled(false);
        UIset.setRotateGesturesEnabled(false);
        UIset.setOverlookingGesturesEnabled(false);
        mapView.showZoomControls(false);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(16f).build()));
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // 返回的定位结果是百度经纬度,默认值gcj02
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔时间为3分钟
        option.setScanSpan(1000 * 60 * 3);
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 开始定位
        LocationHandler.postDelayed(LocationRunnable, 500);
        LocationHandler.postDelayed(LocationRunnable, 1500);
        LocationHandler.postDelayed(LocationRunnable, 2500);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false, null));
        // Starts the offline download for city id 1. Like every call to start, it does nothing
        // unless Wi-Fi is connected.
        start(1);
        // 反地理编码检索
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null or failed reverse-geocode result only shows a toast. A successful one
                // looks up the city by name in the offline list and starts the download of the
                // first matching record.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(MainActivity.this, "抱歉，未能找到结果",
                            Toast.LENGTH_LONG).show();
                } else {
                    ArrayList<MKOLSearchRecord> cityRecords = mOffline
                            .searchCity(result.getAddressDetail().city);
                    if (cityRecords != null) {
                        start(cityRecords.get(0).cityID);
                    }
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        // Binds the title bar, tabs, both lists and map panel, wires their listeners, and then
        // runs the app-version check that decides whether to show the login and guide dialogs.
        title_menu = (ImageView) findViewById(R.id.title_menu);
        rg_home_title = (RadioGroup) findViewById(R.id.rg_home_title);
        img_map_reset = (ImageView) findViewById(R.id.img_map_reset);
        tv_rob = (TextView) findViewById(R.id.tv_rob);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        title_menu.setVisibility(View.VISIBLE);
        rg_home_title.setVisibility(View.VISIBLE);
        title_add = (TextView) findViewById(R.id.title_add);
        title_add.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.GONE);
        title_menu.setOnClickListener(this);
        img_map_reset.setOnClickListener(this);
        tv_rob.setOnClickListener(this);
        title_add.setOnClickListener(this);
        findViewById(R.id.map_title_back).setOnClickListener(this);
        findViewById(R.id.tv_rob).setOnClickListener(this);
        title_add.setText(getResources().getString(R.string.work_down));
        rl_rob = (RelativeLayout) findViewById(R.id.rl_rob);
        rl_wait_take = (RelativeLayout) findViewById(R.id.rl_wait_take);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);

        ll_map_send = (LinearLayout) findViewById(R.id.ll_map_send);
        tv_dec = (TextView) findViewById(R.id.tv_dec);
        rl_rob.setOnClickListener(this);
        rl_wait_take.setOnClickListener(this);
        // Checking the grab tab only swaps the visible panels. Checking any other tab also fetches
        // the waiting list from the server, so every switch to that tab refreshes it.
        rg_home_title
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rb_rob) {
                            rg_home_title
                                    .setBackgroundResource(R.drawable.title_context_right_bg);
                            rl_wait_take.setVisibility(View.GONE);
                            rl_rob.setVisibility(View.VISIBLE);
                        } else {
                            rg_home_title
                                    .setBackgroundResource(R.drawable.title_context_left_bg);
                            rl_wait_take.setVisibility(View.VISIBLE);
                            rl_rob.setVisibility(View.GONE);
                            getWaitTakeList();
                        }
                    }
                });

        list_rob = (ListView) findViewById(R.id.rob_list);
        list_wait_take = (XListView) findViewById(R.id.wait_take_list);
        // Only pull-to-refresh is enabled on the waiting list. onRefresh refetches, while
        // onLoadMore is empty because paging is turned off.
        list_wait_take.setPullLoadEnable(false);
        list_wait_take.setPullRefreshEnable(true);
        list_wait_take.setXListViewListener(this);
        list_rob.setOnItemClickListener(this);
        // Both adapters start with no data. The grab adapter gets AcceptOrderHandler so a row can
        // accept an order directly, and both adapters get SeeMapHandler so a row can open its
        // customer location on the map.
        robAdapter = new HomeRobListAdapter(this, null);
        waitTakeAdapter = new HomeWaitTakeListAdapter(this, null);
        robAdapter.setHandler(AcceptOrderHandler);
        robAdapter.setSeeMapHandler(SeeMapHandler);
        waitTakeAdapter.setSeeMapHandler(SeeMapHandler);
        list_rob.setAdapter(robAdapter);
        list_wait_take.setAdapter(waitTakeAdapter);

        // When the stored version differs from app_version (a fresh install or an update), the
        // login is cleared, the master version is reset to "1", and the master data is rebuilt
        // from the bundled mstStr and saved. The stored version is then updated, so this branch
        // runs once per version. The guide page is shown only on this path.
        if (!loginManager.getAppVerson().equals(app_version)) {
            loginManager.setLogin(false);
            loginManager.setMstVerson("1");
            CacheData.getInstance().setMst_data(MapperUtil.JsonToT(null, mstStr,
                    MasterDataDto.class));
            Tools.insert(MainActivity.this);
            loginManager.setAppVerson(app_version);
            if (!loginManager.isLogin()) {
                DialogLogin.show(this);
            }
            DialogGuidePage.show(MainActivity.this);
        } else {
            if (!loginManager.isLogin()) {
                DialogLogin.show(this);
            }
        }

    }

    /**
     * 初始化 加载控件
     */
    public void intiLoadView() {
        // Both waiting-list placeholders, the empty view and the network-error view, retry the
        // fetch when tapped. The grab placeholder gets no click listener because the tick fills
        // the grab list from local storage.
        RL_wait_take_not_context = (RelativeLayout) findViewById(R.id.RL_wait_take_not_context);
        RL_rob_not_context = (RelativeLayout) findViewById(R.id.RL_rob_not_context);
        RL_wait_take_net = (RelativeLayout) findViewById(R.id.RL_wait_take_net);
        RL_wait_take_not_context.setOnClickListener(this);
        RL_wait_take_net.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Push and map lifecycle calls are paired with onResume. The timer keeps ticking while the
        // activity is paused.
        XGPushManager.onActivityStoped(this);
        mapView.onPause();
    }

    // onNewIntent 会改变 getIntent().
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    // Handling resumes here after onStop disabled it. isAllowHandleData also starts false on the
    // field, so replies that arrive before the first resume are dropped.
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        isAllowHandleData = true;
        isRemind = true;
        // After a logout, the home menu dialog is closed so it cannot act for a user who is no
        // longer logged in.
        if (!loginManager.isLogin()) {
            dimissDialog(DialogHomeMenu.mInstance);
        }
        // The placeholder choice uses whatever the adapter already holds, so the screen does not
        // flash empty. The fresh fetch at the end then replaces it.
        if (waitTakeAdapter.getData() == null) {
            Load_not_context_view(list_wait_take, null,
                    RL_wait_take_not_context, RL_wait_take_not_context);

        } else {
            Load_OK_view(list_wait_take, null,
                    RL_wait_take_not_context, RL_wait_take_not_context);
            waitTakeAdapter.notifyDataSetChanged();
        }
        if (cacheData.getMst_data().sndOrdCnlTm != null) {
            tv_dec.setText(String.format(
                    getResources().getString(R.string.home_dec),
                    (cacheData.getMst_data().sndOrdCnlTm.getTm().intValue() / 60)
                            + ""));
        }
        getWaitTakeList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.RL_wait_take_not_context: {
                getWaitTakeList();
                break;
            }

            case R.id.RL_wait_take_net: {
                getWaitTakeList();
                break;
            }

            case R.id.map_title_back: {
                rl_map.setVisibility(View.GONE);
                break;
            }
            case R.id.img_map_reset: {
                img_map_reset.setVisibility(View.GONE);
                mBaiduMap.animateMapStatus(
                        MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(
                                myLatLng).zoom(16f).build()), 1000);
                break;
            }
            // Grabs the order that SeeMapHandler last put on the map. rob_order_info.ID and order
            // go to the server. rob_order_info.id is the local notification row id from the tick,
            // and deleting that row removes the order from the grab list on the next tick. The map
            // panel closes either way.
            case R.id.tv_rob: {
                if (rob_order_info != null) {
                    DialogProgress.show(this);
                    connectServer.connectPost(
                            AcceptOrderHandler,
                            "/so/rev/g/" + loginManager.getUserId(),
                            "AcceptOrderHandler",
                            new AcceptOrderInModel(loginManager.getMstVerson(),
                                    loginManager.getX(), loginManager.getY(),
                                    null, rob_order_info.ID,
                                    rob_order_info.order,
                                    loginManager.getAddress()));
                    notificationService.delete(rob_order_info.id);
                } else {
                    TipsToast.showTips(this, ToastStates.Warning, "此单无效");
                }
                rl_map.setVisibility(View.GONE);
                break;
            }
            case R.id.title_menu: {
                if (loginManager.isLogin()) {
                    DialogHomeMenu.show(this);
                } else {
                    DialogLogin.show(this);
                }
                break;
            }
            // The button's label is set to the work_down string in init. The request's last field
            // is "0", and on success WorkHandler marks the user off work and shows the shutdown
            // dialog.
            case R.id.title_add: {
                DialogProgress.show(this);
                connectServer.connectPost(WorkHandler, "/cgws/g/"
                        + loginManager.getUserId(), "WorkHandler",
                        new WorkInModel(loginManager.getMstVerson(), null,
                                null, null, "0"));

                break;
            }
            default: {
                break;
            }
        }
    }

    /*************************************
     * 列表点击事件
     ****************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /*************************************
     * 抢单 及 待送 列表事件
     ****************************************/
    public void getWaitTakeList() {
        // Does nothing when logged out. The reply arrives at getWaitTakeListHandler under the tag
        // that onStop refuses.
        if (loginManager.isLogin()) {
            connectServer.connectPost(getWaitTakeListHandler,
                    "/gtwttol/g/" + loginManager.getUserId(),
                    "getWaitTakeListHandler", new InputBaseModel(
                            loginManager.getMstVerson(), null, null, null));
        }
    }

    @Override
    public void onRefresh() {
        getWaitTakeList();
    }

    @Override
    public void onLoadMore() {
    }

    /*************************************
     * 地图离线下载回调函数
     ****************************************/
    @Override
    public void onGetOfflineMapState(int type, int state) {
        // Download-progress and new-map events are only logged. No state changes.
        switch (type) {

            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                // 处理下载进度更新提示
                if (update != null) {
                    Print("开始下载地图:"
                            + String.format("%s : %d%%", update.cityName,
                            update.ratio));
                }
                break;
            }
            case MKOfflineMap.TYPE_NEW_OFFLINE:

                Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                Print("安装地图");
                break;
            default:
                break;
        }
    }

    /**
     * 开始 下载离线地图
     *
     * @param cityid
     */
    public void start(int cityid) {
        // Downloads only over Wi-Fi, so calls without Wi-Fi are dropped and not queued. The
        // location listener applies the same check before its own direct start call.
        if (NetworkUtils.isWifiConnected(this)) {
            mOffline.start(cityid);
        }
    }

    /**
     * 暂停 下载离线地图
     *
     * @param cityid
     */
    public void stop(int cityid) {
        mOffline.pause(cityid);
    }

    /**
     * 创建缓存目录
     */
    private void initCacheFile() {
        // mkdirs creates any missing parent directories. The method does nothing when the path
        // already exists.
        File file = new File(CACHEROOTNAME);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /*************************************
     * 定位回调函数
     ****************************************/
    public class MyLocationListenner implements BDLocationListener {

        /**
         * A fix whose accuracy radius is above 100 m counts as poor while fewer than 5 poor fixes
         * have been seen. Each poor fix increments the counter and retries after 500 ms, and the
         * fifth also shows the permission warning. Once the counter is 5 the condition fails, so
         * the next poor fix is accepted. For example, radius 150 with the counter at 4 raises it
         * to 5, shows the dialog and retries. The following radius-150 fix goes to the else branch
         * and resets the counter to 0.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null)
                return;
            if (location.getRadius() > 100 && location_false_number < 5) {
                location_false_number++;
                if (location_false_number == 5) {
                    DialogCustomAlert.getIstance(MainActivity.this, "警告",
                            T("请确保定位权限、Wifi、移动网络是打开状态，否则无法正常使用快弟。<br>"
                                    + orange("(设置->应用管理->全部->快弟->权限管理->定位)")), false, false,
                            "", null, "确定", null);
                }
                LocationHandler.postDelayed(LocationRunnable, 500);
            } else {
                location_false_number = 0;
                // The SDK's city code is parsed as an int offline-map city id, and the download
                // starts only on Wi-Fi.
                if (location.getCityCode() != null) {
                    if (NetworkUtils.isWifiConnected(MainActivity.this)) {
                        mOffline.start(Integer.parseInt(location.getCityCode()));
                    }
                }
                // 存储当前位置信息
                loginManager.setX(location.getLatitude() + "");
                loginManager.setY(location.getLongitude() + "");
                // Removes the province and city names from the full address string, so a string
                // made of province, city and street keeps only the street part. A blank address
                // becomes a fixed placeholder.
                loginManager.setAddress(StringUtils.isEmpty(location.getAddrStr()) ? "未知街道" : location.getAddrStr().replace(
                        location.getProvince(), "").replace(location.getCity(), ""));
                loginManager.setCity(location.getCity());
                loginManager.setProvince(location.getProvince());
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (loginManager.isLogin()) {
                    // Uploads the position when logged in. Addresses longer than 47 characters are
                    // cut to their first 46 plus "...", so a 60-character address is sent as 49
                    // characters and a 47-character one is sent unchanged.
                    connectServer.connectPost(
                            HeartUserAdressHandler,
                            "/rcrl/g/" + loginManager.getUserId(),
                            "heart_user_adress",
                            new HeartUserAdressModel(
                                    loginManager.getMstVerson(),
                                    loginManager.getX(), loginManager.getY(),
                                    null,
                                    loginManager.getAddress() != null && loginManager.getAddress().length() > 47 ? loginManager
                                            .getAddress().substring(0, 46)
                                            + "..."
                                            : loginManager.getAddress()));
                }
                if (Location_Num == 1) {
                    mBaiduMap.animateMapStatus(
                            MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                                    .zoom(16f).build()), 1000);
                    Location_Num = Location_Num + 1;
                }
                MyLocationData locData = new MyLocationData.Builder().accuracy(0).direction(100)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                // Only the first accepted fix recentres the map. Later fixes just move the
                // location marker, so the user's panning is not undone.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    // The tick runs getNotificationswithouthint and then reposts itself one second later. The loop
    // runs until onDestroy removes the callback, including while the activity is paused or
    // stopped.
    private final Handler timerHandler = new Handler();
    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            getNotificationswithouthint();
            timerHandler.postDelayed(timeRunnable, 1000);
        }
    };

    // The progress dialog is dismissed even when handling is disabled, so a reply that arrives
    // after onStop does not leave it spinning.
    private final Handler WorkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dimissDialog(DialogProgress.mInstance);
            if (isAllowHandleData) {
                if (msg != null && msg.obj != null) {
                    OutputBaseModel bm = MapperUtil.JsonToT(MainActivity.this,
                            msg.obj.toString(), OutputBaseModel.class);
                    if (Tools.isOK(MainActivity.this, bm, true)) {
                        loginManager.setWork(false);
                        DialogShutDown.show(MainActivity.this);
                    }
                } else {
                    TipsToast.showTips(MainActivity.this, ToastStates.Error,
                            R.string.net_error);
                }
            }
        }
    };
    // The server's answer is only checked for errors. When no reply arrives, isUpAdress is set so
    // that the next tick requests a location and the upload runs again.
    public Handler HeartUserAdressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAllowHandleData) {
                if (msg != null && msg.obj != null) {
                    OutputBaseModel outData = MapperUtil.JsonToT(null, msg.obj.toString(),
                            OutputBaseModel.class);
                    Tools.isOK(MainActivity.this, outData, false);
                } else {
                    isUpAdress = true;
                }
            }
        }
    };

    private HomeWaitTakeListAdapter waitTakeAdapter;
    // stopRefresh ends the pull-to-refresh spinner whenever a reply arrives, whether or not the
    // reply carries data.
    private final Handler getWaitTakeListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAllowHandleData) {
                list_wait_take.stopRefresh();
                if (msg != null && msg.obj != null) {
                    WaitTakeOutModel outModel = MapperUtil.JsonToT(MainActivity.this,
                            msg.obj.toString(), WaitTakeOutModel.class);
                    if (Tools.isOK(MainActivity.this, outModel, true)) {
                        if (outModel.content != null
                                && outModel.content.list != null
                                && outModel.content.list.size() > 0) {
                            // Order numbers not stored yet are appended to the existing
                            // comma-separated list of waiting order IDs. The list is not rebuilt
                            // from scratch.
                            String ids = loginManager.getWaitOrderIDs_String();
                            // Wrapping both sides in commas keeps one number from matching inside
                            // another. With stored "101,102" and replied orders 102 and 103, 102
                            // is already present and 103 is appended, giving "101,102,103". A
                            // stored "1010" does not count as containing 10.
                            for (WaitToTakeOrderModel order : outModel.content.list) {
                                if (StringUtils.isBlank(ids)) {
                                    ids = order.order + "";
                                } else if (!("," + ids + ",").contains("," + order.order + ",")) {
                                    ids += "," + order.order;
                                }
                            }
                            loginManager.setWaitOrderIDs(ids);
                            // The badge shows how many orders the server returned, not how many
                            // order IDs are stored.
                            showTips(outModel.content.list.size());
                            Load_OK_view(list_wait_take, null,
                                    RL_wait_take_not_context, RL_wait_take_not_context);
                            waitTakeAdapter.setDate(outModel.content.list);
                        } else {
                            // An empty or missing list clears the adapter and hides the badge, but
                            // it leaves the stored order-ID string unchanged.
                            waitTakeAdapter.setDate(null);
                            showTips(0);
                            Load_not_context_view(list_wait_take, null,
                                    RL_wait_take_not_context, RL_wait_take_not_context);
                        }
                    }
                } else {
                    TipsToast.showTips(MainActivity.this, ToastStates.Error,
                            R.string.net_error);
                }
            }
        }
    };

    // Receives the reply to the overdue-order close that the tick sends. On success the order
    // leaves the adapter, the badge is recounted, the empty view appears when nothing is left, and
    // a timeout dialog offers the order history or a plain dismiss.
    private final Handler CloseOrderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isAllowHandleData) {
                DialogCustomAlert dialog;
                if (msg != null && msg.obj != null) {
                    DeletOrderOutModel outModel = MapperUtil.JsonToT(MainActivity.this, msg.obj.toString(),
                            DeletOrderOutModel.class);
                    if (Tools.isOK(MainActivity.this, outModel, false)
                            && outModel.content != null && outModel.content.order != null) {
                        waitTakeAdapter.delete(outModel.content.order);
                        showTips(waitTakeAdapter.getCount());
                        if (waitTakeAdapter.getData() == null
                                || waitTakeAdapter.getData().size() <= 0) {
                            Load_not_context_view(list_wait_take, null,
                                    RL_wait_take_not_context, RL_wait_take_not_context);
                        }
                        dialog = DialogCustomAlert.getIstanceNew(MainActivity.this,
                                "订单超时",
                                T("您的订单:"
                                        + blue(outModel.content.order.toString())
                                        + "."
                                        + red("已超时。")), false);
                        // getIstanceNew may return null, so each button setup and the show call
                        // check for null separately.
                        if (dialog != null) {
                            dialog.setLeftButton("查看历史订单",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogSendRecord.show(MainActivity.this);
                                            dimissDialog(dialog);
                                        }
                                    });
                        }
                        if (dialog != null) {
                            dialog.setRightButton("确定",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dimissDialog(dialog);
                                        }
                                    });
                        }
                        if (dialog != null) {
                            dialog.show();
                        }
                        if (dialog != null) {
                            dialog.onResume();
                        }
                    }
                }
            }
        }
    };

    // On success the waiting-list refresh is flagged and the wait tab is checked. If the tab was
    // not already selected, its listener fetches the list straight away, and the flag makes the
    // next tick fetch it again.
    private final Handler AcceptOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dimissDialog(DialogProgress.mInstance);
            if (isAllowHandleData) {
                if (msg != null && msg.obj != null) {
                    AcceptOrderOutModel outModel = MapperUtil.JsonToT(MainActivity.this,
                            msg.obj.toString(), AcceptOrderOutModel.class);
                    if (Tools.isOK(MainActivity.this, outModel, true)) {
                        isRefreshWaitTakeList = true;
                        MainActivity.openWaitTakeList();
                    }
                } else {
                    TipsToast.showTips(MainActivity.this, ToastStates.Error,
                            R.string.net_error);
                }
            }
        }
    };

    // The timestamp and isGetSendInfo are updated before the isAllowHandleData check. This is the
    // only place isGetSendInfo becomes true again, so without it polling would stop after the
    // first request.
    private final Handler GetSendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HEART_SEND_TIME = System.currentTimeMillis();
            isGetSendInfo = true;
            if (isAllowHandleData) {
                if (msg != null && msg.obj != null) {
                    GetSendInfoOutModel outModel = MapperUtil.JsonToT(MainActivity.this,
                            msg.obj.toString(), GetSendInfoOutModel.class);
                    if (Tools.isOK(MainActivity.this, outModel, true)) {
                        if (outModel.content != null
                                && outModel.content.orders != null
                                && outModel.content.orders.size() > 0) {
                            for (PushModel item : outModel.content.orders) {
                                // sendIds records pushed orders that have already been announced,
                                // so the same order is not stored or played twice. The check is a
                                // plain substring test on the stored string.
                                if (!loginManager.getSendIds().contains(item.order.toString())) {
                                    String[] ids = loginManager.getSendIds().split(",");
                                    // Caps the announced-ID list. With more than 15 entries, only
                                    // the last 13 are kept and the new order is added, so 16
                                    // stored IDs become entries 3 to 15 plus the new one, 14 in
                                    // total. With 15 or fewer, the new ID is appended.
                                    if (ids != null && ids.length > 15) {
                                        loginManager.setSendIds(ids[ids.length - 13] + ","
                                                + ids[ids.length - 12] + "," + ids[ids.length - 11]
                                                + "," + ids[ids.length - 10] + ","
                                                + ids[ids.length - 9] + "," + ids[ids.length - 8]
                                                + "," + ids[ids.length - 7] + "," + ids[ids.length - 6]
                                                + "," + ids[ids.length - 5] + "," + ids[ids.length - 4]
                                                + "," + ids[ids.length - 3] + "," + ids[ids.length - 2]
                                                + "," + ids[ids.length - 1] + "," + item.order);
                                    } else {
                                        loginManager.setSendIds(loginManager.getSendIds() + "," + item.order);
                                    }
                                    final XGNotification notification = new XGNotification();
                                    notification.setOrder(item.order.toString());
                                    notification.setType(item.type);
                                    notification.setContent(item.toString());
                                    notification.setTime(System.currentTimeMillis());
                                    // A sound plays only when the store accepts the row: the grab
                                    // sound for type "1" and the call sound for type "2". Other
                                    // types are stored silently.
                                    if (notificationService.insertOrder(notification)) {
                                        if ("1".equals(item.type)) {
                                            MediaPlayerTool.getInstance(MainActivity.this).play_Rob();
                                        } else if ("2".equals(item.type)) {
                                            MediaPlayerTool.getInstance(MainActivity.this).play_Call();
                                        }
                                    }
                                }
                                // Types "4", "10" and "12" are inserted again on every poll,
                                // whether or not they were announced, so the tick's close, pay and
                                // close-send lookups still find them.
                                if (StringUtils.equals("4", item.type)
                                        || StringUtils.equals("10", item.type)
                                        || StringUtils.equals("12", item.type)) {
                                    XGNotification temporary = new XGNotification();
                                    temporary.setOrder(item.order.toString());
                                    temporary.setType(item.type);
                                    temporary.setContent(item.toString());
                                    temporary.setTime(System.currentTimeMillis());
                                    notificationService.insertOrder(temporary);
                                }
                            }
                        } else {
                            // An empty order list from a successful poll deletes all stored type
                            // "1" and "2" rows and stops both sounds. The next tick then shows the
                            // grab list as empty.
                            notificationService.deleteType("1");
                            notificationService.deleteType("2");
                            MediaPlayerTool.getInstance(MainActivity.this).stop_Rob();
                            MediaPlayerTool.getInstance(MainActivity.this).stop_Call();
                        }
                    }
                } else {
                    // A missing reply zeroes the timestamp, so the next tick polls again without
                    // waiting 5 seconds.
                    HEART_SEND_TIME = 0;
                }
            }
        }
    };

    // Shows the customer location of a list row on the map. msg.what decides the model type in
    // msg.obj and whether the grab button panel is shown, and the value is also used as the
    // marker's zIndex.
    private final Handler SeeMapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dimissDialog(DialogProgress.mInstance);
            if (isAllowHandleData) {
                if (msg != null && msg.obj != null) {
                    // Clears every previous marker and info window, so only one customer location
                    // is on the map at a time.
                    mBaiduMap.clear();
                    if (msg.what == ROB_WHAT) {
                        ll_map_send.setVisibility(View.VISIBLE);
                        // Stored even when the order has no coordinates. In that case the map
                        // panel stays hidden, but tv_rob can still act on this order if the panel
                        // was already visible.
                        rob_order_info = (PushModel) msg.obj;
                        if (rob_order_info.x != null) {
                            // Records that the map shows a grab order, so the tick closes the map
                            // when the grab list becomes empty.
                            isSeeRobMap = true;
                            rl_map.setVisibility(View.VISIBLE);
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromResource(R.drawable.map_location_ico);
                            LatLng customer_location = new LatLng(
                                    rob_order_info.getX().doubleValue(), rob_order_info.getY().doubleValue());
                            OverlayOptions option = new MarkerOptions()
                                    .position(customer_location).icon(bitmap)
                                    .zIndex(msg.what).title("custom");
                            mBaiduMap.addOverlay(option);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                    .newMapStatus(new MapStatus.Builder().target(
                                            customer_location).zoom(16).build()), 1000);
                            View layout = LayoutInflater.from(MainActivity.this).inflate(
                                    R.layout.map_pop, null);
                            TextView addr = (TextView) layout
                                    .findViewById(R.id.tv_addr);
                            addr.setText("客户位置：" + rob_order_info.addr);
                            InfoWindow mInfoWindow = new InfoWindow(
                                    BitmapDescriptorFactory.fromView(layout),
                                    customer_location, -30, null);
                            mBaiduMap.showInfoWindow(mInfoWindow);
                            // Distances under 100 are shown as "less than 100". Anything else is
                            // shown as "about" plus the value, so 250 is shown as about 250
                            // metres, followed by the grab label.
                            tv_rob.setText((rob_order_info.distance.compareTo(new BigDecimal(100)) == -1 ? "小于100"
                                    : "约" + rob_order_info.distance)
                                    + "米\t抢单");
                        }
                    } else if (msg.what == WAIT_TAKE_WHAT) {
                        ll_map_send.setVisibility(View.GONE);
                        WaitToTakeOrderModel customInfo = (WaitToTakeOrderModel) msg.obj;
                        if (customInfo.x != null) {
                            // A waiting order on the map is not tied to the grab list, so clearing
                            // this flag stops an empty grab list from closing the map.
                            isSeeRobMap = false;
                            rl_map.setVisibility(View.VISIBLE);
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromResource(R.drawable.map_location_ico);
                            LatLng customer_location = new LatLng(
                                    customInfo.getX().doubleValue(), customInfo.getY().doubleValue());
                            OverlayOptions option = new MarkerOptions()
                                    .position(customer_location).icon(bitmap)
                                    .zIndex(msg.what).title("custom");
                            mBaiduMap.addOverlay(option);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                    .newMapStatus(new MapStatus.Builder().target(
                                            customer_location).zoom(16).build()), 1000);
                            View layout = LayoutInflater.from(MainActivity.this).inflate(
                                    R.layout.map_pop, null);
                            TextView addr = (TextView) layout
                                    .findViewById(R.id.tv_addr);
                            addr.setText("客户位置：" + customInfo.addr);
                            InfoWindow mInfoWindow = new InfoWindow(
                                    BitmapDescriptorFactory.fromView(layout),
                                    customer_location, -30, null);
                            mBaiduMap.showInfoWindow(mInfoWindow);
                        }
                    }
                }
            }
        }
    };

    private NotificationService notificationService;
    private LoginManager loginManager;
    private RelativeLayout RL_rob_not_context;
    private RelativeLayout RL_wait_take_net;
    private RelativeLayout RL_wait_take_not_context;
    private ImageView img_map_reset;
    private ListView list_rob;
    private XListView list_wait_take;
    private TextView title_add;
    private ImageView title_menu;
    private TextView tv_dec;
    private TextView tv_rob;
    private TextView tv_tips;
    private HomeRobListAdapter robAdapter;
    private RelativeLayout rl_rob;
    private RelativeLayout rl_wait_take;
    private LinearLayout ll_map_send;
    private RelativeLayout rl_map;
    // Location_Num is compared with 1 in the location listener, and isFirstLoc allows a single
    // recentre on the first good fix.
    public int Location_Num = 0;
    public boolean isFirstLoc = true;
    // Starts false, becomes true in onResume and false again in onStop and onDestroy. Every reply
    // Handler checks it before it touches views.
    public boolean isAllowHandleData = false;
    public boolean isRemind = true;
    // Decides whether an empty grab list on a tick should close the map and drop rob_order_info.
    public boolean isSeeRobMap = true;
    // Counts consecutive poor fixes for the retry and warning logic in the location listener.
    public int location_false_number = 0;
    // Allows only one order poll at a time. The tick clears it when a poll is sent and
    // GetSendHandler sets it when the reply arrives.
    public boolean isGetSendInfo = true;

    // Runs once a second from the timer and also whenever MsgReceiver gets a broadcast. It mirrors
    // the notification store into the UI, sends follow-up requests and schedules the location
    // request. Everything after the allocation dialog requires a login.
    private void getNotificationswithouthint() {
        XGNotification allocatedata = notificationService.findAllocateData(MainActivity.this);
        if (allocatedata != null) {
            // The allocation dialog gets the seconds left in a 60-second window counted from the
            // stored time. A row stored 12.5 s ago gives 60 - 12 = 48. With no allocation row, any
            // open allocation dialog is closed.
            DialogAllocatePage.show(MainActivity.this, MapperUtil.JsonToT(null,
                            allocatedata.getContent(), PushModel.class),
                    60 - (int) ((System.currentTimeMillis() - allocatedata.getTime()) / 1000), allocatedata.getId());
        } else {
            dimissDialog(DialogAllocatePage.mInstance);
        }
        if (loginManager.isLogin()) {
            // The map order is first marked unseen and is marked seen again only when it still
            // appears in the stored grab rows. An order that has disappeared from the store
            // therefore closes the map and clears rob_order_info.
            if (rob_order_info != null) {
                rob_order_info.isSeeMap = false;
            }

            List<XGNotification> robdata = notificationService.findRobListData();
            if (robdata != null && robdata.size() > 0) {
                Load_OK_view(list_rob, null, null, RL_rob_not_context);
                List<PushModel> orderInfoModels = new ArrayList<PushModel>();
                PushModel item;
                for (XGNotification xgNotification : robdata) {
                    // Rows whose content does not parse into a PushModel are deleted, so they are
                    // not parsed again on every tick.
                    item = MapperUtil.JsonToT(null, xgNotification.getContent(), PushModel.class);
                    if (item != null) {
                        // The adapter item carries the notification row id. tv_rob uses it to
                        // delete the row after accepting, while ID and order identify the order to
                        // the server.
                        item.id = xgNotification.getId();
                        orderInfoModels.add(item);
                        if (rob_order_info != null
                                && rob_order_info.ID.equals(item.ID)) {
                            rob_order_info.isSeeMap = true;
                        }
                    } else {
                        notificationService.delete(xgNotification.getId());
                    }
                }
                robAdapter.setDates(orderInfoModels);
                // Runs after the loop, so rob_order_info is dropped only when no stored row
                // matched it on this tick.
                if (rob_order_info != null
                        && !rob_order_info.isSeeMap) {
                    rl_map.setVisibility(View.GONE);
                    rob_order_info = null;
                }
            } else {
                // With no grab rows, the map closes only when it shows a grab order. A waiting
                // order on the map stays open.
                if (isSeeRobMap) {
                    rl_map.setVisibility(View.GONE);
                    rob_order_info = null;
                }
                Load_not_context_view(list_rob, null, null, RL_rob_not_context);
            }
            // Each tick does one of two things: a flagged refetch of the waiting list, or the
            // overdue check. The overdue order is closed through the server, and CloseOrderHandler
            // removes it locally.
            if (isRefreshWaitTakeList) {
                isRefreshWaitTakeList = false;
                getWaitTakeList();
            } else {
                WaitToTakeOrderModel outtimeitem = waitTakeAdapter.getOutTimeOrder();
                if (outtimeitem != null) {
                    connectServer.connectPost(
                            CloseOrderHandler,
                            "/so/cnl/a/g/"
                                    + loginManager.getUserId(),
                            "CloseOrderHandler",
                            new CloseSendInModel(
                                    loginManager
                                            .getMstVerson(), null,
                                    null, null, outtimeitem.ID, outtimeitem.order, null, null));
                }
            }


            // Handles customer-cancel rows. Each order is removed from the waiting adapter and its
            // row is deleted. Only orders still in the stored waiting IDs raise the cancel dialog,
            // which shows the reason looked up from the master data.
            List<XGNotification> delOrderData = notificationService.findCloseOrder();
            PushModel item;
            if (delOrderData != null && delOrderData.size() > 0) {
                for (XGNotification xgNotification : delOrderData) {
                    item = MapperUtil.JsonToT(null, xgNotification.getContent(), PushModel.class);
                    waitTakeAdapter.delete(item.order);
                    showTips(waitTakeAdapter.getCount());
                    if (waitTakeAdapter.getData() == null
                            || waitTakeAdapter.getData().size() <= 0) {
                        Load_not_context_view(list_wait_take, null,
                                RL_wait_take_not_context,
                                RL_wait_take_not_context);
                    }
                    notificationService.delete(xgNotification.getId());
                    // Dialogs are shown only for orders in the stored waiting-ID string, so a
                    // cancel for an order this worker does not hold is removed without any prompt.
                    if (loginManager.getWaitOrderIDs_String().contains("" + item.order)) {
                        // A collection dialog that is open for the same order is closed before the
                        // cancel notice appears.
                        if (DialogCollection.mInstance != null && item.order != null
                                && item.order.equals(DialogCollection.mInstance.order)) {
                            dimissDialog(DialogCollection.mInstance);
                        }
                        final DialogCustomAlert dialog = DialogCustomAlert.getIstanceNew(this, "提醒",
                                T("您的订单:" + blue(item.order.toString()) + "，已被客户取消。"
                                        + orange("取消原因:" + cacheData.getMst_data().getCloseUserReson(item.r) + "。")),
                                false);
                        if (dialog != null) {
                            dialog.setLeftButton("查看历史订单", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogSendRecord.show(MainActivity.this);
                                    dimissDialog(dialog);
                                }
                            });
                        }
                        if (dialog != null) {
                            dialog.setRightButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dimissDialog(dialog);
                                }
                            });
                        }
                        if (dialog != null) {
                            dialog.show();
                        }
                        if (dialog != null) {
                            dialog.onResume();
                        }
                        // Only the number's text is removed and its comma is kept, so "101,102"
                        // becomes ",102" after removing 101. The merge in getWaitTakeListHandler
                        // wraps the string in commas, so leftover separators do not break its
                        // lookup.
                        loginManager.setWaitOrderIDs(loginManager.getWaitOrderIDs_String().replace("" + item.order, ""));
                    }
                }
            }


            // Handles payment rows in the same way as cancels. Type "10" asks the worker to
            // collect cash, and any other type reports an online payment. Both show the price.
            List<XGNotification> payData = notificationService.findPayData();
            if (payData != null && payData.size() > 0) {
                for (XGNotification xgNotification : payData) {
                    item = MapperUtil.JsonToT(null, xgNotification.getContent(), PushModel.class);
                    waitTakeAdapter.delete(item.order);
                    showTips(waitTakeAdapter.getCount());
                    if (waitTakeAdapter.getData() == null || waitTakeAdapter.getData().size() <= 0) {
                        Load_not_context_view(list_wait_take, null, RL_wait_take_not_context, RL_wait_take_not_context);
                    }
                    notificationService.delete(xgNotification.getId());
                    if (loginManager.getWaitOrderIDs_String().contains("" + item.order)) {
                        DialogCustomAlert dialog = DialogCustomAlert.getIstanceNew(MainActivity.this, "提醒",
                                T(("您的订单:" + blue(item.order.toString())
                                        + (xgNotification.getType().equals("10") ? ".客户已付款。<br>您应收取现金￥" : ".已完成。客户在线支付￥")
                                        + orangeBig(item.price + "") + "。")), false);
                        if (dialog != null) {
                            dialog.setLeftButton("查看历史订单",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogSendRecord.show(MainActivity.this);
                                            dimissDialog(dialog);
                                        }
                                    });
                        }
                        if (dialog != null) {
                            dialog.setRightButton("确定",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dimissDialog(dialog);
                                        }
                                    });
                        }
                        if (dialog != null) {
                            dialog.show();
                        }
                        if (dialog != null) {
                            dialog.onResume();
                        }
                        loginManager.setWaitOrderIDs(loginManager.getWaitOrderIDs_String().replace("" + item.order, ""));
                    }
                }
            }

            // A customer withdrawing a call request stops the call sound, deletes every stored
            // type "2" row and shows a notice. Only one such row is handled per tick.
            XGNotification CloseSend = notificationService.findCloseSend();
            if (CloseSend != null) {
                notificationService.delete(CloseSend.getId());
                MediaPlayerTool.getInstance(this).stop_Call();
                notificationService.deleteType("2");
                DialogCustomAlert.getIstance(MainActivity.this, "提示", "指定您的客户已取消寄件", true, false, "取消", null, "确定", null);
            }

            // 每五秒查询一次订单推送信息
            if ("1111111111111111111111111111111111111111".equals(loginManager.getToken())
                    && System.currentTimeMillis() - HEART_SEND_TIME > 5000
                    && isGetSendInfo) {
                // The poll runs only when the stored token equals the constant in the condition
                // above, more than 5 s have passed and no poll is in flight. The timestamp and
                // flag are set before sending, so a slow reply cannot cause a second overlapping
                // request.
                HEART_SEND_TIME = System.currentTimeMillis();
                isGetSendInfo = false;
                connectServer.connectPost(GetSendHandler,
                        "/so/qoo/g/"
                                + loginManager.getUserId(),
                        "GetSendHandler",
                        new WaitTakeOrderInfoInModel(loginManager
                                .getMstVerson(), null,
                                null, null, loginManager.getWaitOrderIDs())
                );
            }

            // 按主数据中的心跳间隔发送心跳包
            if (cacheData != null && cacheData.getMst_data() != null
                    && cacheData.getMst_data().keepHeartTime != null
                    && cacheData.getMst_data().keepHeartTime.getTm() != null
                    && System.currentTimeMillis() - HEART_ON_LINE_TIME > cacheData.getMst_data().keepHeartTime.getTm().longValue() * 1000) {
                // The interval comes from the master data, multiplied by 1000 to give
                // milliseconds, so a value of 30 sends a heartbeat once more than 30000 ms have
                // passed. The reply goes to a fresh, empty Handler and is ignored.
                HEART_ON_LINE_TIME = System.currentTimeMillis();
                connectServer.connectPost(new Handler(),
                        "/khb/g/" + loginManager.getUserId(),
                        "OnLineHandler",
                        new InputBaseModel());
            }

            // Another class sets the static isLocation flag to ask for a single location request
            // on the next tick; isUpAdress (login, registration, a lost upload) asks for one so
            // the address is uploaded. Both are cleared first, so that request runs only once.
            if (isLocation || isUpAdress) {
                isLocation = false;
                isUpAdress = false;
                mLocClient.requestLocation();
            }
        }
    }

    // Posts go to the main thread. LocationRunnable asks for a fix only after the client has
    // started, so requests posted too early are dropped.
    private final Handler LocationHandler = new Handler();
    private final Runnable LocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLocClient != null && mLocClient.isStarted()) {
                mLocClient.requestLocation();
            }
        }
    };

    // The grab order currently shown on the map. SeeMapHandler sets it, tv_rob reads it, and the
    // tick clears it when the order has left the stored grab list.
    private PushModel rob_order_info;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Camera and gallery results are forwarded to the user-info dialog's handler, with the
            // request code as msg.what so it can tell the two sources apart.
            if (requestCode == DialogUserInfo.PIC_FROM_CAMERA || requestCode == DialogUserInfo.PIC_FROM_LOCALPHOTO) {
                // 头像 更换
                Handler imgHandler = DialogUserInfo.getHandler(MainActivity.this);
                Message msg = imgHandler.obtainMessage();
                msg.what = requestCode;
                msg.obj = data;
                imgHandler.sendMessage(msg);
            } else if (requestCode == DialogIndentQuery.SCAN_REQUEST_CODE && data != null) {
                // 扫描查询
                Message msg = DialogIndentQuery.codeHandler.obtainMessage();
                // A scan result's "code" extra is forwarded to the order query dialog. A scan
                // without data is ignored.
                msg.obj = data.getStringExtra("code");
                DialogIndentQuery.codeHandler.sendMessage(msg);
            }
        }
    }

    // Checking the wait tab fires the tab listener, which also fetches the waiting list. Checking
    // a tab that is already selected does not fire it again.
    public static void openWaitTakeList() {
        rg_home_title.check(R.id.rb_wait_take);
    }

    public static void openRobList() {
        rg_home_title.check(R.id.rb_rob);
    }

    // Back never closes the activity directly. Only confirming in the dialog clears IsActivi and
    // ends the application through its onTerminate.
    @Override
    public void onBackPressed() {
        DialogCustomAlert.getIstance(MainActivity.this, "提醒",
                "是否要退出？", false, true, "取消",
                null, "退出", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dimissDialog(DialogCustomAlert.mInstance);
                        MainActivity.IsActivi = "";
                        MyApplication.getInstance(MainActivity.this).onTerminate();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Replies for these tags are dropped while stopped. isAllowHandleData turns handling back
        // on in onResume, and the tags must match those passed to connectPost. A poll's reply
        // still reaches GetSendHandler, which lets polling start again.
        isAllowHandleData = false;
        connectServer.refuseHandleData("WorkHandler");
        connectServer.refuseHandleData("getWaitTakeListHandler");
        connectServer.refuseHandleData("CloseOrderHandler");
        connectServer.refuseHandleData("AcceptOrderHandler");
        connectServer.refuseHandleData("OnLineHandler");
    }

    @Override
    protected void onDestroy() {
        // The teardown stops every source of callbacks: the receiver, geocoder, offline map,
        // location client, map, network layer, timer and media player.
        super.onDestroy();
        isAllowHandleData = false;
        unregisterReceiver(updateListViewReceiver);
        mSearch.destroy();
        mOffline.destroy();
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        // With mapView null, any location callback that still arrives returns early at its mapView
        // check and does not touch the destroyed map.
        mapView = null;
        connectServer.clean();
        cacheData.releaseCacheData();
        timerHandler.removeCallbacks(timeRunnable);
        Clean();
        MediaPlayerTool.getInstance(MainActivity.this).onDestory();
        // The application keeps only activities still alive.
        MyApplication.getInstance(MainActivity.this).activities.remove(MainActivity.this);
        File f = new File(CACHEROOTNAME);
        if (f.exists()) {
            // Only the direct entries of the cache directory are deleted. A subdirectory that
            // still has contents cannot be deleted this way and is left in place.
            File file[] = f.listFiles();
            for (int i = 0; i < file.length; i++)
                file[i].delete();
        } else {
            return;
        }
    }

    // A broadcast plays the grab sound for type "1" or the call sound for type "2", then runs a
    // tick at once, so the new rows appear without waiting up to a second for the timer.
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("1".equals(intent.getStringExtra("type"))) {
                MediaPlayerTool.getInstance(MainActivity.this).play_Rob();
            }
            if ("2".equals(intent.getStringExtra("type"))) {
                MediaPlayerTool.getInstance(MainActivity.this).play_Call();
            }
            getNotificationswithouthint();

        }

    }

    // The count is shown as the badge text. Zero hides the badge completely rather than showing
    // "0".
    public void showTips(int tip_num) {
        if (tip_num != 0) {
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(tip_num + "");
        } else {
            tv_tips.setVisibility(View.GONE);
        }
    }
}
