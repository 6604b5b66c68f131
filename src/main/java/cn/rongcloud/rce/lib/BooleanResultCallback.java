/*
 * Adapts a Boolean callback so subclasses receive results on the UI thread through TaskManager's
 * UI handler: a true success goes to onTrueOnUiThread, while a false success or any failure goes
 * to onFalseOnUiThread. Failures are logged before posting.
 */
package cn.rongcloud.rce.lib;

import cn.rongcloud.common.log.RongLog;

public abstract class BooleanResultCallback implements Callback<Boolean> {

    static private final String TAG = "BooleanResultCallback";
    
    @Override
    public final void onSuccess(final Boolean t){
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if(t){
                    onTrueOnUiThread();
                }else{
                    // A false result passes the SUCCESS code, which lets overriders tell it apart
                    // from a real failure.
                    onFalseOnUiThread(RceErrorCode.SUCCESS);
                }
            }
        });
    }

    @Override
    public final void onFail(final RceErrorCode errorCode) {
        RongLog.e(TAG, "onFail: " + errorCode);
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onFalseOnUiThread(errorCode);
            }
        });
    }

    abstract public void onTrueOnUiThread ();
    
    public void onFalseOnUiThread(RceErrorCode errorCode) {
        
    }
}
