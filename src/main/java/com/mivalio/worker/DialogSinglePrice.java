/*
 * Shows a full-screen price dialog that posts the user's location to "/gepr/p" and fills a list of
 * price rows from the reply. show() reuses the static mInstance and calls onResume after
 * Dialog.show() has run onCreate, so the views exist before the request goes out. The reply lands
 * in PriceHandler, which picks one of three view states through Loading_View, Loading_true and
 * Loading_false. Any failure leaves a tappable message that sends the request again. onStop blocks
 * late replies through isAllowHandleData and clears mInstance.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.worker.model.PriceCellModel;
import com.mivalio.worker.model.PriceInModel;
import com.mivalio.worker.model.PriceOutModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.MyHtml;
import com.mivalio.worker.utils.Tools;

import org.apache.commons.lang.StringUtils;

@SuppressLint({"HandlerLeak", "InflateParams"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogSinglePrice extends Dialog implements View.OnClickListener {

    private static DialogSinglePrice mInstance;

    private RelativeLayout RL_Loading;
    private LinearLayout ll_p;
    private ImageView title_back;
    private TextView title_name;
    private LinearLayout ll_price;
    private TextView tv_not_price;
    private TextView tv_dec;

    private final ConnectServer connectServer = ConnectServer.getInstance();
    private LoginManager loginManager;
    // onResume sets this to true and onStop clears it. PriceHandler ignores every reply while it
    // is false.
    protected boolean isAllowHandleData = true;

    public DialogSinglePrice(Context context) {
        super(context);
    }

    public DialogSinglePrice(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    // The first call constructs the dialog; later calls reuse it and send a fresh request each
    // time, until onDestory sets mInstance back to null.
    public static DialogSinglePrice show(Context context) {
        if (mInstance == null) {
            mInstance = new DialogSinglePrice(context, R.style.FullScreenDialog);
        }
        mInstance.show();
        mInstance.onResume();
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_price);
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(R.style.RightToLeftAnim);
        loginManager = LoginManager.getInstance(context);
        initView();
    }

    private Context context;

    private void initView() {
        title_name = (TextView) findViewById(R.id.title_content);
        title_back = (ImageView) findViewById(R.id.title_back);

        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_name.setText(context.getResources().getString(
                R.string.kuaidi_price));
        ll_price = (LinearLayout) findViewById(R.id.ll_price);
        ll_p = (LinearLayout) findViewById(R.id.ll_p);
        tv_not_price = (TextView) findViewById(R.id.tv_not_price);
        tv_dec = (TextView) findViewById(R.id.tv_dec);
        tv_not_price.setOnClickListener(this);
        RL_Loading = (RelativeLayout) findViewById(R.id.RL_Loading);

    }

    protected void onResume() {
        isAllowHandleData = true;
        // Only the loading view is visible from here until PriceHandler answers.
        Loading_View();
        // The first request sends the stored x and y together with province and city.
        connectServer
                .connectPost(
                        PriceHandler,
                        "/gepr/p",
                        "PriceHandler",
                        new PriceInModel(loginManager.getMstVerson(), loginManager
                                .getX(), loginManager.getY(), null, loginManager
                                .getProvince(), loginManager.getCity()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the failure message retries with x and y set to null, so only province and
            // city are sent.
            case R.id.tv_not_price:
                Loading_View();
                connectServer
                        .connectPost(
                                PriceHandler,
                                "/gepr/p",
                                "PriceHandler",
                                new PriceInModel(loginManager.getMstVerson(),
                                        null, null, null, loginManager
                                        .getProvince(), loginManager
                                        .getCity()));
                break;

            case R.id.title_back:
                dismiss();
                break;
            default:
                break;
        }
    }

    // Each branch ends in exactly one of Loading_true or Loading_false. A reply with content and a
    // non-empty lowPriList shows the rows. Content with an empty or null list shows content.txt
    // plus the refresh suffix, and a missing content shows a fixed message. A reply that
    // Tools.isOK rejects shows the server message, and a null message or payload shows the network
    // message.
    public Handler PriceHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Tools.dimissDialog(DialogProgress.mInstance);
            if (isAllowHandleData) {
                if (msg != null && msg.obj != null) {
                    PriceOutModel model = MapperUtil.JsonToT(null, msg.obj
                            .toString(), PriceOutModel.class);
                    if (Tools.isOK(context, model, false)) {
                        if (model.content != null) {
                            if (model.content.lowPriList != null && model.content.lowPriList.size() > 0) {
                                Loading_true();
                                // Old rows are removed first, so a retry that succeeds does not
                                // add a second copy of the list.
                                ll_price.removeAllViews();
                                tv_dec.setText(model.content.comment);
                                for (PriceCellModel item : model.content.lowPriList) {
                                    ll_price.addView(getPriceCellView(item));
                                }
                            } else {
                                // The server's txt explains the empty list, and it gets the same
                                // refresh suffix as the fixed failure messages.
                                Loading_false(model.content.txt + "，点击刷新");
                            }
                        } else {
                            Loading_false("该城市还未开通，点击刷新");
                        }
                    } else {
                        Loading_false("服务器异常，点击刷新");
                    }
                } else {
                    Loading_false("网络连接失败，点击刷新");
                }
            }

        }

    };

    // Builds one row. The name line is txt wrapped by MyHtml.blackBig, followed by "<br>" and the
    // comment wrapped by MyHtml.gray only when the comment is not blank, and MyHtml.T renders it.
    // firPri and addPri are shown through toString, so both must be non-null.
    private View getPriceCellView(PriceCellModel model) {
        // With a null parent, the root layout_ attributes of the cell layout are not applied when
        // it is inflated.
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_single_price_cell, null);
        ((TextView) v.findViewById(R.id.tv_name)).setText(MyHtml.T(MyHtml
                .blackBig(model.txt)
                + (StringUtils.isNotBlank(model.comment) ? "<br>"
                + MyHtml.gray(model.comment) : "")));
        ((TextView) v.findViewById(R.id.tv_frist_price))
                .setText(model.firPri.toString());
        ((TextView) v.findViewById(R.id.tv_add_price)).setText(model.addPri
                .toString());

        return v;
    }

    // Each of the three view methods sets RL_Loading, tv_not_price and ll_p together, so exactly
    // one of them is visible. Loading_false also writes dec into tv_not_price, which doubles as
    // the retry button.
    private void Loading_View() {
        // 正在加载显示的View
        RL_Loading.setVisibility(View.VISIBLE);
        tv_not_price.setVisibility(View.GONE);
        ll_p.setVisibility(View.GONE);
    }

    private void Loading_true() {
        // 加载完成或者已经开通城市的View
        RL_Loading.setVisibility(View.GONE);
        tv_not_price.setVisibility(View.GONE);
        ll_p.setVisibility(View.VISIBLE);
    }

    private void Loading_false(String dec) {
        // 加载完成或者未开通城市的View
        RL_Loading.setVisibility(View.GONE);
        tv_not_price.setVisibility(View.VISIBLE);
        tv_not_price.setText(dec);
        ll_p.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared before the tagged request is refused and mInstance is reset, so the
        // next show() creates a new dialog and runs onCreate again.
        isAllowHandleData = false;
        connectServer.refuseHandleData("PriceHandler");
        onDestory();
    }

    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
}
