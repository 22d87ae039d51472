package com.meldarex.androidapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.server.PushMessageInfo;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.utils.StringUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import com.meldarex.androidapp.utils.UrlUtils;

public class PollMessageService extends Service {
    public static final String NOTIFY_TYPE = "notify_type";
    public static final String NOTIFY_VALUE = "notify_value";

    private PushBinder mPushBinder = new PushBinder();
    private Timer mTimer;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private int PUSH_NOTIFICATION_ID = R.drawable.ic_launcher;
    private Toast mToast;

    private JoyMeRequest<PushMessageInfo> mPushMessageRequest;

    @Override
    public IBinder onBind(Intent intent) {
        return mPushBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startTimer();
    }

    private JoyMeRequest<PushMessageInfo> getPushMessage(String messageID) {
        if (mPushMessageRequest == null) {
            mPushMessageRequest = new JoyMeRequest<PushMessageInfo>() {

                @Override
                public void onResponse(PushMessageInfo data, String msg, int rs, PageInfo pageInfo) {
                    showData(data);
                }

                @Override
                public void onError(VolleyError volleyError, PushMessageInfo data, String msg, int rs, PageInfo pageInfo) {
                }

                @Override
                public void onTimeout(PushMessageInfo data, String msg, int rs, PageInfo pageInfo) {
                }

                @Override
                public void onServerError(PushMessageInfo data, String msg, int rs, PageInfo pageInfo) {
                }

                @Override
                public void onNetworkError(PushMessageInfo data, String msg, int rs, PageInfo pageInfo) {
                }
            };
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msgid", messageID);
        mPushMessageRequest.setParams(params);
        mPushMessageRequest.cached(false);
        mPushMessageRequest.fromCache(false);
        return mPushMessageRequest;
    }

    private void showData(PushMessageInfo data) {
        if (data != null) {
            notification(data);
        } else {
            Log.i("app", "push message get error!");
        }
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                if (JoymeApp.getContext().isNetworkConnected()) {
                    String pushMessageID = JoymeApp.getContext().getPushMessageID();
                    getPushMessage(pushMessageID).get(PushMessageInfo.class,
                            UrlUtils.PUSH_MESSAGE_URL);
                }
            }
        };

        mTimer.scheduleAtFixedRate(timerTask, 6000, 30 * 60 * 1000);
    }
    
    private void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopTimer();
    }

    private void notification(final PushMessageInfo info) {
        getNotificationManager();
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = getResources().getString(R.string.poll_nor_msg);
        long when = System.currentTimeMillis();
        mNotification = new Notification(icon, tickerText, when);
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews contentView = new RemoteViews(JoymeApp.getContext().getPackageName(), R.layout.notify_view);
        contentView.setTextViewText(R.id.notify_name, info.getMsgSubject());
        contentView.setTextViewText(R.id.notify_msg, info.getShortMessage());
        contentView.setTextViewText(R.id.notify_time,
                StringUtils.friendly_time(System.currentTimeMillis()));
        mNotification.contentView = contentView;
        PushMessageInfo.Options options = info.getOptions();
        if (options != null) {

            if (options.getList().size() > 0) {
                PushMessageInfo.MessageInfo messageInfo = options.getList().get(0);
                if (messageInfo != null) {
                    Intent i = getNotifyIntent(messageInfo);
                    PendingIntent contentIntent = PendingIntent.getActivity(JoymeApp.getContext(), 0, i,
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    mNotification.contentIntent = contentIntent;
                    mNotificationManager.notify(PUSH_NOTIFICATION_ID, mNotification);
                    JoymeApp.getContext().setPushMessageID(String.valueOf(info.getPushMsgId()));
                }
            }
        }
    }

    public Intent getNotifyIntent(PushMessageInfo.MessageInfo info) {

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notificationIntent.putExtra(NOTIFY_TYPE, info.getType());
        notificationIntent.putExtra(NOTIFY_VALUE, info.getInfo());
        return notificationIntent;
    }

    private void getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    private void showToast(int msgID) {
        Looper.prepare();
        Toast.makeText(getApplicationContext(), msgID, Toast.LENGTH_SHORT).show();
        Looper.loop();
    }

    public class PushBinder extends Binder {
        public PollMessageService getService() {
            return PollMessageService.this;
        }
    }

}
