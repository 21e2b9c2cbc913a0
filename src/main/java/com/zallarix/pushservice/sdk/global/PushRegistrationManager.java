/*
 * Keeps this device's registration and group subscriptions in step with the push server. start
 * first restores device id, encryption key and groups from the push preferences file; when that
 * fails or force_sync is set, it fetches them over HTTP from the server pool instead. Once ready,
 * start clears force_sync, pushes pending group joins and quits, then sends the bind broadcasts
 * queued while not ready. The groups map is the shared state: addGroups and removeGroups mark
 * entries pending and persist them, syncGroupSubscriptions turns pending entries into server
 * requests, and removeQuitGroups drops quit ones. forceSync and resetSyncState clear ready, so
 * bindApplication queues packages again.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zallarix.androiddns.ZallarixDNSClient;
import com.zallarix.androiddns.ZallarixDNSOptions;
import com.zallarix.pushservice.sdk.ApplicationSideReceiver;
import com.zallarix.pushservice.sdk.ServerAddressList;
import com.zallarix.pushservice.sdk.global.apidata.APIJoinGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIQuitGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIRegisterResponse;
import com.zallarix.pushservice.sdk.log.CryptoUtil;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.util.PushIntentSender;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class handles the basic registration of the SDK. Registration includes obtaining deviceID and encryptionKey, and
 * maintaining group subscription from the server side.
 */
public class PushRegistrationManager {
    String packageName;
    String deviceId;
    String encryptionKey;
    /**
     * Group id to GroupInfo, with the status codes listed in syncGroupSubscriptions; each change
     * made through this class is written back under key_groups.
     */
    Map<String, GroupInfo> groups;
    ZallarixDNSClient dnsClient;

    ZallarixPushService service;
    /**
     * Set only by start after local or network recovery succeeds; while false, bindApplication
     * queues packages instead of broadcasting.
     */
    boolean ready;
    String deviceName;

    public PushRegistrationManager(ZallarixPushService service) {
        this.service = service;

        this.ready = false;
        // ConcurrentHashMap iterators do not throw when entries are added or removed meanwhile, so
        // syncGroupSubscriptions can keep iterating while addGroups runs; added entries may or may
        // not be seen in that pass.
        groups = new ConcurrentHashMap<>();

        // Resolves the join and quit paths in syncGroupSubscriptions; registration uses the
        // serverPool hosts directly.
        dnsClient = new ZallarixDNSClient(new ZallarixDNSOptions(), this.service);

        serverPool = new ServerAddressList(0);
        // The pool holds one address, the test server in debug mode and the production one
        // otherwise, so the fetch loop makes one attempt.
        if (DebugConfig.debugMode) {
            serverPool.setAddresses(new String[] {DebugConfig.testServerAddress});
        } else {
            serverPool.setAddresses(new String[] {DebugConfig.serverAddress});
        }
    }

    private void sendPendingBindings() {
        if(service.boundPackages.size() == 0){
            return;
        }

        for (String packageName: service.boundPackages) {
            sendBoundBroadcast(packageName);
        }

        // Emptied after the broadcasts, so each queued package is told once per flush.
        service.boundPackages.clear();
    }

