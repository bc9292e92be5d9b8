package com.cn.brivofen.convention.activity.zxing.common.executor;

import android.os.AsyncTask;

/**
 * An interface for actually starting {@link android.os.AsyncTask}s.
 */
public interface AsyncTaskExecInterface {
  /**
   * Start an AsyncTask.
   * @param task AsyncTask to run
   * @param args arguments
   * @param <T> type of arguments
   */
  <T> void execute(AsyncTask<T,?,?> task, T... args);
}
