/*
 * Android screen for the current user's other signed-in desktop or web session. It shows a
 * platform label, lets the user stop mobile pushes, toggles a remote screen lock, opens the
 * file-transfer conversation, and can sign the other session out. onCreate fetches the push and
 * lock states from the server. It registers with DevicesManagerTask, RCEMultiClientActivity and
 * IMTask, and onDestroy removes those registrations. The sendLockRequest flag lets a lock state
 * loaded from the server tick the switch without sending the lock request again.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.DevicesManagerTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.QRCodeTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.widget.PromptDialog;
import cn.rongcloud.widget.SwitchButton;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class MoreDevicesManagerActivity extends BaseActivity implements View.OnClickListener, DevicesManagerTask.NotifyStatusChangeListener {

    private TextView platformTextView;
    private SwitchButton switchButtonStop;
    private SwitchButton switchButtonLock;
    private LinearLayout configItem;
    private LinearLayout fileHelpItem;
    private DevicesMessageRouter devicesMessageRouter;
    /**
     * Platform ordinal read from the "DevicesTypeInt" extra, defaulting to 0. It picks the label
     * and is passed unchanged to kickOff when signing the other session out.
     */
    private int typeInt;
    /**
     * Error-code value that the status fetch treats as "lock never set", so the lock switch is
     * shown unchecked.
     */
    private final int NOT_SET = 11000;
    /**
     * One-shot skip flag. When false, the next checked transition of the lock switch sends no lock
     * request, and the listener then resets the flag to true.
     */
    private boolean sendLockRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_more_devices);
        platformTextView = findViewById(R.id.qr_quit_txt);
        TextView qrQuitBtn = findViewById(R.id.qr_quit_btn);
        configItem = findViewById(R.id.rce_devices_config);
        qrQuitBtn.setOnClickListener(this);
        // The notification-config row is shown only when the CONFIG_PUSH feature is enabled.
        boolean isShow = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PUSH);
        if (isShow) {
            configItem.setVisibility(View.VISIBLE);
        } else {
            configItem.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        typeInt = intent.getIntExtra("DevicesTypeInt", 0);
        // Any value other than the Web ordinal, including the default 0, takes the Mac branch.
        if (typeInt == QRCodeManager.PlatformType.Web.ordinal()) {
            switchText(QRCodeManager.PlatformType.Web.ordinal());
        } else {
            switchText(QRCodeManager.PlatformType.Mac.ordinal());
        }
        //已登录设备
        switchButtonStop = findViewById(R.id.switch_button_stop);
        switchButtonLock = findViewById(R.id.switch_button_lock);
        // The file-helper row exists only when a robot id is configured. Tapping it opens a
        // private chat with that id and closes this screen.
        if (!TextUtils.isEmpty(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            //文件助手
            fileHelpItem = findViewById(R.id.rce_file_help_item);
            fileHelpItem.setVisibility(View.VISIBLE);
            fileHelpItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String targetName = getString(R.string.rce_file_transfer);
                    // 打开助手会话
                    IMTask.IMKitApi.startConversation(MoreDevicesManagerActivity.this, Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getFileTransferRobotId(), targetName);
                    finish();
                }
            });
        }

        // 获取 推送开关 状态
        RongIMClient.getInstance().getPushReceiveStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isEnabled) {
                RongLog.e(TAG, "getPushReceiveStatus success: " + isEnabled);
                DevicesManagerTask.getInstance().updateNotifyStatus(isEnabled, false);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                RongLog.e(TAG, "getPushReceiveStatus onError: " + e);
            }
        });

        DevicesManagerTask.getInstance().setNotifyStatusChangeListener(this);
        // The stop switch is checked when notifications are off. It is set here before its
        // listener is attached, so this initial state sends nothing to the server.
        switchButtonStop.setChecked(!DevicesManagerTask.getInstance().isNotification());
        setNotifyStatusListener();
        // Checked locks the other computer unless the skip flag is armed. If the lock request
        // fails, a toast is shown and the switch is unchecked, and that re-enters this listener
        // with false and calls setComputerUnLock.
        switchButtonLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (sendLockRequest) {
                        DevicesManagerTask.getInstance().setComputerLock(new BooleanResultCallback() {
                            @Override
                            public void onTrueOnUiThread() {

                            }

                            @Override
                            public void onFalseOnUiThread(RceErrorCode errorCode) {
                                super.onFalseOnUiThread(errorCode);
                                Toast.makeText(MoreDevicesManagerActivity.this, R.string.rce_set_failed, Toast.LENGTH_SHORT).show();
                                switchButtonLock.setChecked(false);
                            }
                        });
                    }
                    // Re-arms requests so that only the single programmatic check from the status
                    // fetch is skipped.
                    sendLockRequest = true;
                } else {
                    DevicesManagerTask.getInstance().setComputerUnLock(null);
                }
            }
        });
        // Only a "multiclient" scope is read, and within it only entries named "pc_lock_screen".
        // Example: value "true" arms the skip and checks the switch, so the listener sends no lock
        // request and re-arms itself.
        DevicesManagerTask.getInstance().getDevicesManagerStatus(new SimpleResultCallback<DevicesManagerStatusInfo>() {
            @Override
            public void onSuccessOnUiThread(DevicesManagerStatusInfo devicesManagerStatusInfo) {
                if (devicesManagerStatusInfo.getScope().equals("multiclient")) {
                    if (devicesManagerStatusInfo.getData().size() > 0) {
                        for (DevicesManagerStatusInfo.DataBean dataBean : devicesManagerStatusInfo.getData()) {
                            if (dataBean.getName().equals("pc_lock_screen")) {
                                // Arm the skip only for true. Setting false leaves sendLockRequest
                                // true and takes the unlock path.
                                if (Boolean.parseBoolean(dataBean.getValue())) {
                                    sendLockRequest = false;
                                }
                                switchButtonLock.setChecked(Boolean.parseBoolean(dataBean.getValue()));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                // Any other error is only logged, and the lock switch keeps its current state.
                if (errorCode.getValue() == NOT_SET) {
                    switchButtonLock.setChecked(false);
                }
                RongLog.e("DevicesManager", "errorCode :" + errorCode.getValue());
            }
        });
        // Lets RCEMultiClientActivity reset the lock switch to unchecked through the listener
        // field at the bottom.
        RCEMultiClientActivity.setRCEMultiClientRefreshListener(listener);

        // Closes this screen when the desktop session goes offline. It is removed in onDestroy.
        devicesMessageRouter = new DevicesMessageRouter();
        IMTask.getInstance().addReceiveMessageRouter(devicesMessageRouter);
    }

    @Override
    public void onChange(boolean status) {
        // status is the notification state, so true leaves the stop switch unchecked. The null
        // check covers calls that arrive before the view is bound.
        if (switchButtonStop != null) {
            switchButtonStop.setChecked(!status);
        }
    }

    /**
     * A user toggle first passes isChecked to DevicesManagerTask, then sets push receiving to its
     * inverse. Example: turning the switch on disables push, and on success the task is updated
     * with false. If the call fails, the error is only logged and the switch stays where the user
     * put it.
     */
    private void setNotifyStatusListener() {
        switchButtonStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                RongLog.d(TAG, "onCheckedChanged: " + isChecked);
                DevicesManagerTask.getInstance().setNotificationStatus(isChecked, null);
                RongLog.e(TAG, "setPushReceiveStatus: true");

                RongIMClient.getInstance().setPushReceiveStatus(!isChecked, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        RongLog.e("MoreDevicesManagerActivity", "setPushSetting onSuccess :" + isChecked);
                        DevicesManagerTask.getInstance().updateNotifyStatus(!isChecked, false);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RongLog.e("MoreDevicesManagerActivity", "setPushSetting onError :" + e.getValue());
                    }
                });
            }
        });
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getString(R.string.rce_qr_more_manager));
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Signing out is offered only while connected. Otherwise a toast joins the two network
        // strings with a comma.
        if(RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
            final PromptDialog promptDialog = PromptDialog.newInstance(MoreDevicesManagerActivity.this, "", getString(R.string.rce_logout_prompt_to_pc));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // A successful kick-off closes the screen. A failure gets only the base
                    // handling, and the screen stays open.
                    QRCodeTask.getInstance().kickOff(typeInt, new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            finish();
                        }
                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            super.onFalseOnUiThread(errorCode);
                        }
                    });
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            promptDialog.show();
        }else{
            Toast.makeText(MoreDevicesManagerActivity.this, getString(R.string.rce_qr_network_unavailable) + "," + getString(R.string.rce_qr_network_check), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both the field and the static hook, so a later refresh cannot reach this
        // destroyed activity's switch.
        listener = null;
        RCEMultiClientActivity.setRCEMultiClientRefreshListener(null);
        if (devicesMessageRouter != null) {
            IMTask.getInstance().removeReceiveMessageRouter(devicesMessageRouter);
        }
        // Unregisters from the task so that status changes no longer call onChange here.
        DevicesManagerTask.getInstance().setNotifyStatusChangeListener(null);
    }

    /**
     * Watches incoming messages for presence notices about the current user. It closes the screen
     * when a non-mobile login reports "offline". It returns false in every case.
     */
    class DevicesMessageRouter implements IMTask.ReceiveMessageRouter {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            MessageContent content = message.getContent();
            if (content instanceof PresenceNotificationMessage) {
                PresenceNotificationMessage pnMessage = (PresenceNotificationMessage) content;
                //当前用户的非移动端下线时，关闭此页面
                if (!"Login_Status_Mobile".equals(pnMessage.getTitle())
                        && CacheTask.getInstance().getUserId().equals(pnMessage.getTargetId())) {
                    if ("offline".equals(pnMessage.getValue())) {
                        finish();
                    }
                }
            }
            return false;
        }
    }

    /**
     * Both known platforms get the same PC login text. Any other value leaves the label's layout
     * text unchanged.
     */
    private void switchText(int typeInt) {
        if (typeInt == QRCodeManager.PlatformType.Web.ordinal()) {
            platformTextView.setText(R.string.rce_qr_login_pc);
        } else if (typeInt == QRCodeManager.PlatformType.Mac.ordinal()) {
            platformTextView.setText(R.string.rce_qr_login_pc);
        }
    }

    /**
     * Hook called by RCEMultiClientActivity. It unchecks the lock switch, which runs the unlock
     * branch of the switch listener if the switch was checked.
     */
    RCEMultiClientActivity.RCEMultiClientRefreshListener listener = new RCEMultiClientActivity.RCEMultiClientRefreshListener() {
        @Override
        public void refresh() {
            switchButtonLock.setChecked(false);
        }
    };
}
