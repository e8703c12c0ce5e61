package com.welrenor.indian.railway;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Picker that writes the chosen date back into the EditText it was opened from.
 */
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    EditText txtDate;

    /**
     * Used by the system to restore the dialog when the screen is recreated; the field is then
     * found again by the id kept in the arguments.
     */
    public DateDialog() {
    }

    /**
     * @param view View that called this dialog
     */
    public DateDialog(View view) {
        //We get the textView calling this dialog
        //so we can change his text later
        txtDate = (EditText) view;
        Bundle args = new Bundle();
        args.putInt("view", view.getId());
        setArguments(args);
    }

    /**
     * @param savedInstanceState - bundle with saved state of application
     * @return created dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, which is the form DatePickerDialog expects.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * @param view       date picker that called this callback
     * @param year       year
     * @param month      month
     * @param dayOfMonth day of month
     */
    @Override
    public void onDateSet(DatePicker view, int year,
                          int month, int dayOfMonth) {

        // Day and month are padded to two digits, and the month is shifted from zero-based, so day
        // 5 in month index 2 becomes "05-03-" followed by the year.
        String dayText = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
        int mm = month + 1;
        String monthText = mm < 10 ? "0" + mm : mm + "";

        if (txtDate == null) {
            txtDate = getActivity().findViewById(getArguments().getInt("view"));
        }
        txtDate.setText(dayText + "-" + monthText + "-" + year);
    }
}
