package com.privenex.uitasks.forcestop;

import com.privenex.uitasks.TaskStage;

public class ConfirmStage extends TaskStage {
    public static String TAG = ConfirmStage.class.getSimpleName();

    private static final String WINDOW_CLASS = "android.app.AlertDialog";

    public ConfirmStage() {
        mWindowClass = WINDOW_CLASS;
        // The only step in this stage is pressing the dialog's confirm button.
        addAction(new ConfirmAction());
    }
}
