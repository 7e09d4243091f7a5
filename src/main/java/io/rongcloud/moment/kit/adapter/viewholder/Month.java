package io.rongcloud.moment.kit.adapter.viewholder;

/**
 * Short English month names, for the date shown beside one's own moments outside Chinese.
 */
class Month {

    private static final String[] NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * The name of the month 1 to 12.
     */
    static String valueOf(int month) {
        return NAMES[(month - 1 + 12) % 12];
    }
}
