package com.fenbelor.mylibrary.ui.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择框：选中后回调所选日期
 */
public class TimePickerView extends Dialog {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final LinearLayout topbar;
    private final DatePicker timepickerview;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type, String title) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        topbar = new LinearLayout(context);
        topbar.setGravity(Gravity.CENTER);
        TextView tvTitle = new TextView(context);
        tvTitle.setText(title == null ? "选择日期" : title);
        topbar.addView(tvTitle);
        root.addView(topbar);

        timepickerview = new DatePicker(context);
        // 不能选今天以后的日期
        timepickerview.setMaxDate(System.currentTimeMillis());
        root.addView(timepickerview);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (timeSelectListener != null) {
                    Calendar c = Calendar.getInstance();
                    c.set(timepickerview.getYear(), timepickerview.getMonth(), timepickerview.getDayOfMonth());
                    timeSelectListener.onTimeSelect(c.getTime());
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(submit);
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        timepickerview.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public View getTopbar() {
        return topbar;
    }

    public View getTimepickerview() {
        return timepickerview;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        timeSelectListener = listener;
    }
}
