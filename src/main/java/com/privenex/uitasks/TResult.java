package com.privenex.uitasks;

/**
 * The result of an action or a stage. Besides success it may ask UiTask to skip to the next
 * stage, to end the task as done, or to go back to the previous stage.
 */
public class TResult {
    private final boolean mSuccess;
    private boolean mSkipStage = false;
    private boolean mSkipTask = false;
    private boolean mPrevStage = false;

    public TResult(boolean success) {
        mSuccess = success;
    }

    public static TResult success() {
        return new TResult(true);
    }

    public static TResult error() {
        return new TResult(false);
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public boolean getSkipStage() {
        return mSkipStage;
    }

    public TResult setSkipStage(boolean skipStage) {
        mSkipStage = skipStage;
        return this;
    }

    public boolean getSkipTask() {
        return mSkipTask;
    }

    public TResult setSkipTask(boolean skipTask) {
        mSkipTask = skipTask;
        return this;
    }

    public boolean getPrevStage() {
        return mPrevStage;
    }

    public TResult setPrevStage(boolean prevStage) {
        mPrevStage = prevStage;
        return this;
    }

    public String getStatus() {
        return "success=" + mSuccess + " skipStage=" + mSkipStage + " skipTask=" + mSkipTask
                + " prevStage=" + mPrevStage;
    }
}
