/*
 * Handles messages from the Alibaba Cloud push SDK. Each message raises the shared Num.num
 * counter, sets the launcher badge to that count while it is 1 to 9, and opens DialogActivity with
 * the message's title and content. ScreenService sets the counter back to zero when it is created.
 */
package com.eldarel.cxun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";

    //阿里云推送。消息
    @Override
    public void onMessage(final Context context, CPushMessage cPushMessage) {

        // From the tenth message on, no branch matches, so the badge stays at the last count it
        // was given, 9.
        Num.num++;
        if(Num.num==1){
            Log.d("MPS:MessageReceiver","n1");
            ShortcutBadger.applyCount(context, 1);
        }
        if(Num.num==2){
            Log.d("MPS:MessageReceiver","n2");
            ShortcutBadger.applyCount(context, 2);
        }
        if(Num.num==3){
            Log.d("MPS:MessageReceiver","n3");
            ShortcutBadger.applyCount(context, 3);
        }
        if(Num.num==4){
            Log.d("MPS:MessageReceiver","n4");
            ShortcutBadger.applyCount(context, 4);
        }
        if(Num.num==5){
            Log.d("MPS:MessageReceiver","n5");
            ShortcutBadger.applyCount(context, 5);
        }
        if(Num.num==6){
            Log.d("MPS:MessageReceiver","n6");
            ShortcutBadger.applyCount(context, 6);
        }
        if(Num.num==7){
            Log.d("MPS:MessageReceiver","n7");
            ShortcutBadger.applyCount(context, 7);
        }
        if(Num.num==8){
            Log.d("MPS:MessageReceiver","n7");
            ShortcutBadger.applyCount(context, 8);
        }
        if(Num.num==9){
            Log.d("MPS:MessageReceiver","n7");
            ShortcutBadger.applyCount(context, 9);
        }

        Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        String title =cPushMessage.getTitle();
        String content =cPushMessage.getContent();

        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start
        // one from it. The extras go under the keys "title" and "neirong".
        Intent intent = new Intent(context, DialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("neirong",content);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
