/*
 * Focusable bottom popup with year, month and day NumberPickers. showSelector parses the current
 * text to preselect values. Changing year or month reruns updateDayMax, so the day picker's top
 * matches that month. OK passes the values to GetDate as strings with Chinese unit characters and
 * then dismisses; Cancel only dismisses.
 */
package com.cyrotec.god.view.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.cyrotec.god.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期（年、月、日）选择弹窗，结果形如 "1990年"、"01月"、"01日"
 */
public class DateSelectorPop extends PopupWindow {

    /**
     * Used with find(), so the match may sit anywhere in the text, and each number may have any
     * count of digits.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("(\\d+)年(\\d+)月(\\d+)日");

    private NumberPicker npYear;
    private NumberPicker npMonth;
    private NumberPicker npDay;
    private GetDate mGetDate;

    public DateSelectorPop(Context context, GetDate getDate) {
        // The final true makes the window focusable, so it takes input ahead of the activity
        // beneath.
        super(View.inflate(context, R.layout.cv_date_selector_pp, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mGetDate = getDate;
        // Android needs a background drawable before setOutsideTouchable can dismiss the popup on
        // an outside touch, at least on older versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);

        View view = getContentView();
        npYear = (NumberPicker) view.findViewById(R.id.np_year);
        npMonth = (NumberPicker) view.findViewById(R.id.np_month);
        npDay = (NumberPicker) view.findViewById(R.id.np_day);
        npYear.setMinValue(1900);
        // Years run from 1900 to the current year read at construction time.
        npYear.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npDay.setMinValue(1);
        // 31 is only a starting cap; updateDayMax narrows it for the chosen month.
        npDay.setMaxValue(31);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMax();
            }
        };
        // The day picker has no listener, because the day never changes the other pickers' ranges.
        npYear.setOnValueChangedListener(listener);
        npMonth.setOnValueChangedListener(listener);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetDate != null) {
                    // Year is printed unpadded, while month and day are padded to two digits:
                    // 1990, 3 and 7 become 1990年, 03月, 07日. Locale.US keeps the digits ASCII.
                    mGetDate.getDate(npYear.getValue() + "年",
                            String.format(Locale.US, "%02d月", npMonth.getValue()),
                            String.format(Locale.US, "%02d日", npDay.getValue()));
                }
                dismiss();
            }
        });
    }

    // 当月的天数
    private void updateDayMax() {
        // Sets the first day of the chosen month on a cleared Calendar (months are 0-based, hence
        // the -1) and takes its actual maximum. For example, year 2000 with month 2 gives 29, and
        // 1900 with month 2 gives 28. NumberPicker lowers the day to the new maximum when it is
        // larger.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(npYear.getValue(), npMonth.getValue() - 1, 1);
        npDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * 在底部弹出，按当前文本（yyyy年MM月dd日）预选日期
     */
    public void showSelector(View anchor, String currentText) {
        // Defaults to year 1990, month 1, day 1 when the text is null or does not match.
        int year = 1990;
        int month = 1;
        int day = 1;
        if (currentText != null) {
            Matcher matcher = DATE_PATTERN.matcher(currentText);
            if (matcher.find()) {
                // A digit run too long for an int makes parseInt throw NumberFormatException.
                year = Integer.parseInt(matcher.group(1));
                month = Integer.parseInt(matcher.group(2));
                day = Integer.parseInt(matcher.group(3));
            }
        }
        npYear.setValue(year);
        // Month is set before updateDayMax and day after it, so a day such as 29 is checked
        // against that month's length.
        npMonth.setValue(month);
        updateDayMax();
        npDay.setValue(day);
        // Shown at the bottom of the window that anchor belongs to.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface GetDate {
        void getDate(String year, String month, String day);
    }
}
