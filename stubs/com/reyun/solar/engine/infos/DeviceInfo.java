package com.reyun.solar.engine.infos;

/**
 * Replacement for the attribution SDK's device info: only the install-referrer mark.
 */
public class DeviceInfo {
    private boolean savedInstallReferrer;

    public void setSavedInstallReferrer(boolean saved) {
        savedInstallReferrer = saved;
    }

    public boolean isSavedInstallReferrer() {
        return savedInstallReferrer;
    }
}
