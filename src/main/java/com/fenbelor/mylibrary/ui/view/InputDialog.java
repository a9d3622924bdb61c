package com.fenbelor.mylibrary.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenbelor.ymlibrary.R;

/**
 * 输入对话框：标题、输入框、确定和取消（按钮先关闭对话框再回调）
 */
public class InputDialog {

    public static class Builder extends CustomDialog.Builder {
        private final EditText editText;

        public Builder(Context context) {
            super(context);
            editText = new EditText(context);
            editText.setSingleLine(true);
        }

        @Override
        public CustomDialog.Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return super.setPositiveButton(text, dismissFirst(listener));
        }

        @Override
        public CustomDialog.Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return super.setNegativeButton(text, dismissFirst(listener));
        }

        public EditText getEditText() {
            return editText;
        }

        /**
         * 输入框放在内容的位置
         */
        @Override
        public CustomDialog create() {
            CustomDialog dialog = super.create();
            View message = dialog.findViewById(R.id.tv_dialog_message);
            ViewGroup parent = (ViewGroup) message.getParent();
            int index = parent.indexOfChild(message);
            parent.removeView(message);
            parent.addView(editText, index);
            return dialog;
        }

        private static DialogInterface.OnClickListener dismissFirst(final DialogInterface.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.onClick(dialog, which);
                }
            };
        }
    }
}
