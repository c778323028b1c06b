/*
 * Delegation service adding no behaviour beyond the inherited androidbrowserhelper delegation
 * service.
 */
package online.renvaza.twa;

public class DelegationService extends com.google.androidbrowserhelper.trusted.DelegationService {
    @Override
    public void onCreate() {
        super.onCreate();

    }
}
