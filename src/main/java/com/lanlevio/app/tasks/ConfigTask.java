/*
 * Runnable whose run passes the app-wide context from AppContext to AppInitializer.init; the
 * session manager given at construction is held in a field.
 */
package com.lanlevio.app.tasks;

import com.lanlevio.app.AppContext;
import com.lanlevio.tools.AppInitializer;

final class ConfigTask implements Runnable {
    final SessionManager manager;

    ConfigTask(SessionManager sessionManager) {
        this.manager = sessionManager;
    }


    @Override
    public final void run() {
        AppInitializer.init(AppContext.getContext());
    }
}
