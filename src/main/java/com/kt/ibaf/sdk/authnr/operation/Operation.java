/*
 * start begins the operation, handleResult takes a screen's result, and sendResult reports to the
 * caller.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.os.Bundle;

public interface Operation
{
    void start();

    void handleResult(int requestCode, Bundle bundle);

    void sendResult();
}
