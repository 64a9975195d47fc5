/* Stand-in for the IM SDK and its cloud (not served): it keeps what the app tells it so that a run can see it. */
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String xmAppId;

    public String xmAppKey;

    public String xmCertificateName;

    public String hwAppId;

    public String hwCertificateName;
}
