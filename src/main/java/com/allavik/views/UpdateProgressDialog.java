/*
 * Wraps a Dialog that shows an update progress bar, a loading text and a cancel button. The
 * constructor only caches the default display. builder() inflates the layout and creates the
 * dialog, so it must run before show or dismiss, which use the dialog directly.
 */
package com.allavik.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allavik.fhc.R;

public class UpdateProgressDialog {

    private Context mContext;
    private Dialog dialog;
    private Display display;
    private TextView Text_loading;

    private ProgressBar progressBar;
    private Button btnCancel;

    private onCancelListener mListener;

    public UpdateProgressDialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public UpdateProgressDialog builder() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.map_update_layout, null);
        // The minimum width is 76% of the display width, truncated; a 1080-pixel-wide display
        // gives 820.
        view.setMinimumWidth((int) (display.getWidth() * 0.76));

        dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        Text_loading = (TextView) view.findViewById(R.id.Text_loading);
        progressBar = (ProgressBar) view.findViewById(R.id.map_update_progress);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before notifying. Because mListener is read at click time, a listener
                // set after builder() still gets the callback.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        return this;
    }

    public UpdateProgressDialog setLoadingText(CharSequence text) {
        // These views stay null until builder() runs, so text or progress set earlier is dropped
        // rather than failing.
        if (Text_loading != null) {
            Text_loading.setText(text);
        }
        return this;
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnCancelListener(onCancelListener listener) {
        mListener = listener;
    }

    public interface onCancelListener {
        void onCancel();
    }

}
