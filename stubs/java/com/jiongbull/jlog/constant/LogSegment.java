/*
 * Stand-in for JLog's com.jiongbull.jlog.constant.LogSegment (JLog is not served by Maven
 * Central): how many hours of log go into one file.
 */
package com.jiongbull.jlog.constant;

public enum LogSegment {

    /**
     * Only two hours exists here; JLog offers more.
     */
    TWO_HOURS(2);

    private final int mHours;

    LogSegment(int hours) {
        mHours = hours;
    }

    public int getHours() {
        return mHours;
    }
}
