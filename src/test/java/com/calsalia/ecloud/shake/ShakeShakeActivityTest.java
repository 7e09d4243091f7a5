package com.calsalia.ecloud.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SignedInPhone;
import com.calsalia.ecloud.shake.mvp.ui.ShakeShakeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;

/** Shaking: readings past the threshold send the match request; the send-coin dialog and the server check the amount. */
@RunWith(RobolectricTestRunner.class)
public class ShakeShakeActivityTest extends WithStandInServer {

    private static void reading(SensorManager sensors, float x) throws InterruptedException {
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void shakeFindsAColleagueAndSendsCoins() throws Exception {
        SignedInPhone.signIn(server);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeShakeActivity screen = Robolectric.buildActivity(ShakeShakeActivity.class).setup().get();
        TextView name = screen.findViewById(R.id.tv_enjoyname);

        // a change of 2 in 100 ms is a speed of 200 (threshold 3000): no shake
        reading(sensors, 0f);
        reading(sensors, 2f);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("", name.getText().toString());

        reading(sensors, 0f);
        reading(sensors, 40f);
        SignedInPhone.settle(() -> name.getText().length() > 0);
        assertEquals("王军", name.getText().toString());

        screen.findViewById(R.id.tv_enjoy_longbi).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_longbi_modify).performClick();
        TextView amount = dialog.findViewById(R.id.et_longbi_num);
        amount.setText("0");
        dialog.findViewById(R.id.tv_enjoy_longbi).performClick();
        assertEquals(screen.getString(R.string.enjoy_data_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        amount.setText("2.5");
        dialog.findViewById(R.id.tv_enjoy_longbi).performClick();
        waitUntil(() -> "请输入正确的龙币数量".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        amount.setText("5");
        dialog.findViewById(R.id.tv_enjoy_longbi).performClick();
        waitUntil(() -> "已向王军打赏5龙币".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject balances = server.data.getAsJsonObject("longbi_balances");
        assertEquals(95, balances.get("s002").getAsInt());
        assertEquals(105, balances.get("s001").getAsInt());
    }
}
