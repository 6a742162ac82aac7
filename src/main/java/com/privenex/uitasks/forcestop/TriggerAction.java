package com.privenex.uitasks.forcestop;

import com.privenex.uitasks.ClickAction;

/**
 * Presses the force-stop button of Settings' app-details screen.
 */
public class TriggerAction extends ClickAction {
    static String ID_FORCE_STOP = "force_stop_button";

    public TriggerAction() {
        super(ID_FORCE_STOP, ConfirmAction.STRING_RES_FORCE_STOP);
    }
}
