/*
 * A background task uses this callback to hand its results to its host screen.
 */
package com.meltato.Geeku;

public interface TaskLoadedCallback {
    void onTaskDone(Object... values);


}
