/*
 * Checks that the receiver declared in the manifest answers the system connectivity broadcast with
 * its own action, chosen by the active network's state. Each broadcast is followed by idling the
 * main looper, so that delivery and the receiver's own send have run before the last broadcast is
 * read.
 */
package com.cn.brivofen.convention.activity.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkListenReceiverTest {

    /** The manifest's receiver turns a connectivity change into its own broadcast, by the network's state. */
    @Test
    public void connectivityChangeBecomesConnectionOrDisconnectionBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);

        // With Robolectric's default active network, the answer is NETWORK_CONNECTION.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(NetWorkListenReceiver.NETWORK_CONNECTION, lastAction(app));

        // Making a disconnected Wi-Fi network the active one changes the answer to
        // NETWORK_DISCONNECTION.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(NetWorkListenReceiver.NETWORK_DISCONNECTION, lastAction(app));
    }

    private static String lastAction(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The receiver's broadcast is the last one the application sent; the system broadcast
        // comes earlier in the list.
        return sent.get(sent.size() - 1).getAction();
    }
}