    private boolean fetchRegistrationFromNetwork() throws IOException {
        boolean result = false;

        // ANDROID_ID, Build.SERIAL and the build fingerprint, joined by underscores, identify the
        // device to the server.
        deviceName = Settings.Secure.getString(service.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + Build.SERIAL + "_" + Build.FINGERPRINT;
        packageName = service.getPackageName();

        OkHttpClient client = OkHttpClientHolder.getClient();

        PushLog.info("Bound recover form network");
        String responseStr = null;
        // Tries each pool host at most once and stops at the first non-empty body; a non-success
        // status, an exception or an empty body moves the pool to its next host.
        for(int i=0;i<serverPool.size();i++) {
            String host = serverPool.current();
            PushLog.info("query deviceId from : "+host);

            // packageName is appended straight after deviceName inside the same parameter:
            // deviceName a_b_c with package com.x gives ?deviceName=a_b_ccom.x.
            String path = DebugConfig.registerPath +  "?deviceName=" + deviceName + packageName ;

            String url = host + path;

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);

            Request request = requestBuilder.build();

            PushLog.info("url =" + url);
            // -- request
            try {
                Response httpResponse = client.newCall(request).execute();
                PushLog.info("response =" + httpResponse.toString());

                if(httpResponse != null && httpResponse.isSuccessful()) {
                    responseStr = httpResponse.body().string();

                }else{
                    serverPool.switchToNext();
                    continue;
                }
            } catch (Exception e) {
                PushLog.debug("get token error =" + e.toString());
            }

            if (TextUtils.isEmpty(responseStr)) {
                serverPool.switchToNext();
            } else {
                break;
            }
        }

        Gson gson = new Gson();
        // Gson returns null for a null or empty string, so when no host answered, apiResponse is
        // null and the else branch reports failure.
        APIRegisterResponse apiResponse = gson.fromJson(responseStr, APIRegisterResponse.class);
        if (apiResponse != null) {
            deviceId = apiResponse.deviceId;
            encryptionKey = apiResponse.encryptionKey;

            // -- extract groups
            Map<String, GroupInfo> registeredGroups = new HashMap<>();
            // Without a groups array the local map is left untouched. Example: local {A:4, B:1,
            // C:2} and server [A] give A at 4 with the server's key, B still at 1 and C now at 5.
            if(apiResponse.groups != null) {
                for (int i = 0; i < apiResponse.groups.length; i++) {
                    // Server-known groups are stored as subscribed (4), replacing any local entry
                    // with the same id.
                    GroupInfo group = new GroupInfo(apiResponse.groups[i].id, 4,apiResponse.groups[i].encryptionKey);
                    registeredGroups.put(group.id, group);
                    groups.put(group.id, group);
                }
                // -- mark groups the server no longer knows as quit; a pending join (1) has not
                // -- reached it yet and stays pending
                for (Map.Entry<String, GroupInfo> entry: groups.entrySet()) {

                    if(!registeredGroups.containsKey(entry.getKey()) && entry.getValue().status != 1){
                        groups.get(entry.getKey()).status = 5;
                    }

                }
            }

            SharedPreferences prefs = service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The key is stored encrypted and decrypted again in recoverFromLocalStorage; commit
            // writes synchronously before returning.
            editor.putString("encryption_key_encry", CryptoUtil.encrypt(encryptionKey));
            editor.putString("device_id", deviceId);
            editor.putString("key_groups", GroupInfo.serialize(groups));
            editor.commit();

            PushLog.info("Basic Push data is recovered from network.");
            DebugConfig.notifyRecovered();
            result = true;
        } else {
            PushLog.info("Basic Push data failed to recover from network. Will retry when network is available.");
        }

        return result;
    }

