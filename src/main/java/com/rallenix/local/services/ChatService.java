package com.rallenix.local.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.rallenix.local.helpers.MyApplication;

/**
 * Service executes in separate thread than UI to communicate with chat server
 */
public class ChatService extends Service {

    // Thread and looper
    private Thread connThread;
    private Handler handler;
    private boolean running;
    // Connection instance
    private ChatConnection connection;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startConnection();
        // START_STICKY lets the system recreate the service after killing it. onStartCommand then
        // runs again, with a null intent, and that reruns startConnection.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on connThread. Looper.prepare must come before new Handler() so the handler binds to
     * this thread. Looper.loop then blocks and keeps the thread serving posted work.
     */
    Runnable looperTask = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            ChatService.this.handler = new Handler();
            ChatService.this.connect();
            Looper.loop();
        }
    };

    // Creates background thread or posts a reconnect to the existing thread
    private void startConnection() {
        // handler is assigned later on connThread, so a quick second start can land here again.
        // The isAlive check stops a second thread being spawned.
        if (!running || connThread == null || handler == null) {
            // Mark as running before the thread is created
            running = true;
            if (connThread == null || !connThread.isAlive()) {
                connThread = new Thread(looperTask, "ZAQ-ChatConnThread");
                connThread.start();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reuse the existing connection if it is down; the full connect, which starts the
                    // polling, runs only when there is none yet
                    if (connection != null && !connection.isConnected()) {
                        connection.connectToServer();
                    } else if (connection == null) {
                        connect();
                    }
                }
            });
        }
    }

    // Creating chat connection
    private void connect() {
        if (connection == null) {
            connection = new ChatConnection(this);
        }
        connection.connectToServer();
        // Polling starts only after the first connect, on the looper thread.
        scheduleCheck(2);
    }

    // Stops the service once the connection is no longer needed, rechecking every few seconds
    private void scheduleCheck(final int seconds) {
        // Any ChatConnection.connectionState other than 1 or 2 stops the service at once, without polling.
        if (ChatConnection.connectionState != 2
		&& ChatConnection.connectionState != 1) {
           stopSelf();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With seconds = 2 this sleeps 2000 ms. An interrupt is only logged and
                        // the flag check still runs.
                        Thread.sleep(seconds * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!MyApplication.isChatActivityVisible()) {
                        stopSelf();
                    } else if (running) {
                        // A destroyed service polls no more.
                        scheduleCheck(seconds);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    private void disconnect() {
        // Cleared so a later startConnection goes through the thread-creation branch.
        running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    connection.disconnect();
                }
                // Ends Looper.loop, so the connection thread finishes.
                Looper.myLooper().quit();
            }
        });
    }

}
