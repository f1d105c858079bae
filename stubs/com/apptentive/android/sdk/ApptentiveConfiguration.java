// Stand-in for Apptentive 5.x's ApptentiveConfiguration (see Apptentive.java for why): the app key
// and signature handed to Apptentive.register.
package com.apptentive.android.sdk;

public class ApptentiveConfiguration {
    private final String apptentiveKey;
    private final String apptentiveSignature;

    public ApptentiveConfiguration(String apptentiveKey, String apptentiveSignature) {
        if (apptentiveKey == null || apptentiveKey.isEmpty()) throw new IllegalArgumentException("Apptentive key is null or empty");
        if (apptentiveSignature == null || apptentiveSignature.isEmpty()) throw new IllegalArgumentException("Apptentive signature is null or empty");
        this.apptentiveKey = apptentiveKey;
        this.apptentiveSignature = apptentiveSignature;
    }

    public String getApptentiveKey() { return apptentiveKey; }

    public String getApptentiveSignature() { return apptentiveSignature; }
}
