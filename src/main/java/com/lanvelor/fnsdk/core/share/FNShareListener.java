/*
 * Result callback for a share, receiving the item that was shared.
 */
package com.lanvelor.fnsdk.core.share;

public interface FNShareListener {

    void onSucceed(FNShareItem shareItem);

    void onFail(FNShareItem shareItem, String msg);
}
