/*
 * The constructor wires both buttons. OK builds a Calendar from the pickers and reports it. Cancel
 * goes through Dialog.cancel, so the cancel listener reports null, as it also does on back. The
 * answered flag keeps a cancel after OK from reporting a second time.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lanvitix.jb_clube.R;

import java.util.Calendar;

/**
 * Asks for a date (and a time, for DATE_TIME) on the date_time_picker layout; the listener gets
 * the chosen Calendar, or null when the dialog is cancelled.
 */
public class MyDatePickerDialog extends Dialog {
    public enum DATE_PICKER_TYPE { DATE_ONLY, DATE_TIME }

    public interface MyDatePickerInterface {
        void onDateSelected(Calendar date);
    }

    /**
     * Set only by OK, and checked by the cancel listener to stay silent after a date was given.
     */
    private boolean answered = false;

    public MyDatePickerDialog(Context context, DATE_PICKER_TYPE type, MyDatePickerInterface listener) {
        super(context);
        setContentView(R.layout.date_time_picker);
        setTitle(R.string.selecione_a_data);
        DatePicker dp = findViewById(R.id.datePicker1);
        TimePicker tp = findViewById(R.id.timePicker1);
        tp.setIs24HourView(true);
        tp.setVisibility(type == DATE_PICKER_TYPE.DATE_TIME ? View.VISIBLE : View.GONE);

        findViewById(R.id.button1).setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            // Five-argument Calendar.set leaves seconds and milliseconds alone, so they are zeroed
            // here to land on a whole minute.
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            if (type == DATE_PICKER_TYPE.DATE_TIME)
                c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getHour(), tp.getMinute());
            else
                c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), 0, 0);
            // Set before dismiss so that a cancel firing afterwards does not also report null.
            answered = true;
            dismiss();
            if (listener != null)
                listener.onDateSelected(c);
        });
        findViewById(R.id.button2).setOnClickListener(v -> cancel());
        setOnCancelListener(d -> {
            if (!answered && listener != null)
                listener.onDateSelected(null);
        });
    }
}
