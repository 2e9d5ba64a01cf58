/*
 * Lists the fragment-style calls that parameter handlers use to start activities, request
 * permissions and read resources.
 */
package com.fennenor.app.modules.base.parameterhandler;

import android.content.Context;
import android.content.Intent;

interface WebviewParameterHandler {
    void startActivityForResult(Intent intent, int requestCode);
    void requestPermissions(String[] permissions, int requestCode);
    Context getContext();
    String getString(int id);
}
