/*
 * Builds a dialog with an optional title, a message and up to two buttons from the dialog_custom
 * layout. The Builder collects the texts and listeners, and create fills in the views. A button
 * with no text is hidden. A button with no listener dismisses the dialog itself, while a button
 * with a listener leaves closing to that listener. create does not show the dialog.
 */
package com.fenbelor.mylibrary.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbelor.ymlibrary.R;

/**
 * 提示对话框：标题、内容、确定和取消按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The setters return the same Builder, so calls can be chained. Calling a setter again
     * replaces the earlier value.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // The resource id is resolved to text right away through the Builder's context.
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // A window feature can only be requested before content is set, so this call must come
            // before setContentView.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
            // Only null hides the title. An empty string leaves an empty title row visible.
            tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
            tvTitle.setText(title);
            ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
            // Each button gets its own DialogInterface constant, so a shared listener can tell
            // which one was clicked.
            bindButton(dialog, dialog.findViewById(R.id.btn_dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, dialog.findViewById(R.id.btn_dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A button with null text stays hidden and gets no click handler.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, the dialog stays open after the click. The listener
                    // must call dismiss if the dialog should close.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
