/*
 * The Dagger graph over AppModule, built once by ReservationApp; each inject method fills the
 * @Inject fields of its class, and all of them share the @Singleton bindings.
 */
package de.mibetix.reservation.di;

import javax.inject.Singleton;

import dagger.Component;
import de.mibetix.reservation.MainActivity;
import de.mibetix.reservation.login.RegisterFragment;
import de.mibetix.reservation.menu.ProfileFragment;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(MainActivity activity);

    void inject(ProfileFragment fragment);

    void inject(RegisterFragment fragment);
}
