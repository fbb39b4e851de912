/*
 * Shows a full-screen dialog that loads an order count for the logged-in user and offers a button
 * that posts a work request and closes the dialog once the reply is accepted. show() reuses the
 * static mInstance and calls onResume, which posts the count request. The two Handler fields parse
 * the replies on the thread that created the dialog. Both handlers and onStop share
 * isAllowHandleData, so replies that arrive after the dialog stops are dropped, and onStop clears
 * mInstance so the next show() builds a new dialog.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.model.OrderNumberoutModel;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.model.WorkInModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogShutDown extends Dialog implements View.OnClickListener {
    private LoginManager loginManager;
    private final ConnectServer connectServer = ConnectServer.getInstance();
    /**
     * onResume resets this to true and onStop clears it; both handlers check it before touching
     * any view, so a reply that comes back after the dialog stopped changes nothing.
     */
    private boolean isAllowHandleData = true;
    private ImageView title_menu;
    private ImageView title_logo;
    private TextView tv_order_number;

    public DialogShutDown(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * The first call constructs the dialog, and Dialog.show() then runs onCreate, so
     * tv_order_number already exists when onResume is called here. Later calls reuse the same
     * instance until onDestory clears it.
     */
    public static DialogShutDown show(Context context) {
        if (mInstance == null) {
            mInstance = new DialogShutDown(context,
                    R.style.FullScreenDialog);
        }
        mInstance.show();
        mInstance.onResume();
        return mInstance;
    }

    /**
     * Shared singleton read by show(), onDestory and the exit confirmation in onBackPressed.
     */
    public static DialogShutDown mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shut_down);
        this.setCanceledOnTouchOutside(false);
        loginManager = LoginManager.getInstance(context);
        initView();
        onResume();
    }

    private void initView() {
        title_menu = (ImageView) findViewById(R.id.title_menu);
        title_logo = (ImageView) findViewById(R.id.title_logo);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        findViewById(R.id.tv_up_line).setOnClickListener(this);
        title_menu.setVisibility(View.VISIBLE);
        title_menu.setOnClickListener(this);
        title_logo.setVisibility(View.VISIBLE);
    }

    private final Context context;

    public void onResume() {
        isAllowHandleData = true;
        // The label shows 0 until OrderNumberHandler replaces it, so a failed or ignored reply
        // leaves 0 rather than an older count.
        tv_order_number.setText("0");
        // The tag string passed here is the same one onStop later hands to refuseHandleData.
        connectServer
                .connectPost(
                        OrderNumberHandler,
                        "/gtordcnt/g/" + loginManager.getUserId(),
                        "OrderNumberHandler",
                        new InputBaseModel(loginManager.getMstVerson(), null, null, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_up_line:
                // WorkHandler closes this progress dialog as its first step, whatever the reply
                // is.
                DialogProgress.show(context);
                connectServer
                        .connectPost(
                                WorkHandler,
                                "/cgws/g/" + loginManager.getUserId(),
                                "WorkHandler",
                                new WorkInModel(loginManager.getMstVerson(), null, null, null, "1"));
                break;

            case R.id.title_menu:
                // The home menu opens only for a logged-in user; otherwise the login dialog is
                // shown.
                if (loginManager.isLogin())
                    DialogHomeMenu.show(context);
                else
                    DialogLogin.show(context);
                break;

            default:
                break;
        }
    }

    /**
     * super.onBackPressed is not called, so Back never closes the dialog directly. It opens a
     * confirmation whose confirm button closes the alert, clears MainActivity.IsActivi, closes
     * this dialog and calls the application's onTerminate. The cancel button is given no listener.
     */
    @Override
    public void onBackPressed() {
        DialogCustomAlert.getIstance(context, "提醒", "是否要退出？", false, true, "退出",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.dimissDialog(DialogCustomAlert.mInstance);
                        MainActivity.IsActivi = "";
                        Tools.dimissDialog(mInstance);
                        MyApplication.getInstance(context).onTerminate();
                    }
                }, "取消", null);
    }

    /**
     * A missing message or payload shows a network error toast. Otherwise the JSON is mapped to
     * OrderNumberoutModel, and when Tools.isOK accepts it and content is present, its cnt is
     * displayed.
     */
    private final Handler OrderNumberHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Tools.dimissDialog(DialogProgress.mInstance);
            if (isAllowHandleData) {
                if (msg != null && msg.obj != null) {
                    OrderNumberoutModel model = MapperUtil.JsonToT(context,
                            msg.obj.toString(), OrderNumberoutModel.class);
                    if (Tools.isOK(context, model, true)) {
                        if (model.content != null) {
                            // Appending an empty string turns cnt into a String, so the text
                            // overload of setText is used; a cnt of 7 shows "7".
                            tv_order_number.setText(model.content.cnt + "");
                        }
                    }

                } else {
                    TipsToast.showTips(context, ToastStates.Error,
                            R.string.net_error);
                }
            }
        }

    };

    /**
     * Only an accepted reply sets the work flag and closes this dialog. MainActivity.isLocation is
     * set for any reply that has a payload, whether or not it was accepted.
     */
    private final Handler WorkHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Tools.dimissDialog(DialogProgress.mInstance);
            if (isAllowHandleData) {
                if (msg != null && msg.obj != null) {
                    OutputBaseModel model = MapperUtil.JsonToT(context,
                            msg.obj.toString(), OutputBaseModel.class);
                    if (Tools.isOK(context, model, true)) {
                        loginManager.setWork(true);
                        dismiss();
                    }
                    MainActivity.isLocation = true;
                } else {
                    TipsToast.showTips(context, ToastStates.Error,
                            R.string.net_error);
                }
            }
        }

    };

    @Override
    protected void onStop() {
        // The flag is cleared first, so a reply already queued on either Handler is ignored from
        // this point on.
        isAllowHandleData = false;
        connectServer.refuseHandleData("WorkHandler");
        connectServer.refuseHandleData("OrderNumberHandler");
        super.onStop();
        // Clearing mInstance here makes the next show() build a new dialog instead of reusing this
        // dismissed one.
        onDestory();
    }

    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
}
