/*
 * Shows a full-width, centered dialog over a heavily dimmed screen, with a close button and a
 * store button. The constructor sets the window attributes, inflates the layout, looks up the
 * views, wires their clicks to this dialog and then makes the window background transparent. The
 * order matters: the lookups need the inflated layout, and the listeners need the looked-up
 * buttons. Clicks come back through onClick, which tells the buttons apart by view id.
 */
package com.lorsavia.gudakcamera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.utils.CommonUtils;

public class GudakbookDialog extends Dialog implements View.OnClickListener {
    private ImageButton closeIb;
    private ImageView contentIv;
    private Button btnMarket;
    public GudakbookDialog(@NonNull Context context) {
        super(context);
        CommonUtils.setDialogMargins(this, 0, 0, 0, 0);

        // A fresh LayoutParams replaces the window's attributes as a whole, so only the dim, size
        // and gravity set here apply; a dim amount of 0.9 darkens the screen behind almost fully.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.9f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dialog_gudak_book);

        getFindViewById();

        eventStart();

        initComponents();
    }
    public void initComponents() {
        setCancelable(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void getFindViewById() {
        closeIb = (ImageButton) findViewById(R.id.close_ib);
        btnMarket = (Button) findViewById(R.id.btnMarket);
        contentIv = (ImageView) findViewById(R.id.content);
    }

    public void eventStart() {
        closeIb.setOnClickListener(this);
        btnMarket.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds a view intent for a store details URI and hands it to CommonUtils.startMarket
            // instead of starting it here.
            case R.id.btnMarket : {
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                marketLaunch.setData(Uri.parse("market://details?id=com.photomon"));
                CommonUtils.startMarket(getContext(), marketLaunch);
                break;
            }
            case R.id.close_ib: {
                dismiss();
                break;
            }
        }
    }
}
