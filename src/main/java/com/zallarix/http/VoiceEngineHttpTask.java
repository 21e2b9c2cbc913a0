/*
 * Runs audio downloads, file uploads and feedback posts on background threads and keeps their
 * results for callers to poll. A process-wide singleton owns one HTTP client and two result lists.
 * Download and upload results go into m_httpTaskResults, which is guarded by the instance monitor
 * and drained in arrival order by PollLoadTask. Feedback results go into mResults, which is
 * guarded by PostFeedbackLock; they are handed to an optional callback and can be taken out by rid
 * with PollLoadTaskByRid. Each request method only queues work and returns, so a result appears
 * only after its request finishes.
 */
package com.zallarix.http;

import android.content.Context;

import app.util.Logger2;

import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.audio.manager.VoiceTypesDef;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VoiceEngineHttpTask {
    /**
     * Shared by every worker thread; each task checks it for null before use.
     */
    private VoiceEngineHttpClient m_httpClient = null;
    /**
     * Holds finished download (type 1) and upload (type 2) results in completion order; a rid
     * counts as existing while its result is still stored here.
     */
    private ArrayList<HttpTaskResult> m_httpTaskResults;
    private String TAG="ALLTAG";
    /**
     * Feedback results only, kept apart from m_httpTaskResults, so feedback traffic never takes
     * the instance monitor.
     */
    private ArrayList<HttpTaskResult> mResults=null;
    /**
     * A zero-length array used only as a monitor for mResults.
     */
    private final byte[] PostFeedbackLock = new byte[0];

    /**
     * Field initializers run before this body, so each null check passes and every field is
     * created once per instance.
     */
    private VoiceEngineHttpTask() {
        if (m_httpClient == null) {
            m_httpClient = new VoiceEngineHttpClient();
        }
        if (m_httpTaskResults == null) {
            m_httpTaskResults = new ArrayList<HttpTaskResult>();
        }
        if(mResults==null){
        	mResults=new ArrayList<HttpTaskResult>();
        }
    }

    private static volatile VoiceEngineHttpTask instance;

    /**
     * Double-checked locking: the volatile field means a thread that sees a non-null instance also
     * sees its constructed fields.
     */
    public static VoiceEngineHttpTask Instance() {
        if (instance == null) {
            synchronized (VoiceEngineHttpTask.class) {
                if (instance == null) {
                    instance = new VoiceEngineHttpTask();
                }
            }
        }
        return instance;
    }

    /**
     * Inner class, so each result belongs to the singleton; feedback results never set type and
     * keep 0.
     */
    public class HttpTaskResult {
        private int type = 0;
        private int rid = 0;
        private int perrCode = 0;
        private String str = "";
        private boolean isFinishTask = true;

        public int getPerrCode() {
            return perrCode;
        }

        public int getRid() {
            return rid;
        }

        public String getStr() {
            return str;
        }

        public int getType() {
            return type;
        }

        public boolean isFinishTask() {
            return isFinishTask;
        }

        public void setFinishTask(boolean isFinishTask) {
            this.isFinishTask = isFinishTask;
        }

        public void setPerrCode(int perrCode) {
            this.perrCode = perrCode;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public void setStr(String str) {
            this.str = str;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Only a 200 with isNeedParseRet true gives LOADTASK_OK and a 404 gives
     * LOADTASK_HTTP_REPLYCODE; every other code gives LOADTASK_OTHER, so (200, false) and (500,
     * true) both give LOADTASK_OTHER.
     */
    private int parseResponseCode(int responseCode, boolean isNeedParseRet) {
        int ret = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OTHER.getValue();
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                if (true == isNeedParseRet)
                    ret = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OK.getValue();
                else {
                    ret = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_OTHER.getValue();
                }
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                ret = VoiceTypesDef.LOADTASK_ERROR_CODE.LOADTASK_HTTP_REPLYCODE.getValue();
                break;
        }
        return ret;
    }

    /*************************************
     * 函数作用：下载音频文件   
     * 函数参数：
     * 参数一：下载任务的标识Rid
     * 参数二：fileType（当前未使用）
     * 参数三：包含文件名的URL地址
     * 参数四：本地保存路径（不包含文件名）
     * 参数五：本地保存的文件名
     * 函数返回值：任务已存在返回API_RES_AUDIO_TASK_EXISTED，否则返回API_RES_OK
     *************************************/
    public synchronized int DownloadAudio(final int t_rid, final int fileType, final String t_purl, final String t_downLoadDir, final String t_saveFileName) {
        // Runs under the instance monitor, so no result can be added while this scan runs.
        boolean isTaskExist = false;
        for (HttpTaskResult result : m_httpTaskResults) {
            if (result.getRid() == t_rid) {
                isTaskExist = true;
                break;
            }
        }
        if (isTaskExist)
            return VoiceTypesDef.VOICE_API_RES.API_RES_AUDIO_TASK_EXISTED.getValue();

        int threadCount=Runtime.getRuntime().availableProcessors();
        TimeUnit unit = TimeUnit.SECONDS;
        LinkedBlockingQueue<Runnable>waitQueue = new LinkedBlockingQueue<Runnable>();
        // Each call builds its own pool. With an unbounded queue the pool never grows past
        // threadCount, and the single task runs on a core thread. The pool is shut down once the
        // task is queued, so that thread ends when the task does.
        ThreadPoolExecutor fixedThreadPool  = new ThreadPoolExecutor(threadCount, threadCount*2, 1, unit, waitQueue);
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (m_httpClient != null) {
                    // A null result records nothing, so PollLoadTask never reports this rid and
                    // the rid can be queued again.
                    VoiceEngineHttpClient.VoiceEngineHttpResult result = m_httpClient.DownloadFiles(t_purl, t_downLoadDir, t_saveFileName);
                    if (result != null) {
                        HttpTaskResult taskResult = new HttpTaskResult();
                        taskResult.setType(1);
                        taskResult.setRid(t_rid);
                        taskResult.setPerrCode(parseResponseCode(result.responseCode, true));
                        taskResult.setStr(result.responseContent);
                        // The worker runs after DownloadAudio has returned and released the
                        // monitor, so the add takes the monitor again.
                        synchronized (VoiceEngineHttpTask.this) {
                            m_httpTaskResults.add(taskResult);
                        }
                        Logger2.debug(TAG, "Download file resultCode:" + result.responseCode + " content:" + result.responseContent);
                    }
                } else {
                    Logger2.error(TAG, "Download file httpClient is null");
                }
            }
        });
        fixedThreadPool.shutdown();
        // API_RES_OK only means the task was queued; its outcome arrives later through
        // PollLoadTask.
        return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
    }
    
    /**
     * 如果有任务会改变isFinishTask状态
     * isFinishTask表示是否没有更多的任务
     */
    public synchronized HttpTaskResult PollLoadTask(){
    	// FIFO: returns the oldest result, or null when none is stored, and leaves isFinishTask
    	// true only when nothing else waits. With three stored, the first comes back with
    	// isFinishTask false and two remain.
    	if(m_httpTaskResults!=null && m_httpTaskResults.size()>0){
    		HttpTaskResult result=m_httpTaskResults.get(0);
    		m_httpTaskResults.remove(0);
        	if(m_httpTaskResults.size()>0){
        		result.setFinishTask(false);
        	}
        	// After the removal, if more than MAX_TASK_NUM remain, the next oldest is dropped
        	// unreturned: with 12 stored, one is returned, one is dropped and 10 remain.
        	if(m_httpTaskResults.size()>MAX_TASK_NUM){
        		m_httpTaskResults.remove(0);
        	}
        	return result;
    	}
    	return null;
    }
    /***
     * 按rid取出并移除反馈请求的结果
     */
    public HttpTaskResult PollLoadTaskByRid(int rid){
    	// Scans the whole list and removes every entry with this rid; when several match, the one
    	// returned is the last in list order. Returns null when none match.
    	HttpTaskResult result=null;
    	synchronized (PostFeedbackLock) {
    		if(mResults!=null && mResults.size()>0){
    			Iterator<HttpTaskResult> iterator=mResults.iterator();
    			while(iterator.hasNext()){
    				HttpTaskResult temp=iterator.next();
    				if(temp.getRid()==rid){
    					iterator.remove();
    					Logger2.debug(TAG, "PollLoadTaskByRid remove one resule;");
    					result=temp;
    				}
    			}
    		}
    	}
    	return result;
    }

	/**
	 * Unlike the other two request methods, it has no duplicate-rid check and does not take the
	 * instance monitor.
	 */
	public int PostFeedback(final int rid, final String t_purl, final Map<String, String> t_headerMap, 
	        final Map<String, String> t_paramMap,final Context ctx,final VoiceEngineImpl.HttpsResultCallback callback) {
	            int threadCount=Runtime.getRuntime().availableProcessors();
	            TimeUnit unit = TimeUnit.SECONDS;
	            LinkedBlockingQueue<Runnable>waitQueue = new LinkedBlockingQueue<Runnable>();
	            // Same throwaway per-call pool as DownloadAudio; shutdown below lets the single
	            // task finish.
	            ThreadPoolExecutor fixedThreadPool  = new ThreadPoolExecutor(threadCount, threadCount*2, 1, unit, waitQueue);
	                    fixedThreadPool.execute(new Runnable() {
	                        @Override
	                        public void run() {
	                            if (m_httpClient != null) {
	                                    VoiceEngineHttpClient.VoiceEngineHttpResult result = m_httpClient.PostFeedback(t_purl, t_headerMap,
	                                            t_paramMap, ctx);
	                                if (result != null) {
	                                    synchronized (PostFeedbackLock) {
	                                    	// A negative rid still sends the request but stores
	                                    	// nothing and skips the callback.
	                                    	if(rid>=0){
	                                    		HttpTaskResult taskResult = new HttpTaskResult();
		                                        taskResult.setRid(rid);
		                                        // A 200 reads as LOADTASK_OK; other reply codes
		                                        // map as in parseResponseCode.
		                                        taskResult.setPerrCode(parseResponseCode(result.responseCode, true));
		                                        taskResult.setStr(result.responseContent);
		                                        mResults.add(taskResult);
		                                        Logger2.debug(TAG, "postFeedBack resultCode:" + result.responseCode + " content:" + result.responseContent);
	                                    		// The callback runs on the pool thread while
	                                    		// PostFeedbackLock is held, so a PollLoadTaskByRid
	                                    		// on another thread waits until it returns.
	                                    		if(callback!=null){
		    	                                	callback.OnResult(taskResult);
		    	                                }
	                                    	}
	                                        // Caps the list at MAX_TASK_NUM by dropping the oldest
	                                        // entry: the 11th add removes index 0.
	                                        if(mResults.size()>MAX_TASK_NUM){
	                                        	mResults.remove(0);
	                                        }
									}
	                                }
	                            } else {
	                                Logger2.error(TAG, "postFeedBack file httpClient is null");
	                            }
	                        }
	                    });
	            fixedThreadPool.shutdown();
	            return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
	    }

    /**
     * Limit shared by both result lists.
     */
    private final int MAX_TASK_NUM=10;
    /*************************************
     * 函数作用：上传文件
     * 函数参数：
     * 参数一：任务的标识Rid
     * 参数二：上传的URL
     * 参数三：请求头
     * 参数四：除文件外要一起发给服务器的数据
     * 参数五：要上传的文件
     * 函数返回值：任务已存在返回API_RES_AUDIO_TASK_EXISTED，否则返回API_RES_OK
     *************************************/
	public synchronized int UploadFiles(final int t_rid, final String t_purl, final Map<String, String> t_headerMap,
            final Map<String, String> t_paramMap, final Map<String, File> t_fileMap) {
        // Same duplicate check as DownloadAudio, against the same list, so downloads and uploads
        // share one rid space.
        boolean isTaskExist = false;
        for (HttpTaskResult result : m_httpTaskResults) {
            if (result.getRid() == t_rid) {
                isTaskExist = true;
                break;
            }
        }
        if (isTaskExist)
            return VoiceTypesDef.VOICE_API_RES.API_RES_AUDIO_TASK_EXISTED.getValue();

        int threadCount=Runtime.getRuntime().availableProcessors();
        TimeUnit unit = TimeUnit.SECONDS;
        LinkedBlockingQueue<Runnable>waitQueue = new LinkedBlockingQueue<Runnable>();
        ThreadPoolExecutor fixedThreadPool  = new ThreadPoolExecutor(threadCount, threadCount*2, 1, unit, waitQueue);
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (m_httpClient != null) {
                        VoiceEngineHttpClient.VoiceEngineHttpResult result = m_httpClient.UploadFiles(t_purl, t_headerMap,
                                t_paramMap, t_fileMap);
                    if (result != null) {
                        HttpTaskResult taskResult = new HttpTaskResult();
                        taskResult.setType(2);
                        taskResult.setRid(t_rid);
                        // With false, even a 200 maps to LOADTASK_OTHER at first; str stays empty
                        // unless the reply starts with "0".
                        taskResult.setPerrCode(parseResponseCode(result.responseCode, false));
                        String content = result.responseContent;
                        // A "0" prefix upgrades the code: "0,abc" becomes "abc" and a 200 then
                        // maps to LOADTASK_OK. A bare "0" gives min(2, 1) = 1 and an empty string.
                        if (content != null && content.startsWith("0")) {
                            // 返回内容以"0"开头时，去掉前两个字符
                            content = content.substring(Math.min(2, content.length()));
                            taskResult.setStr(content);
                            taskResult.setPerrCode(parseResponseCode(result.responseCode, true));
                        }
                        synchronized (VoiceEngineHttpTask.this) {
                            m_httpTaskResults.add(taskResult);
                        }
                        // Logs the reply before its prefix is stripped.
                        Logger2.debug(TAG, "Upload file resultCode:" + result.responseCode + " content:" + result.responseContent);
                    }
                } else {
                    Logger2.error(TAG, "Upload file httpClient is null");
                }
            }
        });
        fixedThreadPool.shutdown();
        return VoiceTypesDef.VOICE_API_RES.API_RES_OK.getValue();
    }
}
