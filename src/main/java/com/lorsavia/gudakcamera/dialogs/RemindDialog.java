/*
 * Shows a countdown until ConfigHelper reports the remind period over, refreshing the text once a
 * second. onCreateView inflates the layout, starts the countdown and blocks cancelling by an
 * outside touch. setRemind then reposts itself on the text view until the period ends, the dialog
 * is dismissed or an exception is thrown. The optional listener hears remind when the period ends
 * and dismiss when the dialog closes.
 */
package com.lorsavia.gudakcamera.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsavia.gudakcamera.R;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.utils.CommonUtils;

public class RemindDialog extends DialogFragment {

    private TextView tvRemind;
    /**
     * Set on dismiss and never cleared, so a pending repost finds it and ends the loop.
     */
    private boolean stopRemind = false;
    private RemindListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_remind, container, false);
        dialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvRemind = (TextView) dialog.findViewById(R.id.tvRemind);
        setRemind();

        getDialog().setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        stopRemind = true;
        if (listener != null) {
            listener.dismiss();
        }
    }

    public void setListener(RemindListener listener) {
        this.listener = listener;
    }

    /**
     * On each pass, if checkRemindRoll says the period is over, the listener is told and nothing
     * is reposted; otherwise the remaining time is shown and another pass is scheduled 1000 ms
     * later.
     */
    private void setRemind() {
        if (stopRemind) {
            return;
        }
        boolean end = ConfigHelper.checkRemindRoll(getContext());
        if (end) {
            if (listener != null) {
                listener.remind();
            }
        } else {
            try {
                long rollTime = ConfigHelper.getRemindRollTime(getContext());
                long endTime = rollTime + ConfigHelper.getRemindTime();
                // Example: a stored time of 1,000 plus a remind time of 60,000, read at 31,000,
                // leaves 30,000 ms.
                long remain = endTime - System.currentTimeMillis();
                String remainStr = CommonUtils.dateDifference(remain);
                tvRemind.setText(String.format(getString(R.string.remind_film), remainStr));
                tvRemind.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRemind();
                    }
                }, 1000L);
            } catch (Exception e) {
                // An exception from the config reads or the formatting skips the repost, so the
                // countdown stops after printing it.
                e.printStackTrace();
            }
        }
    }

    public interface RemindListener {
        void remind();
        void dismiss();
    }
}
