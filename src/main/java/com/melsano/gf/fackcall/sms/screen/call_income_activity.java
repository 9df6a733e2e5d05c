package com.melsano.gf.fackcall.sms.screen;

/**
 * The incoming-call screen. It is the missed-call screen, except that it rings until the user
 * answers or declines instead of closing itself.
 */
public class call_income_activity extends call_missed_activity {

    @Override
    protected boolean closesItself() {
        return false;
    }
}
