/*
 * Installs a system-UI visibility listener on the application's decor view. Whenever visibility
 * changes, the listener posts useImmersiveMode(false) to the app's handler so the non-immersive
 * state is reapplied. AndroidSystemFunctions creates this class by name through reflection when
 * leaving immersive mode. Any Throwable raised while installing is logged through the app instead
 * of propagating.
 */
package com.fenrivo.mmo;

import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;

public class AndroidVisibilityListener2 {
    public void createListener(final AndroidApplicationBase app) {
        try {
            View decorView = app.getApplicationWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            app.getHandler().post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    app.useImmersiveMode(false);
                                }
                            });
                        }
                    });
        } catch (Throwable e) {
            app.log("AndroidApplication", "Can't create OnSystemUiVisibilityChangeListener, unable to use immersive mode.", e);
        }
    }
}
