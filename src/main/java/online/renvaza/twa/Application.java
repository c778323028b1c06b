/*
 * Application subclass whose onCreate only defers to the platform implementation.
 */
package online.renvaza.twa;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
