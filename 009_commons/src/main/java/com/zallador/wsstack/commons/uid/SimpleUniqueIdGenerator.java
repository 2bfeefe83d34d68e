package com.zallador.wsstack.commons.uid;

import java.text.NumberFormat;

/**
 * SimpleUniqueId generates a (hopefully) unique identifier of the format shown below:
 * [currentime in milliseconds, 13 numbers]-[counter (10 numbers)] e.g., 1255343924529-5555555555
 *
 */
public class SimpleUniqueIdGenerator {

    private static final long COUNTER_NOT_STARTED = -1L;
    private static final long COUNTER_MAX = 9999999999L;
    private static final long COUNTER_MIN = 0L;
    private static long counter = COUNTER_NOT_STARTED;

    /**
     * Advances the counter, wrapping around to COUNTER_MIN after COUNTER_MAX.
     * 
     * @return long
     */
    private static synchronized long count() {
        if (counter == COUNTER_MAX) {
            counter = COUNTER_MIN;
        } else {
            counter++;
        }

        return counter;
    }

    /**
     * getCounter
     * 
     * @return String containing the counter
     */
    private static String getCounter() {
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(10);
        numberFormat.setMinimumIntegerDigits(10);
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(count());
    }

    /**
     * @return a String containing the unique ID.
     */
    public static String generateUniqueId() {
        StringBuffer buffer = new StringBuffer(String.valueOf(System.currentTimeMillis()));
        buffer.append('-');
        buffer.append(getCounter());
        return buffer.toString();
    }

}
