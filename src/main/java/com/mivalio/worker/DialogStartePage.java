/*
 * Shows a full-screen start page that closes itself four seconds after it is created. show()
 * always builds a new dialog and stores it in mInstance, and the Back key is ignored. onStop
 * clears mInstance once the dialog goes away.
 */
package com.mivalio.worker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mivalio.worker.utils.Tools;

@SuppressLint({"HandlerLeak", "InflateParams"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DialogStartePage extends Dialog implements View.OnClickListener {


    public DialogStartePage(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static DialogStartePage show(Context context) {
        mInstance = new DialogStartePage(context, R.style.FullScreenDialog);
        mInstance.show();
        return mInstance;
    }

    public static DialogStartePage mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_start_page);
        this.setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(R.style.StartPageAnim);
        initView();
        // The Handler uses the looper of the thread running onCreate. The runnable reads mInstance
        // only when it fires after 4000 ms, so it dismisses whichever instance is current at that
        // moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Tools.dimissDialog(mInstance);
            }
        }, 4000);
    }

    private final Context context;

    private void initView() {

    }

    // Left empty so that Back cannot close the start page before the timer does.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                dismiss();
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the page has closed, mInstance is null here, so the timer that fires later finds no
        // stored instance.
        onDestory();
    }

    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
}
