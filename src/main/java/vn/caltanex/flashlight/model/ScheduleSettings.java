/*
 * Holds a saved schedule: an enabled flag, start and end times as longs, and a days string such as
 * "2|6", or "0" for none, in the form ScheduledActivity writes. Only the times and the days have
 * getters.
 */
package vn.caltanex.flashlight.model;

public class ScheduleSettings {
    private boolean enabled;
    private long startTime;
    private long endTime;
    private String days;

    public ScheduleSettings(boolean enabled, long startTime, long endTime, String days) {
        this.enabled = enabled;
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getDays() {
        return this.days;
    }
}
