// Stand-in for the UnionPay payment plugin's screen that UPPayAssistEx.startPay opens. No bank
// can be reached here, so it answers at once as a user who cancels: pay_result "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PluginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
