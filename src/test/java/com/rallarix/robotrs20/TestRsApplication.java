/*
 * Replaces the application under Robolectric: starts StandInServer once per JVM, points the app at
 * it through the local_server preference, then runs the app's normal start-up. Afterwards it wires
 * a SocketService aimed at the server's socket port into bindService and makes media players
 * report a fixed length. The static server field is what tests use to create accounts and robots.
 */
package com.rallarix.robotrs20;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.rallarix.robot.net.SocketService;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.URI;

/**
 * Robolectric uses this in place of RsApplication (its "Test" + name rule): it starts the stand-in
 * server once and points the app at it with the "local_server" setting before the real start-up.
 * Robolectric creates no service on bindService, so the app's SocketService is handed to it here.
 */
public class TestRsApplication extends RsApplication {

    /**
     * Null until the first application is created, then shared by every later test in the JVM.
     */
    public static StandInServer server;
    /**
     * A server stopped by a test comes back on the same ports: the tests share one JVM, where the
     * app's process-wide singletons (the video client's REST base URL) keep the first start's address.
     */
    private static int httpPort, socketPort;

    @Override
    public void onCreate() {
        // Retrofit delivers replies on the main thread only on Dalvik, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Only the first onCreate starts the server; later applications reuse the running one.
            if (server == null) {
                // Both ports are 0 on the first start.
                server = StandInServer.start(httpPort, socketPort);
                // The ports the running server reports are kept in the statics for local_server
                // and for any later start.
                httpPort = URI.create(server.httpUrl()).getPort();
                socketPort = server.socketPort();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SharePreUtil.putString(this, "local_server", "127.0.0.1:" + httpPort + ":" + socketPort);
        super.onCreate();
        // Robolectric decodes no media: every sound the app opens plays as a 1 s clip, as on a phone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The same address and socket port the app is pointed at.
        Intent intent = new Intent(this, SocketService.class).putExtra("ip", "127.0.0.1").putExtra("port", socketPort);
        SocketService service = Robolectric.buildService(SocketService.class, intent).create().get();
        // On a phone unbindService doesn't call onServiceDisconnected; Robolectric does unless told.
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        // From here on, binding to SocketService hands back this instance's binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SocketService.class), service.onBind(intent));
    }
}