    private boolean recoverFromLocalStorage() {
        prefs = service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        // Only a stored device_id triggers reading; otherwise the fields keep whatever values they
        // already had.
        if (prefs.contains("device_id")) {
            deviceId = prefs.getString("device_id", null);
            encryptionKey = prefs.getString("encryption_key_encry", null);
            if (encryptionKey != null) {
                encryptionKey = CryptoUtil.decrypt(encryptionKey);
            }

            String antecedent = prefs.getString("key_groups", null);

            if (antecedent != null) {
                try {
                    PushLog.error("recoverFromSharedPreference groupString ="+antecedent);
                    // putAll merges into the existing map; a parse failure is swallowed before
                    // putAll runs, so the map stays as it was and recovery can still succeed
                    // without groups.
                    groups.putAll(GroupInfo.parse(antecedent));
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both values must be present; a stored id with no key sends start to the network.
        if (deviceId != null && encryptionKey != null) {
            PushLog.info("Basic Push data is recovered from local storage.");
            return true;
        } else {
            PushLog.info("Basic Push data is not found in local storage. Will connect internet to obtain.");
            return false;
        }
    }

    private void sendBoundBroadcast(String packageName) {
        PushLog.info("Sending bound info to " + packageName);

        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS");
        // Lets the broadcast reach apps in the stopped state, which Android otherwise skips.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("BOUNDED_APPLICATION_INFO", service.applicationBinder.buildBoundInfo(packageName));
        intent.putExtra("BOUNDED_APPLICATION_PACKAGE_NAME", service.getPackageName());
        intent.setPackage(packageName);
        // The explicit component delivers the intent to ApplicationSideReceiver inside the target
        // package.
        intent.setComponent(new ComponentName(packageName, ApplicationSideReceiver.class.getName()));
        PushIntentSender.send(service, intent);
    }

    /**
     * Check status attached to each groups. If there are groups in pending status or other changes, this method
     * will apply the user operations to server side.
     */
    private void syncGroupSubscriptions() throws IOException {
        PushLog.info("Start syncing group subscription.");

        OkHttpClient client = OkHttpClientHolder.getClient();

        // -- status 1: pending join, 2: pending quit, 4: subscribed, 5: quit.
        // -- This iterator will catch all groups pending on sync and send request to the server.
        Set<GroupInfo> sent = new HashSet<>();
        // Only pending entries (1 and 2) produce requests; any other status builds no request and
        // is skipped.
        Iterator<Map.Entry<String, GroupInfo>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            GroupInfo group = iterator.next().getValue();
            if (group.status == 4 || group.status == 5) {
                continue;
            }

            Request request = null;

            if (group.status == 1) {
                Request.Builder requestBuilder = new Request.Builder();
                // Each join or quit URL is the resolved path plus deviceId and groupId query
                // parameters.
                String path = dnsClient.resolveURLString(DebugConfig.joinGroupPath);

                requestBuilder.url(path + "?deviceId=" + this.deviceId + "&groupId=" + group.id);
                request = requestBuilder.build();
            } else if (group.status == 2) {
                Request.Builder requestBuilder = new Request.Builder();
                String path = dnsClient.resolveURLString(DebugConfig.quitGroupPath);
                requestBuilder.url(path + "?deviceId=" + this.deviceId + "&groupId=" + group.id);
                request = requestBuilder.build();
            }

            if (request != null) {
                // Blocking call; an IOException leaves this method and start, and the remaining
                // groups wait for the next sync.
                Response response = client.newCall(request).execute();
                // Recorded whatever the outcome, so the check after the loop does not count this
                // group as newly added.
                sent.add(group);

                // -- update group status according to response; an error status or an empty body
                // -- is no answer, and the group stays pending for the next sync
                Gson gson = new Gson();
                String body = response.body().string();
                if (group.status == 1) {
                    // A non-success status parses as null and is logged, and the group stays at 1.
                    APIJoinGroupResponse resp = gson.fromJson(response.isSuccessful() ? body : null, APIJoinGroupResponse.class);
                    if (resp == null) {
                        PushLog.warn("Failed to join group: " + group.id + ", response: " + response);
                    } else if(resp.success) {
                        PushLog.info("Successfully joined group: " + resp.id);
                        group.encryptionKey = resp.encryptionKey;
                        group.status = 4;
                    } else {
                        // A failed join drops the group completely. A failed quit leaves it at 2,
                        // and the next sync sends it again.
                        iterator.remove();
                        PushLog.warn("Failed to join group: " + group.id + ", error: " + resp.error);
                    }
                } else if (group.status == 2) {
                    APIQuitGroupResponse resp = gson.fromJson(response.isSuccessful() ? body : null, APIQuitGroupResponse.class);
                    if (resp != null && resp.success) {
                        PushLog.info("Successfully quit group: " + resp.id);
                        group.status = 5;
                    } else {
                        PushLog.debug("Failed to quit group: " + group.id + ", error: " + (resp == null ? response : resp.error));
                    }
                }

                // Saved after each request, so the statuses reached so far survive if a later
                // request throws.
                service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE)
                        .edit()
                        .putString("key_groups", GroupInfo.serialize(groups))
                        .commit();
            }
        }

        // -- If there are new groups after the end of last round, sync again.
        boolean isOutOfSync = false;
        // Groups added during the loop cause another pass. A group this pass sent, which the
        // server refused or left unanswered, waits for the next sync instead.
        Iterator<Map.Entry<String, GroupInfo>> groupIterator = groups.entrySet().iterator();
        while (groupIterator.hasNext()) {
            GroupInfo group = groupIterator.next().getValue();
            // Example: addGroups puts B at 1 after the iterator has passed its slot; B is not in
            // sent, so another pass runs.
            if ((group.status == 1 || group.status == 2) && !sent.contains(group)) {
                isOutOfSync = true;
                break;
            }
        }
        if (isOutOfSync) {
            PushLog.info("Group subscription changed while syncing, will sync again.");
            // The nested pass starts with an empty sent set, so it sends every group still at 1 or
            // 2, including ones this pass already sent.
            syncGroupSubscriptions();
        }

        PushLog.info("Group subscription synced");
    }

    private SharedPreferences prefs;
    private ServerAddressList serverPool;

    public void bindApplication(String packageName) {
        // Queued packages are announced by sendPendingBindings after the next start that reaches
        // ready.
        if(ready) {
            sendBoundBroadcast(packageName);
        }else{
            service.boundPackages.add(packageName);
        }
    }

    public void removeQuitGroups() {
        Iterator<Map.Entry<String, GroupInfo>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            GroupInfo group = iterator.next().getValue();
            // Only quit (5) entries are removed; the map is saved even when nothing was removed.
            if (group.status == 5) {
                iterator.remove();
            }
        }

        PushLog.info("Clearing quit group information.");
        service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE)
                .edit()
                .putString("key_groups", GroupInfo.serialize(groups))
                .commit();
    }

    public BoundApplicationInfo buildBoundInfo(String packageName) {

        BoundApplicationInfo boundInfo = new BoundApplicationInfo();
        // Only the device id is filled in, and it is null until start recovers or fetches it.
        boundInfo.deviceId = this.deviceId;
        return boundInfo;
    }

    public boolean addGroups(String[] newGroups) {
        if (newGroups == null) return false;

        boolean groupChanged = false;
        for (int i = 0; i < newGroups.length; i++) {
            String groupId = newGroups[i];
            // An id already present keeps its entry and status, so listing a group at 2 or 5 does
            // not turn it back into a pending join.
            if (!groups.containsKey(groupId)) {
                // New groups start as pending join (1) with no key; the key arrives with a
                // successful join response.
                GroupInfo group = new GroupInfo(groupId, 1, null);
                groups.put(group.id, group);
                groupChanged = true;
            }
        }

        if (groupChanged) {
            PushLog.info("Adding groups to local storage.");
            service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE)
                    .edit()
                    .putString("key_groups", GroupInfo.serialize(groups))
                    .commit();
        }

        return groupChanged;
    }

    public boolean removeGroups(String[] quitingGroups) {
        if (quitingGroups == null) return false;

        boolean groupChanged = false;
        for (int i = 0; i < quitingGroups.length; i++) {
            String groupId = quitingGroups[i];
            if (groups.containsKey(groupId)) {
                GroupInfo group = groups.get(groupId);
                // Any known group, whatever its status, becomes pending quit (2); unknown ids are
                // ignored.
                group.status = 2;
                groupChanged = true;
            }
        }

        if (groupChanged) {
            PushLog.info("Removing groups from local storage.");
            service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE)
                    .edit()
                    .putString("key_groups", GroupInfo.serialize(groups))
                    .commit();
        }

        return groupChanged;
    }

    /**
     * First this method will tries to recover essential info from settings. If failed to recover, will attempt to fetch from
     * the Internet.
     * @return A flag indicates whether SDK is ready to carry out operation.
     */
    public boolean start()  throws IOException {
        SharedPreferences prefs = service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        boolean forceRegister = prefs.getBoolean("force_sync", false);
        // With force_sync set, local storage is not read and the network fetch runs directly.
        if (!forceRegister && recoverFromLocalStorage()) {
            ready = true;
        } else if (fetchRegistrationFromNetwork()) {
            ready = true;
        }

        // The flag is cleared only after success, so a forced start that fails tries the network
        // again next time.
        if (ready) {
            // -- clear the force sync flag in shared preference.
            service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE)
            .edit().putBoolean("force_sync", false).commit();

            // Groups sync before the queued bindings go out; if the sync throws, start leaves with
            // ready already true and the queue unsent.
            syncGroupSubscriptions();
            sendPendingBindings();
        }

        return ready;
    }

    /**
     * Force client to sync with server to update the basic information.
     */
    public void forceSync() {
        // The flag is committed, so a restart still forces the network fetch; ready stays false
        // until start runs.
        this.ready = false;

        // forceRegister will be read in method start().
        service.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE)
                .edit().putBoolean("force_sync", true).commit();
    }

    public void resetSyncState() {
        // Unlike forceSync, this leaves force_sync alone, so the next start may recover from local
        // storage.
        this.ready = false;
    }
}
