package com.yn.rebate.channel;

/**
 * Process-wide state of the activation-code dialog: whether it is showing and when it was last
 * closed (epoch milliseconds).
 */
public class GlobalState {

    public static boolean activeCodeDialogShowing = false;
    public static long activeCodeDialogCloseTime = 0L;
}
