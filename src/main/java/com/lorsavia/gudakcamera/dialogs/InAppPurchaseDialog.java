/*
 * Shows a full-width purchase prompt over a dimmed screen, with a picture chosen by the device
 * language, a buy button and a close button. The constructor sets the window, inflates the layout,
 * finds and wires the views, then runs initComponents. A caller learns of the buy choice by
 * registering a SingleButtonCallback. Pressing buy invokes the callback with POSITIVE, if one is
 * set, and then dismisses; pressing close only dismisses, and the callback does not hear about it.
 */
package com.lorsavia.gudakcamera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import java.util.Locale;

public class InAppPurchaseDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    public enum DialogAction {
        POSITIVE, CLOSE
    }

    protected SingleButtonCallback onCallback;

    public interface SingleButtonCallback {
        void onClick(@NonNull InAppPurchaseDialog dialog, @NonNull DialogAction which);
    }

    /**
     * Must be called after construction, because initComponents, run at the end of the
     * constructor, resets the callback to null.
     */
    public void setCallback(SingleButtonCallback callback) {
        this.onCallback = callback;
    }

    private ImageButton closeIb;
    private Button buyBt;
    private ImageView contentIv;

    public InAppPurchaseDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        CommonUtils.setDialogMargins(this, 0, 0, 0, 0);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.9f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dialog_in_app_purchase);

        getFindViewById();

        eventStart();

        initComponents();
    }

    public void initComponents() {
        onCallback = null;
        setCancelable(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // From API 24 (N) the first entry of the configuration's locale list is used; older
        // releases read the single deprecated locale field. Only the language code is compared, so
        // ko-KR and ko both pick the Korean image and every other language gets the English one.
        Locale current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getContext().getResources().getConfiguration().getLocales().get(0) : getContext().getResources().getConfiguration().locale;
        if (current.getLanguage().equals("ko")) {
            contentIv.setImageResource(R.drawable.buy_content_kr);
        } else {
            contentIv.setImageResource(R.drawable.buy_content_en);
        }
    }

    public void getFindViewById() {
        closeIb = (ImageButton) findViewById(R.id.close_ib);
        buyBt = (Button) findViewById(R.id.buy_bt);
        contentIv = (ImageView) findViewById(R.id.content);
    }

    public void eventStart() {
        closeIb.setOnClickListener(this);
        buyBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the fields filled in getFindViewById.
        if (v == closeIb) {
            dismiss();
        } else if (v == buyBt) {
            if (onCallback != null) {
                onCallback.onClick(this, DialogAction.POSITIVE);
            }
            dismiss();
        }
    }
}
