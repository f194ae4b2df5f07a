package com.mirera.mirera;

/**
 * Counts the user's actions on the colouring screen (button taps, not automatic selections).
 */
public class UserActions {

    private static int count;

    /**
     * Every caller passes 0; each call counts as one action.
     */
    public static void notifyAction(int action) {
        count++;
    }
}
