/*
 * Tells Dagger how to build the shared objects. The Bus, the preferences file, the order settings
 * and the backend controller are singletons of the component, while each StringPreference is a
 * light view of one key in that file. The qualifier annotations choose which key an @Inject field
 * gets. The backend provider ties Retrofit's callbacks to the main thread.
 */
package de.mibetix.reservation.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.concurrent.Executor;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import de.mibetix.reservation.R;
import de.mibetix.reservation.api.MibetixServiceController;
import de.mibetix.reservation.api.MibetixWebService;
import de.mibetix.reservation.di.prefs.StringPreference;
import de.mibetix.reservation.login.Password;
import de.mibetix.reservation.login.UserName;
import de.mibetix.reservation.order.SharedOrderItems;
import de.mibetix.reservation.salons.SelectedSalon;
import de.mibetix.reservation.salons.Session;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class AppModule {

    private final Application app;

    public AppModule(Application app) {
        this.app = app;
    }

    @Provides
    @Singleton
    Bus provideBus() {
        return new Bus();
    }

    @Provides
    @Singleton
    SharedPreferences providePreferences() {
        // The tests open the file "reservation" with mode 0, which is MODE_PRIVATE, so they read
        // what the app stored.
        return app.getSharedPreferences("reservation", Context.MODE_PRIVATE);
    }

    /**
     * Not a singleton: each injection gets a new wrapper, but all of them read the one singleton
     * file, so their values agree.
     */
    @Provides
    @SelectedSalon
    StringPreference provideSelectedSalon(SharedPreferences preferences) {
        return new StringPreference(preferences, "selected_salon");
    }

    @Provides
    @Session
    StringPreference provideSession(SharedPreferences preferences) {
        return new StringPreference(preferences, "session");
    }

    @Provides
    @UserName
    StringPreference provideUserName(SharedPreferences preferences) {
        return new StringPreference(preferences, "username");
    }

    @Provides
    @Password
    StringPreference providePassword(SharedPreferences preferences) {
        return new StringPreference(preferences, "password");
    }

    @Provides
    @Singleton
    SharedOrderItems provideSharedOrderItems() {
        return new SharedOrderItems();
    }

    /**
     * Callbacks run on the main looper, where the fragments touch views and Otto's Bus posts.
     */
    @Provides
    @Singleton
    MibetixServiceController provideBackend() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit needs backend_url to end with "/" or the builder rejects it;
        // GsonConverterFactory parses answers into the model classes.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getString(R.string.backend_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Each callback is posted to the main queue, so it runs after the
                        // main-thread work already in progress.
                        mainHandler.post(command);
                    }
                })
                .build();
        return new MibetixServiceController(retrofit.create(MibetixWebService.class));
    }
}
