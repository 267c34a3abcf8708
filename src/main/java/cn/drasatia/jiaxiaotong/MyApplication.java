/*
 * Holds the single application object, which starts the RongIM client on a background thread and
 * installs itself as the handler for uncaught exceptions. Each incoming RongIM message raises a
 * notification. Text messages are also stored as unread MessageBean rows through SqliteDbHelper,
 * after which the main screen, if one is alive, updates its unread count. A
 * KICKED_OFFLINE_BY_OTHER_CLIENT status shows a toast and a dialog that can only be closed by a
 * button that logs the user out through MainActivity. instance() returns null until onCreate has
 * run.
 */
package cn.drasatia.jiaxiaotong;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.NotificationCompat;

import cn.drasatia.jiaxiaotong.activity.MainActivity;
import cn.drasatia.jiaxiaotong.bean.MessageBean;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.db.SqliteDbHelper;

import hdz.android.BaseApplication;
import hdz.android.util.ToastUtil;
import hdz.base.Function;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * 继承Application类,在整个项目中只会有一个实例化对象
 */
public class MyApplication extends BaseApplication implements Thread.UncaughtExceptionHandler{

	/**
	 * Set only in onCreate and never cleared, so it stays null before the framework creates the
	 * application.
	 */
	private static MyApplication app;

