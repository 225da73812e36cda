package com.teltelin.adsdk.ad;

import java.io.Serializable;

/**
 * An entry of the ads queue. Each ad network supported by the SDK has its own subclass.
 */
public abstract class BaseAd implements Serializable {

    /**
     * @return the network this ad is fetched from
     */
    public abstract AdSource getSource();
}
