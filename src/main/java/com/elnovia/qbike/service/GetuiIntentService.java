/*
 * Receives callbacks from the Getui push SDK and turns pass-through message payloads into app
 * actions. onReceiveMessageData decodes the payload bytes to a string and hands it to
 * handlePayload, which parses the JSON through parsePushMessage and branches on the type. Type 1
 * is posted on the default EventBus, type 2 opens ReturnCartActivity with the order key, and any
 * other type posts a MsgDotStatus(true) event and shows a system notification. The remaining
 * callbacks only write to the log, with set-tag and feedback command results unpacked by two
 * helpers.
 */
package com.elnovia.qbike.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.MessageItem;
import com.elnovia.qbike.model.event.MsgDotStatus;
import com.elnovia.qbike.model.push.PushMessageInfo;
import com.elnovia.qbike.ui.MessageCenterActivity;
import com.elnovia.qbike.ui.ReturnCartActivity;
import com.elnovia.qbike.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GetuiIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";

    private static AtomicBoolean flipFlag = new AtomicBoolean();

    /**
     * Time in milliseconds of the last notification allowed to vibrate and play sound. It starts
     * at 0 for each service instance, so the first notification that instance shows gets the full
     * defaults.
     */
    private long lastNotifyTime;

    private NotificationManager notificationManager;

    /**
     * Reads the top-level "type" (default 0) and fills only the field that type uses from the
     * "data" object: useBikeResult for 1, orderKey for 2, and a MessageItem for every other type,
     * 0 included. Missing fields fall back to 0, an empty string, or -1 for messageType. Without a
     * data object only the type is set. A new PushMessageInfo is returned on every path, never
     * null.
     */
    private PushMessageInfo parsePushMessage(JSONObject jsonObject) {
        Logger.getInstance().log("push", jsonObject.toString());
        PushMessageInfo pushMessageInfo = new PushMessageInfo();
        if (jsonObject != null && !JSONObject.NULL.equals(jsonObject)) {
            pushMessageInfo.setType(jsonObject.optInt("type", 0));
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData != null && !JSONObject.NULL.equals(jsonData)) {
                if (pushMessageInfo.getType() == 1) {
                    pushMessageInfo.setUseBikeResult(jsonData.optInt("useBikeResult", 0));
                } else if (pushMessageInfo.getType() == 2) {
                    pushMessageInfo.setOrderKey(jsonData.optString("orderKey", ""));
                } else {
                    MessageItem messageItem = new MessageItem();
                    messageItem.setId(jsonData.optString("id", ""));
                    messageItem.setContent(jsonData.optString("content", ""));
                    messageItem.setMessageImg(jsonData.optString("messageImg", ""));
                    messageItem.setTitle(jsonData.optString("title", ""));
                    messageItem.setMessageType(jsonData.optInt("messageType", -1));
                    pushMessageInfo.setMessageItem(messageItem);
                }
            }
        }
        return pushMessageInfo;
    }

    /**
     * Debug-logs the delivery receipt fields; onReceiveCommandResult calls it only for action
     * 10006.
     */
    private void logFeedbackResult(FeedbackCmdMessage feedbackCmdMessage) {
        String appid = feedbackCmdMessage.getAppid();
        String taskid = feedbackCmdMessage.getTaskId();
        String actionid = feedbackCmdMessage.getActionId();
        String result = feedbackCmdMessage.getResult();
        long timestamp = feedbackCmdMessage.getTimeStamp();
        String cid = feedbackCmdMessage.getClientId();

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    /**
     * Maps the SDK's set-tag result code to readable text for the log. Codes not listed keep the
     * initial unknown-error text. The code string must be numeric, because Integer.valueOf throws
     * NumberFormatException otherwise.
     */
    private void logSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();
        String text = "设置标签失败, 未知异常";
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
            default:

                break;
        }
        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * Builds the message-center notification from the MessageItem title and content. Tapping it
     * opens MessageCenterActivity, and setAutoCancel removes it once tapped.
     */
    private void showNotification(PushMessageInfo pushMessageInfo){
        notificationManager = (NotificationManager) QBikeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder mBuilder = new Notification.Builder(QBikeApplication.getInstance());
        Notification notification = null;
        long thisNotifyTime = System.currentTimeMillis();

        String content = pushMessageInfo.getMessageItem().getContent();
        mBuilder.setSmallIcon(R.drawable.push);
        mBuilder.setContentTitle(pushMessageInfo.getMessageItem().getTitle());
        mBuilder.setContentText(content);
        mBuilder.setWhen(thisNotifyTime);
        mBuilder.setAutoCancel(true);
        flipFlag.set(!flipFlag.get());
        // The 3000 ms window is measured from the last noisy notification, not the last one.
        // Example: messages at t0, t0+2000 and t0+5000. The second only blinks because 2000 ≤
        // 3000, and lastNotifyTime stays at t0. The third is noisy again because 5000 > 3000.
        if (thisNotifyTime - lastNotifyTime > 3000) {
            lastNotifyTime = thisNotifyTime;
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        Intent intentRef = new Intent(QBikeApplication.getInstance(), MessageCenterActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // instead of creating a new one each time.
        mBuilder.setContentIntent(PendingIntent.getActivity(QBikeApplication.getInstance(), 0, intentRef, PendingIntent.FLAG_UPDATE_CURRENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = mBuilder.build();
        }
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;
        // Every message uses id 65537, so a new notification replaces the one already shown
        // instead of stacking.
        notificationManager.notify(65537,notification);
    }

    /**
     * Empty payloads are ignored. Any exception during parsing or dispatch, malformed JSON
     * included, is caught and only printed, so that message is dropped.
     */
    private void handlePayload(String payload) {
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);
                if (jsonObject != null && !JSONObject.NULL.equals(jsonObject)) {
                    PushMessageInfo pushMessageInfo = parsePushMessage(jsonObject);
                    if (pushMessageInfo != null) {
                        if (pushMessageInfo.getType() == 1) {
                            EventBus.getDefault().post(pushMessageInfo);
                        } else if (pushMessageInfo.getType() == 2) {
                            // A service has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed
                            // to start an activity from here. The order key travels under the
                            // extra "orderkey".
                            Intent intentReturn = new Intent(this, ReturnCartActivity.class);
                            intentReturn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentReturn.putExtra("orderkey", pushMessageInfo.getOrderKey());
                            startActivity(intentReturn);
                        }
                        else {
                            // The event is posted before showNotification, so subscribers receive
                            // it even if the notification step throws.
                            EventBus.getDefault().post(new MsgDotStatus(true));
                            showNotification(pushMessageInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Only action codes 10009 and 10006 are unpacked further. The casts rely on the SDK
        // delivering the matching subclass for each code; other codes appear only in the generic
        // log line above.
        int action = cmdMessage.getAction();

        // 10009: 设置标签结果, 10006: 回执结果
        if (action == 10009) {
            logSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            logFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        if (payload != null) {
            // new String(byte[]) uses the platform default charset, which is UTF-8 on Android. The
            // raw text is also written to Logger before dispatch.
            String jsonStr = new String(payload);
            Logger.getInstance().log("show", jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {

                handlePayload(jsonStr);
            }

        }
        Log.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean onlineState) {
        Log.d(TAG, "onReceiveOnlineState -> " + (onlineState ? "online" : "offline"));
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

}
