/* Stand-in for the iFlytek speech SDK (not served by any registry; vendor service): no speech
 * engine is connected; the utility only keeps the parameters it was created with. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }

    @Override
    public String toString() {
        return "SpeechUtility{" + params + "}";
    }
}
