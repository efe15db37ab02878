package com.zenralix.pslocker;

import java.util.List;

/** What the policy request tells the server about the ad sources this app can load. */
public class MediationConfig {
    public AdsSdkInitInfo adsSdkInitInfo;
    /**
     * Null leaves the key out of the request. ReportPayload.toJson writes only these two lists.
     */
    public List<Integer> adMobMediationIds;
    public List<Integer> virgoMediationIds;
}
