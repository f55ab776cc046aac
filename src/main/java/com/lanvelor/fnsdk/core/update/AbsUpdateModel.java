/*
 * Update model holding the update type, which callers branch on.
 */
package com.lanvelor.fnsdk.core.update;

public class AbsUpdateModel {

    //更新类型，0 为全量包（校验 md5）
    public int type;
}
