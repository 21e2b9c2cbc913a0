package com.zallarix.safemodule;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class MyTools {
    static { System.loadLibrary("dysafemodule"); }

    /**
     * Created lazily by GetInstance. The static methods do not need it, but SetParm and RemoveParm
     * are instance methods and do.
     */
    static MyTools _instance = null;
    /**
     * Shared by SetParm, RemoveParm and InitModule; whichever of them creates it first, the same
     * list object reaches native code.
     */
    static ParmList _parmList = null;
    /**
     * False by default. While it is false every callback goes to Unity, and while it is true Unity
     * is never called.
     */
    static boolean isTest = false;
    /**
     * 初始化SDK模块，结果通过SDKCallback回传给Unity
     * @param mActivity 上下文
     * @param AppID 游戏标识
     * @param AppKey
     * @param ChannelId 渠道ID
     * @param GameId 自定ID
     * @param GameKey 自定义KEY
     * @param UserId 用户ID
     * @param ServerId 区服ID
     * @param InitCycle 定位尝试次数
     * @param RequestLoop 初始化请求次数
     * @param HeartbeatInterval 上传行为三维数据时间间隔
     * @param InitDelayTime 初始化延迟时间
     */
    public static int InitModule(Context mActivity, String AppID, String AppKey, String ChannelId, String GameId,
                                 String GameKey, String UserId, String ServerId, int InitCycle, int RequestLoop, int HeartbeatInterval,
                                 int InitDelayTime) {
        // Creates the list only if SetParm has not already done so, so parameters queued earlier
        // are kept and passed to I.
        if (_parmList == null) {
            _parmList = new ParmList();
        }

        return I(mActivity, AppID, AppKey, ChannelId, GameId, GameKey, UserId, ServerId, InitCycle, RequestLoop, HeartbeatInterval, InitDelayTime, new SDKCallback() {
            @Override
            public void dimenCallback(String result) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnGDCallback", result);
            }

            @Override
            public void exceptionCallback(int errorCode, String errorMsg) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnExceptionCallback", Integer.toString(errorCode) + ":" + errorMsg);
            }

            @Override
            public void exitAppCallback(int errorCode, String errorMsg) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnExitAppCallback", Integer.toString(errorCode) + ":" + errorMsg);
            }

            @Override
            public void heartCallback(int result) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnHeartbeatCallback", Integer.toString(result));
            }

            // Info and warn messages share the shape "type: T msg: M", and info goes to
            // OnLogCallback, the same Unity method that logCallback uses.
            @Override
            public void infoCallback(String type, String msg) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnLogCallback", "type: " + type + " msg: " + msg);
                else
                    Log.i("SAFEMODULE", "type: " + type + " msg: " + msg);
            }

            @Override
            public void initCallback(int errorCode, String errorMsg) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnInitCallback", Integer.toString(errorCode) + ":" + errorMsg);
                else
                    Log.i("SAFEMODULE", Integer.toString(errorCode) + ":" + errorMsg);
            }

            @Override
            public void logCallback(String msg) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnLogCallback", msg);
                else
                    Log.i("SAFEMODULE", "msg: " + msg);
            }

            @Override
            public void paramVerifyCallback(int result) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnParamVerifyCallback", Integer.toString(result));
            }

            @Override
            public void tokenCallback(int errorCode, String errorMsg) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnTokenCallback", Integer.toString(errorCode) + ":" + errorMsg);
            }

            @Override
            public void warnCallback(String type, String msg) {
                if (!isTest)
                    UnityPlayer.UnitySendMessage("PubSFGO", "OnWarnCallback", "type: " + type + " msg: " + msg);
            }
        }, _parmList);
    }

    public static native int I(Context mActivity, String AppID, String AppKey, String ChannelId, String GameId,
                                              String GameKey, String UserId, String ServerId, int InitCycle, int RequestLoop, int HeartbeatInterval,
                                              int InitDelayTime, SDKCallback mCallback, ParmList mParm);

    /**
     * 更新玩家信息
     * @param UserId 玩家ID
     */
    public static native int U(String UserId);

    /**
     * Thin wrappers like this one only forward to the native method and return its int unchanged.
     */
    public static int UpdateUserID(String UserId){
        return  U(UserId);
    }


    /**
     * 获取SDK版本号
     */
    public static native int V();

    public static int GetVersion(){
        return V();
    }

    /**
     * 获取MyTools单例
     */
    public static MyTools GetInstance() {
        // Creates the instance on the first call and returns that same one afterwards.
        if (_instance == null) {
            _instance = new MyTools();
        }
        return _instance;
    }

    /**
     * 手动调用控制命令接口，根据控制码选择接口功能
     * @param CmdID 控制码
     */
    public static native int C(int CmdID);

    public static int CmdCall(int CmdID){
        return C(CmdID);
    }



    /**
     * 开启三维数据收集
     */
    public static native int G();

    public static int EnableGatherDimensions(){
        return G();
    }


    /**
     * SDK结果回调接口
     */
    public interface SDKCallback {
        //初始化结果回调
        void initCallback(int errorCode, String errorMsg);
        //上传三维数据回调
        void dimenCallback(String result);
        //心跳回调
        void heartCallback(int result);
        //信息回调，带输出类型
        void infoCallback(String type, String msg);
        //警告回调，带输出类型
        void warnCallback(String type, String msg);
        //日志回调
        void logCallback(String msg);
        //参数校验回调
        void paramVerifyCallback(int result);
        //异常回调
        void exceptionCallback(int errorCode, String errorMsg);
        //退出app回调
        void exitAppCallback(int errorCode, String errorMsg);
        //Token回调
        void tokenCallback(int errorCode, String errorMsg);
    }

    /**
     * 添加控制参数
     */
    public void SetParm(int ParmId, boolean ParmSet) {
        // Parameters accumulate in insertion order, and repeated entries for one ParmId are all
        // kept; ParmList reads them back by index.
        if (_parmList == null) {
            _parmList = new ParmList();
        }

        // InitParm is a non-static inner class, so each one created here is bound to this MyTools
        // instance.
        InitParm mParm = new InitParm(ParmId, ParmSet);
        _parmList.add(mParm);
    }

    /**
     * 移除当前添加的所有控制参数
     */
    public void RemoveParm(int ParmId, boolean ParmSet) {
        // Both arguments are ignored; every queued parameter is removed, not just a matching one.
        if (_parmList != null) {
            _parmList.clear();
        }
    }

    /**
     * Wraps the queue behind index-based getters. getParmID and getParmSet take a position from 0
     * to size() - 1, and an index outside that range throws IndexOutOfBoundsException.
     */
    static class ParmList {
        private List<InitParm> parmList = new ArrayList<InitParm>();

        public ParmList() {}

        public void add(InitParm param) {
            this.parmList.add(param);
        }

        public void clear() {
            parmList.clear();
        }

        public int size() {
            return parmList.size();
        }

        public int getParmID(int id) {
            return  parmList.get(id).ParmID;
        }

        public boolean getParmSet(int id) {
            return  parmList.get(id).ParmSet;
        }
    }

    /**
     * Holds one control code and its on/off value; the fields are public so they can be read
     * directly.
     */
    public class InitParm {
        public int ParmID = 0;
        public boolean ParmSet = false;

        public InitParm(int parmID, boolean parmSet) {
            ParmID = parmID;
            ParmSet = parmSet;
        }
    }
}
