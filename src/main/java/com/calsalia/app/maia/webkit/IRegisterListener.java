/*
 * Single callback that receives an Activity; IResultBridgehandler combines it with the handler and
 * result interfaces.
 */
package com.calsalia.app.maia.webkit;

import android.app.Activity;

public interface IRegisterListener {

    void onRegister(Activity activity);

}
