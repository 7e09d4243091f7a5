/* Stand-in for the IM SDK's UI kit (not served by any registry): shows a location message. A map is a vendor
 * service: the stand-in shows the place's name and coordinates. Extra "location": the LocationMessage. */
package io.rong.imkit.plugin.location;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

import io.rong.message.LocationMessage;

public class AMapPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationMessage location = getIntent().getParcelableExtra("location");
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (location != null) {
            text.setText(String.format(Locale.US, "%s\n%.6f, %.6f", location.getPoi() != null ? location.getPoi() : "",
                    location.getLat(), location.getLng()));
        }
        setContentView(text);
    }
}
