// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelpay.PayResp: the answer to a
// pay request that the WeChat app hands back through WXPayEntryActivity.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Lacks the SDK's prepayId and extData.
 */
public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
