/*
 * Lets the page hosted by NativeWebActivity call into the app from JavaScript. Every method except
 * getVersion first passes its token through checkToken, and on a mismatch it returns "", false or
 * nothing. Work that touches views is posted to the UI thread as WebActionTask or UiUpdate, and
 * the PDF download runs on a new thread as BackgroundRequest. State lives in two private
 * SharedPreferences files: one holds a generated device id and the other holds the encrypted
 * session. showNotification builds its notification by hand through Notification.Builder, with
 * branches on the SDK level.
 */
package app.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.util.Base64;

import com.melvevo.app.NativeConsoleActivity;
import com.melvevo.app.NativeWebActivity;

import java.net.URL;

import org.json.JSONObject;

import crypto.CipherHelper;
import compat.HapticPatterns;

public final class NativeWebBridge {
    public final NativeWebActivity activity;
    public NativeWebBridge(NativeWebActivity activity){ this.activity=activity; }
    /**
     * Takes no token, so it answers any caller before a session token is known.
     */
    @android.webkit.JavascriptInterface public int getVersion(){ return 11; }
    /**
     * An exact, case-sensitive match against the activity's sessionId, which gates every other
     * bridge method.
     */
    public final boolean checkToken(String token){ return activity.sessionId.equals(token); }
    @android.webkit.JavascriptInterface public String getDeviceId(String token){
        if(!checkToken(token))return "";
        // The id is made once and kept: the first call stores a random UUID under "id", and each
        // later call returns that same string until the preferences are cleared.
        android.content.SharedPreferences p=activity.getSharedPreferences("qreveal_device",android.content.Context.MODE_PRIVATE);
        String id=p.getString("id",null);
        if(id==null){id=java.util.UUID.randomUUID().toString();p.edit().putString("id",id).apply();}
        return id;
    }
    /**
     * Posts a notification with expanded big text that opens NativeConsoleActivity when tapped. A
     * null title falls back to a fixed default and a null body to an empty string, and both are
     * capped at 5120 characters.
     */
    @android.webkit.JavascriptInterface public void showNotification(String token,String title,String body){
        if(!checkToken(token))return;
        // On API 33 and up it returns silently if the notification permission is not granted. It
        // never asks for the permission.
        if(android.os.Build.VERSION.SDK_INT>=33&&activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)!=android.content.pm.PackageManager.PERMISSION_GRANTED)return;
        android.app.NotificationManager manager=(android.app.NotificationManager)activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if(manager==null)return;
        // On API 26 and up a channel must exist before notify, so it is created on every call.
        if(android.os.Build.VERSION.SDK_INT>=26)manager.createNotificationChannel(HapticPatterns.createChannel());
        Intent launch=new Intent(activity,NativeConsoleActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP reuses a running console instance. Because the request code is
        // always 0 and UPDATE_CURRENT is set, every notification shares one PendingIntent.
        // FLAG_IMMUTABLE is required when targeting API 31 and up.
        android.app.PendingIntent pending=android.app.PendingIntent.getActivity(activity,0,launch,android.app.PendingIntent.FLAG_UPDATE_CURRENT|android.app.PendingIntent.FLAG_IMMUTABLE);
        compat.Binding personNotificationList=new compat.Binding();
        java.util.ArrayList<Object> bigActions=new java.util.ArrayList<>();
        java.util.ArrayList<Object> wearableActions=new java.util.ArrayList<>();
        personNotificationList.value=new java.util.ArrayList<Object>();
        android.app.Notification platformNotification=new android.app.Notification();
        platformNotification.when=System.currentTimeMillis();
        platformNotification.audioStreamType=-1;
        java.util.ArrayList<String> people=new java.util.ArrayList<String>();
        boolean showWhen=true;
        personNotificationList.checked=true;
        platformNotification.icon=2131492864;
        // A 6000-character title keeps only its first 5120 characters, and a 20-character title
        // passes unchanged. The same three-way expression is repeated for the summary and the big
        // text.
        personNotificationList.title=(title==null?"QReveal":title).length()>5120?(title==null?"QReveal":title).subSequence(0,5120):(title==null?"QReveal":title);
        personNotificationList.summary=(body==null?"":body).length()>5120?(body==null?"":body).subSequence(0,5120):(body==null?"":body);
        items.Attachable bigStyle=new items.Attachable(10,false);
        bigStyle.bigText=(body==null?"":body).length()>5120?(body==null?"":body).subSequence(0,5120):(body==null?"":body);
        personNotificationList.attach(bigStyle);
        // Read back below into setAutoCancel, so tapping the notification dismisses it.
        platformNotification.flags|=android.app.Notification.FLAG_AUTO_CANCEL;
        // The tag carries the PendingIntent so it can be cast back in setContentIntent below.
        personNotificationList.tag=pending;
        java.util.ArrayList<String> groupKeys=new java.util.ArrayList<>();
        android.os.Bundle sortKeys=new android.os.Bundle();
        android.app.Notification.Builder platformBuilderState;
        if(android.os.Build.VERSION.SDK_INT>=26) platformBuilderState=compat.NotificationMenuCompat.createChoiceNotificationBuilder(activity);
        else platformBuilderState=new android.app.Notification.Builder(activity);
        // Most builder values are copied from platformNotification. Of its fields, only when,
        // icon, audioStreamType and the auto-cancel flag are set; the rest keep their zero or null
        // defaults.
        platformBuilderState.setWhen(platformNotification.when).setSmallIcon(platformNotification.icon,platformNotification.iconLevel).setContent(platformNotification.contentView).setTicker(platformNotification.tickerText,null).setVibrate(platformNotification.vibrate).setLights(platformNotification.ledARGB,platformNotification.ledOnMS,platformNotification.ledOffMS)
            .setOngoing((platformNotification.flags&android.app.Notification.FLAG_ONGOING_EVENT)!=0).setOnlyAlertOnce((platformNotification.flags&android.app.Notification.FLAG_ONLY_ALERT_ONCE)!=0).setAutoCancel((platformNotification.flags&android.app.Notification.FLAG_AUTO_CANCEL)!=0).setDefaults(platformNotification.defaults).setContentTitle(personNotificationList.title)
            .setContentText(personNotificationList.summary).setContentInfo(null).setContentIntent((android.app.PendingIntent)personNotificationList.tag).setDeleteIntent(platformNotification.deleteIntent).setFullScreenIntent(null,(platformNotification.flags&android.app.Notification.FLAG_HIGH_PRIORITY)!=0).setNumber(0).setProgress(0,0,false);
        platformBuilderState.setLargeIcon((android.graphics.drawable.Icon)null);
        platformBuilderState.setSubText(null).setUsesChronometer(false).setPriority(0);
        java.util.Iterator<Object> actionsIterator=bigActions.iterator();
        if(actionsIterator.hasNext()){actionsIterator.next();throw new ClassCastException();}
        if(personNotificationList.data!=null)sortKeys.putAll((android.os.Bundle)personNotificationList.data);
        platformBuilderState.setShowWhen(showWhen);
        platformBuilderState.setLocalOnly(false);
        platformBuilderState.setGroup(null);
        platformBuilderState.setSortKey(null);
        platformBuilderState.setGroupSummary(false);
        platformBuilderState.setCategory(null);
        platformBuilderState.setColor(0);
        platformBuilderState.setVisibility(0);
        platformBuilderState.setPublicVersion(null);
        platformBuilderState.setSound(platformNotification.sound,platformNotification.audioAttributes);
        // Below API 28 the person list is rebuilt through PersonList, merging the wearable people
        // first and then the plain people. With both lists empty, total is 0 and ensureCapacity is
        // skipped.
        if(android.os.Build.VERSION.SDK_INT<28){
            java.util.ArrayList<String> wearablePeople=new java.util.ArrayList<String>(wearableActions.size());
            java.util.Iterator<Object> wearableActionsIterator=wearableActions.iterator();
            if(wearableActionsIterator.hasNext()){wearableActionsIterator.next();throw new ClassCastException();}
            int total=people.size()+wearablePeople.size();
            // merges both lists into one set without duplicates
            collection.PersonList mergedPeople=new collection.PersonList();
            mergedPeople.hashes=arrays.SortKeyConstants.EMPTY_HASHES;
            mergedPeople.entries=arrays.SortKeyConstants.EMPTY_ENTRIES;
            if(total>0)collection.PersonListHelper.ensureCapacity(mergedPeople,total);
            mergedPeople.addAll(wearablePeople);
            mergedPeople.addAll(people);
            people=new java.util.ArrayList<String>(mergedPeople);
        }
        if(!people.isEmpty()){
            java.util.Iterator<String> personIterator=people.iterator();
            while(personIterator.hasNext()) platformBuilderState.addPerson(personIterator.next());
        }
        if(((java.util.ArrayList<?>)personNotificationList.value).size()>0){
            if(personNotificationList.data==null)personNotificationList.data=new android.os.Bundle();
            android.os.Bundle extensionBundle=((android.os.Bundle)personNotificationList.data).getBundle("android.car.EXTENSIONS");
            extensionBundle=extensionBundle!=null?extensionBundle:new android.os.Bundle();
            android.os.Bundle copy=new android.os.Bundle(extensionBundle);
            android.os.Bundle invisibleActions=new android.os.Bundle();
            if(((java.util.ArrayList<?>)personNotificationList.value).size()>0){Integer.toString(0);if(((java.util.ArrayList<?>)personNotificationList.value).get(0)==null){new android.os.Bundle();throw null;}throw new ClassCastException();}
            extensionBundle.putBundle("invisible_actions",invisibleActions);
            copy.putBundle("invisible_actions",invisibleActions);
            if(personNotificationList.data==null)personNotificationList.data=new android.os.Bundle();
            ((android.os.Bundle)personNotificationList.data).putBundle("android.car.EXTENSIONS",extensionBundle);
            sortKeys.putBundle("android.car.EXTENSIONS",copy);
        }
        // setExtras exists only from API 24. Older builds get their extras from sortKeys just
        // before build.
        if(android.os.Build.VERSION.SDK_INT>=24)platformBuilderState.setExtras((android.os.Bundle)personNotificationList.data);
        if(android.os.Build.VERSION.SDK_INT>=24)support.BuilderExtenderCompat.extend(platformBuilderState);
        // Because the literal channel id is not empty, this branch always clears sound, defaults,
        // lights and vibration on API 26 and up, so the channel's own settings decide how it
        // alerts.
        if(android.os.Build.VERSION.SDK_INT>=26){compat.NotificationMenuCompat.clearBadgeIcon(platformBuilderState);compat.NotificationMenuCompat.clearSettingsText(platformBuilderState);compat.NotificationMenuCompat.clearShortcutId(platformBuilderState);compat.NotificationMenuCompat.clearTimeout(platformBuilderState);compat.NotificationMenuCompat.setGroupAlertAll(platformBuilderState);if(!android.text.TextUtils.isEmpty("qreveal_choices"))platformBuilderState.setSound(null).setDefaults(0).setLights(0,0,0).setVibrate(null);}
        if(android.os.Build.VERSION.SDK_INT>=28){java.util.Iterator<Object> wearableActionsIterator=wearableActions.iterator();if(wearableActionsIterator.hasNext()){wearableActionsIterator.next();throw new ClassCastException();}}
        if(android.os.Build.VERSION.SDK_INT>=29){compat.Api29NotificationHelper.setNotificationAlert(platformBuilderState,personNotificationList.checked);compat.Api29NotificationHelper.clearNotificationStyle(platformBuilderState);}
        items.Attachable builderStyle=(items.Attachable)personNotificationList.owner;
        if(builderStyle!=null){
            // Building BigTextStyle on the builder attaches it, so the expanded view shows the
            // capped body.
            new android.app.Notification.BigTextStyle(platformBuilderState).setBigContentTitle(null).bigText((CharSequence)builderStyle.bigText);
        }
        android.app.Notification finalNotification;
        if(android.os.Build.VERSION.SDK_INT>=26) finalNotification=platformBuilderState.build();
        else if(android.os.Build.VERSION.SDK_INT>=24) finalNotification=platformBuilderState.build();
        else{platformBuilderState.setExtras(sortKeys);finalNotification=platformBuilderState.build();}
        // Records the compat style class name in the built notification's extras under the compat
        // template key.
        if(builderStyle!=null){if(finalNotification.extras!=null)finalNotification.extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE","androidx.core.app.NotificationCompat$BigTextStyle");}
        // The id comes from the current milliseconds masked to a non-negative int. Each call gets
        // a new id, so notifications stack rather than replace each other, except when two calls
        // land in the same millisecond.
        manager.notify((int)(System.currentTimeMillis()&0x7fffffff),finalNotification);
    }
    /**
     * Drops the stored encrypted session, then posts WebActionTask mode 0 to the UI thread.
     */
    @android.webkit.JavascriptInterface public void signOut(String token){ if(!checkToken(token))return; activity.getSharedPreferences("qreveal_native_session",android.content.Context.MODE_PRIVATE).edit().remove("ciphertext").apply(); activity.runOnUiThread(new WebActionTask(this,0)); }
    @android.webkit.JavascriptInterface public void saveSession(String token,String access,String refresh,String user){
        // Both the access and refresh tokens must be non-empty. If user is null, org.json drops
        // the "user" key from the stored object.
        if(!checkToken(token)||access.isEmpty()||refresh.isEmpty())return;
        try{
            String text=new JSONObject().put("access",access).put("refresh",refresh).put("user",user).toString();
            // Only the CipherHelper output is stored. Any exception is swallowed, which leaves
            // whatever was saved before untouched.
            activity.getSharedPreferences("qreveal_native_session",android.content.Context.MODE_PRIVATE).edit().putString("ciphertext",CipherHelper.encrypt(text)).apply();
        }catch(Exception e){}
    }
    /**
     * The three setters share UiUpdate with modes 0, 1 and 2. Bridge calls arrive off
     * the UI thread, so each one is posted to it.
     */
    @android.webkit.JavascriptInterface public void setKeepScreenOn(String token,boolean enabled){ if(!checkToken(token))return; activity.runOnUiThread(new UiUpdate(this,enabled,0)); }
    @android.webkit.JavascriptInterface public void setVolumeCaptureEnabled(String token,boolean enabled){ if(!checkToken(token))return; activity.runOnUiThread(new UiUpdate(this,enabled,1)); }
    @android.webkit.JavascriptInterface public void setBluetoothCaptureEnabled(String token,boolean enabled){ if(!checkToken(token))return; activity.runOnUiThread(new UiUpdate(this,enabled,2)); }
    @android.webkit.JavascriptInterface public void vibrate(String token,String values){
        if(!checkToken(token))return;
        try{
            // Expects milliseconds separated by commas with no spaces. "100, 200" fails because "
            // 200" does not parse, the exception is caught and nothing vibrates.
            String[] parts=values.split(",");
            // At most 41 timings are used, and any further parts are ignored.
            int count=Math.min(parts.length,41);
            long[] timings=new long[count];
            // Each value is clamped to 0..2000, so "100,-5,3000" becomes [100,0,2000].
            for(int i=0;i<count;i++)timings[i]=Math.max(0,Math.min(2000,Long.parseLong(parts[i])));
            Vibrator vibrator=(Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator==null||!vibrator.hasVibrator())return;
            // Below API 26 the legacy call with repeat -1 plays the pattern once.
            if(Build.VERSION.SDK_INT>=26)vibrator.vibrate(HapticPatterns.createWaveform(timings));
            else vibrator.vibrate(timings,-1);
        }catch(Exception ignored){}
    }
    @android.webkit.JavascriptInterface public boolean savePdf(String token,String base64,String name){
        NativeWebActivity host=activity;
        // The base64 text is capped at 24,000,000 characters, which is about 18,000,000 decoded
        // bytes.
        if(!checkToken(token)||base64==null||base64.length()>24_000_000)return false;
        try{
            // Malformed base64 makes decode throw, and the catch turns that into false.
            // WebActionTask mode 1 runs only after a successful save.
            if(!NativeWebActivity.savePdf(host,Base64.decode(base64,Base64.DEFAULT),name))return false;
            host.runOnUiThread(new WebActionTask(this,1));
            return true;
        }catch(Exception e){return false;}
    }
    @android.webkit.JavascriptInterface public boolean downloadPdf(String token,String url,String name,String accessToken,String exchangeApiKey){
        // The URL, name and accessToken are required, but exchangeApiKey may be null.
        if(!checkToken(token)||url==null||name==null||accessToken==null||accessToken.isEmpty()||name.isEmpty())return false;
        // Only URLs with the site's scheme and exactly its host pass. Subdomains and other
        // schemes return false.
        try{URL pdf=new URL(url),site=new URL(NativeConsoleActivity.siteUrl());if(!site.getProtocol().equals(pdf.getProtocol())||!site.getHost().equals(pdf.getHost()))return false;}catch(Exception e){return false;}
        // Returns true as soon as the thread starts, so the result of the download is not reported
        // through this return value.
        new Thread(new BackgroundRequest(this,url,accessToken,exchangeApiKey,name,0),"qreveal-pdf-download").start();return true;
    }
}