	/**
	 * 获取唯一实例化对象
	 * @return
	 */
    public static MyApplication instance() {
        return app;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
        // Also sets the base class's static field, so code that reads
        // BaseApplication.mBaseApplication gets this same object.
        BaseApplication.mBaseApplication = this;
		app = this;
        // Client setup and listener registration run on a new thread, so onCreate returns without
        // waiting for them.
        new Thread(()->this.rongIMInit()).start();
        // From here on, an uncaught exception on any thread is sent to uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * RongIM初始化相关参数
	 */
	private void rongIMInit() {
        RongIMClient.init(this, "YOUR_RONG_IM_APP_KEY");
    	RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
    		
     	    @Override
     	    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
     	    	System.out.println("融云连接状态："+status);                        
                // Only this status gets a reaction; every other status is just printed.
                if(status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
              		  ToastUtil.showText(MyApplication.instance(), "你的账号在别的客户端登录");
              		  showAlertDialog();
              	  }
     	    }
     	    
     	});
        RongIMClient rongIMClient = RongIMClient.getInstance();
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {

			@Override
			public boolean onReceived(Message msg, int left, boolean bool1, boolean bool2) {
				System.out.println("收到融云消息："+msg);
				// Runs for every message before the type check below; showNotification returns
				// early for non-text content.
				showNotification(msg);	
				MessageContent msgContent = msg.getContent();
				// Only TextMessage content is stored: its content becomes the message text, its
				// extra becomes the URI, and "0" marks it as unread.
				if(msgContent != null && msgContent instanceof TextMessage) {
					TextMessage tMsgContent = (TextMessage)msgContent;
					MessageBean messageBean = new MessageBean(msg);
					messageBean.setMsgContent(tMsgContent.getContent());
					messageBean.setMsgUri(tMsgContent.getExtra());
					messageBean.setIsRead("0");
					saveMessageBean(messageBean,left,bool1,bool2);
				}
				// Returns true for every message, including ones that were not stored.
				return true;
			}
        });
	}

	/**
	 * 保存消息内容
	 * @param messageBean
	 */
	private void saveMessageBean(MessageBean messageBean,int left,boolean bool1,boolean bool2) {
		// try-with-resources closes the helper right after the insert, so each message opens and
		// closes its own helper.
		try(SqliteDbHelper sqliteDbHelper = new SqliteDbHelper(this)){
			sqliteDbHelper.insertMessage(messageBean);
		}
		// MainActivity.instance is null when no main screen exists; in that case the row is still
		// stored, but no count is refreshed.
		if(MainActivity.instance != null) {
			MainActivity.instance.reCountUnreadMessageNum();
			MainActivity.instance.refreshUnreadMessageNum();
		}
	}
	
	/**
	 * 断开融云连接
	 */
	public void rongIMDisConnect() {
		RongIMClient.getInstance().disconnect();
	}
	
	/**
	 * 重新连接接口
	 */
	public void rongIMConnect(String msgToken) {
		// A null token is replaced by the fixed token string, so connect never gets null.
		if(msgToken == null) {
			msgToken = "YOUR_RONG_IM_TOKEN";
		}
		// The callbacks only report results: success shows a toast, while a bad token or an error
		// is only printed to standard output.
		RongIMClient.connect(msgToken, new RongIMClient.ConnectCallback() {
			  @Override
			  public void onTokenIncorrect() {
				  System.out.println("ConnectCallback-onTokenIncorrect："+"");
			  }

			  @Override
			  public void onSuccess(String s) {
				  System.out.println("ConnectCallback-onSuccess："+s);
				  ToastUtil.showText(MyApplication.this, "成功连接到消息服务:"+s);
			  }

			  @Override
			  public void onError(RongIMClient.ErrorCode errorCode) {
				  System.out.println("ConnectCallback-ErrorCode："+errorCode);
			  }

		});
	}
	
	/**
	 * 显示操作通知栏提示
	 */
	public void showNotification(Message msg) {
		// 只有文本消息才能弹出通知
		if(!(msg.getContent() instanceof TextMessage)) {
			return;
		}
		TextMessage tMsgContent = (TextMessage)msg.getContent();
		showNotification(tMsgContent.getContent(),tMsgContent.getExtra());
	}
	
	public void showNotification(String message,String extra) {
		// The two branches split on API level, because Android 8.0 (O) and later require a channel
		// for each notification.
		NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        String channelId = "jiaxiaotong";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelName = "E家校通知";
            // The channel is created again on every call; on O and later it must exist before
            // notify is called.
            NotificationChannel channel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            channel.setDescription(channelName);
            // Sound is turned off for the whole channel, while lights and vibration stay on.
            channel.setSound(null,null);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
            // Both tapping and the full-screen intent open MainActivity, with request code 0 and
            // no flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            
            // The content text joins the extra (empty if null) directly with
            // Function.getNowString(1), with no separator. For example, an extra of "abc" gives
            // "abc" followed at once by that string.
            notification = new Notification.Builder(this,channelId)
                    .setContentTitle(message)
                    .setContentText((extra == null ? "" : extra) + Function.getNowString(1))
                    .setNumber(1)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setFullScreenIntent(pendingIntent,true)
                    .setSmallIcon(R.drawable.ic_launcher).build();                   
        }else {
        	// Before O the channel id has no effect. The text is the extra with no time added, and
        	// setOngoing(true) keeps the notification from being swiped away.
        	notification = new NotificationCompat.Builder(this,channelId)
        		    .setContentTitle(message)
                    .setContentText(extra)
        		    .setSmallIcon(R.mipmap.ic_launcher)
        		    .setOngoing(true)
        		    .build();
        }
        // Each call uses the fixed id 111123, so a new notification replaces the one shown before
        // instead of stacking.
        manager.notify(111123, notification);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		 // The cause is logged first; then, after 3000 ms, the process is killed (an interrupt
		 // still leads to the kill).
		 Log.e("MyApplication", "uncaught exception in thread " + thread.getName(), e);
		 try {  
             Thread.sleep(3000);  
       } catch (InterruptedException e1) {  
             Log.e("InterruptedException", "error", e1);  
        }  
        // 退出程序  
        android.os.Process.killProcess(android.os.Process.myPid());  
        System.exit(1);  	
	}
	
	public void showAlertDialog() {
		// The dialog is built on the main activity's context; with no live MainActivity nothing is
		// shown.
		if(MainActivity.instance == null) {
			return;
		}
		View footView = LayoutInflater.from(MainActivity.instance).inflate(R.layout.message_list_footer,null);
        // Because setCancelable(false) is set, the positive button is the only way to close the
        // dialog.
        AlertDialog myDialog = new AlertDialog.Builder(MainActivity.instance).
        		setTitle("您的账号在别的终端登录").
        		setIcon(R.mipmap.ic_launcher).
        		setCancelable(false).
        		setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                     // 点击确定按钮的业务处理
                	if(MainActivity.instance != null) {
                		MainActivity.instance.quitLogin();
                	}
                }  
            }).create();  
        myDialog.show();  
	}
	
	/**
     * 是否开启调试模式
     * 
     * @param context
     * @return
     */
    public static boolean isApkInDebug(Context context) {
    	// A cached true returns at once. A false result is stored too, but the flag check below is
    	// then repeated on every call.
    	if(AppConfig.isTest) {
    		return true;
    	}
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the debuggable flag from the manifest and caches the result in
            // AppConfig.isTest.
            AppConfig.isTest = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            return AppConfig.isTest;
        } catch (Exception e) {
            // Any failure gives false and leaves AppConfig.isTest unchanged.
            return false;
        }
    }
}
