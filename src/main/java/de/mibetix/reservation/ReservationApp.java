/*
 * The Application that builds the single Dagger component at process start; activities and
 * fragments reach it through get(context).
 */
package de.mibetix.reservation;

import android.app.Application;
import android.content.Context;

import de.mibetix.reservation.di.AppComponent;
import de.mibetix.reservation.di.AppModule;
import de.mibetix.reservation.di.DaggerAppComponent;

public class ReservationApp extends Application {

    private AppComponent component;

    public static ReservationApp get(Context context) {
        // This works only when the application object is a ReservationApp; otherwise the cast
        // throws.
        return (ReservationApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getComponent() {
        return component;
    }
}
