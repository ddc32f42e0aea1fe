/*
 * Checks three SDK entry points. First, init hands the application and a GL handler to the control
 * manager singleton. Second, the capacity service answers a raw binder call. Third, the screen
 * receiver reports screen state to its listener only while it is registered.
 */
package com.cydelor.slideplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.cydelor.slideplayersdk.aidl.service.CapacityService;
import com.cydelor.slideplayersdk.control.SPControlManager;
import com.cydelor.slideplayersdk.receiver.ScreenBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidePlayerSdkTest {

    @Test
    public void initGivesPlayersTheAppAndAGlThread() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInit.init(app);
        assertSame(app, SPControlManager.getInstance().getContext());
        assertNotNull(SPControlManager.getInstance().getGLHandler());
    }

    @Test
    public void capacityServiceAnswersOverBinder() throws Exception {
        IBinder binder = Robolectric.buildService(CapacityService.class).create().get()
                .onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token goes first because an AIDL stub checks it before reading its
        // arguments. Transaction code 1 is the first declared method.
        data.writeInterfaceToken("com.cydelor.slideplayersdk.aidl.ICapacityInterface");
        data.writeInt(720);
        data.writeInt(1280);
        assertTrue(binder.transact(1, data, reply, 0));
        // readException consumes the status header that an AIDL reply starts with; without it,
        // readInt would read that header instead of the count.
        reply.readException();
        // below 1280 wide the probe stops at 4 decoders
        assertEquals(4, reply.readInt());
    }

    @Test
    public void screenReceiverReportsScreenState() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> states = new ArrayList<>();
        ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver(app);
        receiver.setListener(states::add);
        // Registering twice and later unregistering twice are each expected to be harmless, with
        // no doubled events.
        receiver.register();
        receiver.register();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        receiver.unregister();
        receiver.unregister();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // Screen off reports false and user present reports true. The screen-on broadcast sent
        // after unregistering is not seen.
        assertEquals(List.of(false, true), states);
    }
}
