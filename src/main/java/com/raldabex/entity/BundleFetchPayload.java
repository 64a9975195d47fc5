package com.raldabex.entity;

import java.util.List;

/**
 * The answer of the bundle server's fetch: the bundles it offers, the real names of the main,
 * login and start bundles, and the groups that getBundles hands on to JS as they came.
 */
public class BundleFetchPayload {
    /**
     * A fetch compares this list with appRuntimeBundles and drops the runtime entries that it does
     * not name.
     */
    private List<BundleInfo.BundleVersion> bundles;

    private String mainBundle;

    private String loginBundle;

    private String startBundle;

    /**
     * Untyped, so the groups keep whatever shape the server sent.
     */
    private Object groups;

    public List<BundleInfo.BundleVersion> getBundles() {
        return bundles;
    }

    public String getMainBundle() {
        return mainBundle;
    }

    public String getLoginBundle() {
        return loginBundle;
    }

    public String getStartBundle() {
        return startBundle;
    }

    public Object getGroups() {
        return groups;
    }
}
