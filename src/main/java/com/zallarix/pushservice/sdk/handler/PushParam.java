/*
 * Holds the settings for one initPush call: the context, the flags and a HandlerChain built from
 * the vendor handlers. The fields are private and are written in the shown code only by the nested
 * Builder. The Builder collects handlers in the order its add methods are called. At build it
 * appends the optional fallbacks and wraps the whole list in a chain.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;

import com.zallarix.pushservice.sdk.log.PushLog;

import java.util.ArrayList;
import java.util.List;

public class PushParam {

    private Context context = null;
    /**
     * Assigned only by Builder.build, after every handler has been added.
     */
    private HandlerChain chain = null;
    private boolean flagMixPush = false;
    private boolean flagOutTest = false;
    private String logClassName;

    /**
     * When true, initPush disables the receivers of vendors that are unsupported on this device.
     */
    private boolean unregisterReceiver = false;

    HandlerChain getChain() {
        return chain;
    }
    Context getContext() {
        return context;
    }
    boolean isFlagMixPush() {
        return flagMixPush;
    }
    boolean isFlagOutTest() {
        return flagOutTest;
    }

    public boolean isUnregisterReceiver() {
        return unregisterReceiver;
    }

    @Override
    public String toString() {
        return "PushParam{" +
                "mChain=" + chain +
                ", mFlagMixPush=" + flagMixPush +
                ", mFlagOutTest=" + flagOutTest +
                ", mLogClassName='" + logClassName + '\'' +
                ", mIsUnregisterReceiver=" + unregisterReceiver +
                '}';
    }

    /**
     * Each Builder owns one PushParam, which build returns. The setters write straight into that
     * object, so set the flags before calling build.
     */
    public static class Builder {

        private PushParam param = null;
        private List<PushHandler> handlers = new ArrayList<>();
        /**
         * Becomes true once a CustomHandler passes through addHandler. build checks it so that no
         * second CustomHandler is appended.
         */
        private boolean customAdded = false;
        /**
         * While this is true and no custom handler has been added, build appends a CustomHandler
         * as the last link.
         */
        private boolean customFallback = true;

        //是否启用hms_all推送
        private boolean hmsAllEnabled=false;

        public Builder(Context context) {
            param = new PushParam();
            param.context = context;

        }

        public Builder setFlagOutTest(boolean flagOutTest) {
            param.flagOutTest = flagOutTest;
            return this;
        }

        public Builder setFlagMixPush(boolean flagMixPush) {
            param.flagMixPush = flagMixPush;
            return this;
        }


        /**
         * The order of these calls is the order in which the chain tries the handlers.
         */
        private Builder addHandler(PushHandler handler) {
            customAdded = customAdded || handler instanceof CustomHandler;
            handlers.add(handler);
            return this;
        }

        public Builder addXiaomi(String appId, String appKey) {
            addHandler(new XiaomiHandler(appId, appKey));
            return this;
        }

        public Builder addHms() {
            addHandler(new HmsHandler(param.getContext()));
            return this;
        }

        public Builder addFcm() {
            addHandler(new FcmHandler());
            return this;
        }

        public Builder addHuawei(boolean notificationMode) {
            addHandler(new HuaweiHandler(param.getContext(), notificationMode));
            return this;
        }

        public Builder addMeizu(String appId, String appKey) {
            addHandler(new MeizuHandler(appId, appKey, param.getContext()));
            return this;
        }

        public Builder addOppo(String appKey, String appSecret) {
            addHandler(new OppoHandler(param.getContext(), appKey, appSecret));
            return this;
        }

        public Builder addVivo() {
            addHandler(new VivoHandler(param.getContext()));
            return this;
        }


        /**
         * Example: addXiaomi then addHms gives [xiaomi, hms, custom], or [xiaomi, hms, hms_all,
         * custom] when hmsAllEnabled is true. The logger class name is saved before the chain is
         * built.
         */
        public PushParam build() {
            PushLog.saveLoggerClassName(param.getContext(), param.logClassName);
            if (hmsAllEnabled){
                handlers.add(new HmsAllHandler(param.getContext()));
            }
            if (!customAdded && customFallback)
                handlers.add(new CustomHandler());
            param.chain = new HandlerChain(handlers);
            return param;
        }
    }

}
