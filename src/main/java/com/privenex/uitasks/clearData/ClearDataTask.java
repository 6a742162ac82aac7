package com.privenex.uitasks.clearData;

import com.privenex.uitasks.ClickAction;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.ConfirmStage;
import com.privenex.uitasks.forcestop.MainStage;

/**
 * Clears an app's data through Settings: its app-details screen, the storage entry, the
 * clear-data button on the storage page, then the confirm dialog.
 */
public class ClearDataTask extends UiTask {

    static String ID_STORAGE = "storage_settings";
    static String STRING_RES_STORAGE = "storage_settings";
    static String ID_CLEAR_DATA = "clear_data_button";
    static String STRING_RES_CLEAR_DATA = "clear_user_data_text";
    static String WINDOW_CLASS_STORAGE = "com.android.settings.SubSettings";

    public ClearDataTask(String appPackage) {
        mAppPackage = appPackage;

        // The app-details screen, opened as the force-stop task opens it, with the storage entry
        // pressed instead of force stop.
        MainStage details = new MainStage(appPackage);
        details.getActions().clear();
        details.addAction(new ClickAction(ID_STORAGE, STRING_RES_STORAGE));
        addStage(details);

        addStage(new StorageStage());
        addStage(new ConfirmStage());
    }

    static class StorageStage extends TaskStage {
        StorageStage() {
            mWindowClass = WINDOW_CLASS_STORAGE;
            addAction(new ClickAction(ID_CLEAR_DATA, STRING_RES_CLEAR_DATA));
        }
    }
}
