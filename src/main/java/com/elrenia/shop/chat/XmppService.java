/*
 * Background service that keeps an XMPP session logged in with the stored user id and password and
 * refreshes its state every three minutes. onStartCommand starts a login on an AsyncTask when the
 * shared SmackImpl is not connected or not authenticated, then starts a timer on the handler.
 * Message 2 schedules message 1 after refrashtime, and message 1 refreshes the state and sends 2
 * again, which makes the loop. Unbinding or destroying stops the loop, logs out and drops the
 * shared SmackImpl.
 */
package com.elrenia.shop.chat;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elrenia.shop.chat.smack.SmackImpl;
import com.elrenia.shop.utils.UserInfoUtils;

public class XmppService extends Service {
    public class XmppBinder extends Binder {
        public XmppService getService() {
            return XmppService.this;
        }
    }

    /**
     * Static, so it is shared across service instances; it is set to null on unbind or destroy and
     * fetched again on the next start.
     */
    private static SmackImpl smackImpl;
    private IBinder mBinder = new XmppBinder();
    private String account = "";
    private String password = "";
    /**
     * 1000 * 60 * 3 = 180000 ms, so refreshes come three minutes apart.
     */
    int refrashtime = 1000 * 60 * 3;
    private boolean isFristConnect;

    @Override
    public void onCreate() {
        //Xmpp基本信息设置
        super.onCreate();
        smackImpl = SmackImpl.getInstance(this);
        isFristConnect = true;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched again because onUnbind or onDestroy may have set the static field to null.
        if (smackImpl == null) smackImpl = SmackImpl.getInstance(this);
        if (smackImpl.iSconnected() == false || smackImpl.isAuthenticated() == false) {
            account = UserInfoUtils.getUserId(getApplicationContext());
            password = UserInfoUtils.getLocalPassword(getApplicationContext());
            // With no stored user id there is no login and no timer, yet START_STICKY still asks
            // the system to restart the service.
            if (account == null || account.equals("")) return Service.START_STICKY;
            LoginTask loginTask = new LoginTask();
            loginTask.execute();
            // Sent right after execute, so the timer starts before the login has finished; a
            // refresh only does anything once the session is connected and authenticated.
            stateHandler.sendEmptyMessage(2);
        }


        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (smackImpl != null) {
            // Message 3 removes any pending 1 and 2, so the refresh loop stops before the logout.
            stateHandler.sendEmptyMessage(3);
            smackImpl.Loginout();
            smackImpl = null;
        }


        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        //回收资源
        if (smackImpl != null) {
            stateHandler.sendEmptyMessage(3);
            smackImpl.Loginout();
            smackImpl = null;
        }


        super.onDestroy();
    }

    class LoginTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reads the static field into a local once, so a main-thread reset to null between the
            // check and the login call cannot cause a NullPointerException.
            SmackImpl impl = smackImpl;
            if (impl == null) return false;
            return impl.login(account, password);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


        }

    }

    /**
     * Created without a Looper argument, so it runs on the thread that builds the service, which
     * is the main thread for a Service.
     */
    Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The refresh is skipped while disconnected, but message 2 is still sent, so the
                // loop keeps running through disconnects.
                if (smackImpl != null && smackImpl.iSconnected() && smackImpl.isAuthenticated())
                    smackImpl.refrashState();
                stateHandler.sendEmptyMessage(2);
                System.out.println("刷新状态");
            } else if (msg.what == 2) {
                // Removing a pending 1 before posting a new one keeps a repeated onStartCommand
                // from starting a second timer.
                removeMessages(1);
                stateHandler.sendEmptyMessageDelayed(1, refrashtime);
            } else {
                // Any message other than 1 or 2 cancels both, which ends the loop.
                removeMessages(1);
                removeMessages(2);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


}
