// Stand-in for prolificinteractive material-calendarview 2.x OnDateSelectedListener.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
