/*
 * Shows a bottom sheet whose camera and photo entries call a listener supplied by the caller,
 * while its close entry dismisses it. One shared instance is kept. show attaches the listener only
 * after showing, because the views exist only once onCreate has set the content.
 */
package com.mivalio.worker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivalio.worker.utils.MyApplication;
import com.mivalio.worker.utils.Tools;

public class DialogChangeHead extends Dialog implements View.OnClickListener {

    public static DialogChangeHead mInstance;

    public DialogChangeHead(Context context) {
        super(context);
    }

    public DialogChangeHead(Context context, int theme) {
        super(context, theme);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_head);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // 96% of the stored screen width, truncated to an int; for example, 1080 gives 1036.
        p.width = (int) (MyApplication.width * 0.96);

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomToTopAnim);
        window.setAttributes(p);
        // This later call overrides the earlier false, so tapping outside does close the sheet.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_close).setOnClickListener(this);
    }

    public static DialogChangeHead show(Context context, View.OnClickListener onClickListener) {
        if (mInstance == null) {
            mInstance = new DialogChangeHead(context, R.style.SiftDialog);
        }
        mInstance.show();
        mInstance.setListener(onClickListener);
        return mInstance;
    }

    public void setListener(View.OnClickListener onClickListener) {
        findViewById(R.id.tv_camera).setOnClickListener(onClickListener);
        findViewById(R.id.tv_Photo).setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                Tools.dimissDialog(this);
                break;
            default:
                break;
        }
        // Only tv_close is wired to this method. Clearing the shared instance makes the next show
        // build a new sheet.
        onDestory();
    }

    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
}
