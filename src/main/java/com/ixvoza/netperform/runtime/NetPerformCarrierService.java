/*
 * Marks NetPerformService.carrierServiceBound true while the system holds a binding made with the
 * carrier service action, and false once that binding is released; it supplies no carrier
 * configuration values of its own.
 */
package com.ixvoza.netperform.runtime;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.service.carrier.CarrierIdentifier;
import android.service.carrier.CarrierService;

public class NetPerformCarrierService extends CarrierService {

    @Override
    public PersistableBundle onLoadConfig(CarrierIdentifier id) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);

        // Only binds whose action equals the CarrierService action change the flag; any other bind
        // still gets the plain Binder returned below.
        if (isCarrierServiceIntent(intent)) {
            NetPerformService.carrierServiceBound = true;
        }

        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (isCarrierServiceIntent(intent)) {
            NetPerformService.carrierServiceBound = false;
        }

        return super.onUnbind(intent);
    }

    public static boolean isCarrierServiceIntent(Intent intent) {
        return intent.getAction() != null && intent.getAction().equals("android.service.carrier.CarrierService");
    }
}
