/*
 * Runs a three-step password reset screen. The user enters a mobile number and taps the code
 * button, which starts a 60-second DownTimer and calls AuthTask.requestCode. The user then submits
 * the code through AuthTask.verifyCode. On success the screen switches to a new-password form,
 * submitted with the value the server returned. ResetPasswordState decides which layout section is
 * shown and what the action button does, and it is saved and restored with the account and that
 * value so the flow survives recreation. Server callbacks arrive on the UI thread and report
 * through the resetToast text view, while the timer's onTick and onFinish callbacks drive the code
 * button's label and clickability.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.provider.ProviderConfig;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.kit.ui.util.downtime.DownTimer;
import cn.rongcloud.rce.kit.ui.util.downtime.DownTimerListener;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.config.model.Password;
import cn.rongcloud.widget.ClearWriteEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 重置密码界面。
 */
public class ResetPasswordActivity extends BaseActivity implements DownTimerListener, View.OnClickListener {

    /**
     * Every prefix alternative is three characters, so with the trailing eight digits a match is
     * always 11 characters long; the account watcher's length check of 11 agrees with that.
     */
    public static final String MOBILE_PHONE_PATTERN = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[7])|(17[0|3|6|7|8]))\\d{8}$";

    /**
     * Bundle keys for onSaveInstanceState and onCreate; only STATE is visible outside the class.
     */
    public static final String STATE = "RESET_STATE";
    private static final String ACCOUNT = "RESET_ACCOUNT";
    private static final String VERIFICATION_CODE = "RESET_VERIFICATION_CODE";

    /**
     * Number captured when a code was requested; the verify and reset calls use this value, not
     * the current field text, so editing the field afterwards does not change which account is
     * reset.
     */
    private String account;
    /**
     * Code as typed by the user at the moment the action button was pressed in the verify step.
     */
    private String verifyCode;
    private ClearWriteEditText accountClearWriteEditText;
    private ClearWriteEditText passwordClearWriteEditText;
    private ClearWriteEditText passwordConfirmClearWriteEditText;
    private ClearWriteEditText verifyCodeClearWriteEditText;
    private TextView verifyCodeTextView;
    private TextView resetToast;
    private Button actionButton;
    private View underline;
    private View underlineFocus;
    /**
     * Value returned by a successful verifyCode call; resetPassword sends it with the new
     * password, and it is kept across recreation.
     */
    private String verificationCode;
    /**
     * Set when the server reports codes requested too often; onTick then stops rewriting the
     * label, so "get again" stays shown but unclickable until onFinish clears the flag.
     */
    private boolean getCodeOverFrequently;
    /**
     * A new timer is created for each request; only the latest one is reachable for stopDown.
     */
    private DownTimer downTimer;

    // 密码重置状态
    private ResetPasswordState resetPasswordState = ResetPasswordState.RESET_PASSWORD_INIT;

    // 重置密码状态
    private enum ResetPasswordState {
        // 重置密码初始化
        RESET_PASSWORD_INIT,
        // 重置密码，获取验证码之后、登录到修改密码框之前
        RESET_PASSWORD_VERIFY_CODE,
        // 重置密码，修改密码状态
        RESET_PASSWORD_CHANGE_PASSWORD;

        /**
         * Reverses ordinal(), matching how onSaveInstanceState stores the state; any unknown
         * number falls back to INIT, e.g. a Bundle without the key yields getInt's 0, which is
         * INIT anyway.
         */
        public static ResetPasswordState valueOf(int x) {
            for (ResetPasswordState v : values()) {
                if (x == v.ordinal()) {
                    return v;
                }
            }
            return RESET_PASSWORD_INIT;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_reset_password);

        // Restores before initView so updateViewByResetPasswordState shows the section for the
        // restored state rather than the initial one.
        if (savedInstanceState != null) {
            resetPasswordState = ResetPasswordState.valueOf(savedInstanceState.getInt(STATE));
            account = savedInstanceState.getString(ACCOUNT);
            verificationCode = savedInstanceState.getString(VERIFICATION_CODE);
        }
        initView();
        verifyCodeTextView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void initView() {
        accountClearWriteEditText = findViewById(R.id.account);
        verifyCodeClearWriteEditText = findViewById(R.id.verifyCode);
        passwordClearWriteEditText = findViewById(R.id.newPassword);
        passwordConfirmClearWriteEditText = findViewById(R.id.confirmPassword);
        verifyCodeTextView = findViewById(R.id.tv_verifyCode);
        resetToast = findViewById(R.id.resetToast);
        actionButton = findViewById(R.id.actionButton);
        underline = findViewById(R.id.underline);
        underlineFocus = findViewById(R.id.underline_focus);

        updateViewByResetPasswordState();
    }

    /**
     * Each call adds new listeners to the fields of the section it shows; it runs once from
     * initView and again after the code is verified, which switches to the password section.
     */
    private void updateViewByResetPasswordState() {
        if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_INIT) ||
                resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            findViewById(R.id.ll_verifyCode).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_reset_password).setVisibility(View.GONE);
            initEditTextListener();
            if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_INIT)) {
                setVerifyCodeEnable(false);
            } else {
                setVerifyCodeEnable(true);
            }
        } else {
            findViewById(R.id.ll_verifyCode).setVisibility(View.GONE);
            findViewById(R.id.ll_reset_password).setVisibility(View.VISIBLE);
            initPasswordEditTextListener();
            actionButton.setText(R.string.rce_OK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as an ordinal, so the enum's declaration order must stay in step with
        // valueOf(int).
        outState.putInt(STATE, resetPasswordState.ordinal());
        outState.putString(ACCOUNT, account);
        outState.putString(VERIFICATION_CODE, verificationCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_verifyCode) {
            handleVerifyCodeClicked();
        } else if (v.getId() == R.id.actionButton) {
            handleActionButtonClicked();
        }
    }

    private void initEditTextListener() {

        accountClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The message is cleared only once a code has been requested and the number is
                // then edited to something else, so an error about that number disappears as soon
                // as it no longer applies.
                if (!TextUtils.isEmpty(account) && !account.equals(s.toString())) {
                    resetToast.setText(null);
                }
                // The code button becomes usable only for an 11-character number that matches the
                // pattern, e.g. a 10-digit entry keeps it gray and unclickable.
                setVerifyCodeEnable(s.length() == 11 && isMobileNumber(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyCodeClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The action button is toggled only after a code has been sent; before that,
                // typing a code leaves the button as it is.
                if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
                    if (s.length() > 0) {
                        actionButton.setEnabled(true);
                    } else {
                        actionButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyCodeClearWriteEditText.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the plain underline for the focus underline while the code field has
                // focus.
                underline.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                underlineFocus.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initPasswordEditTextListener() {

        passwordClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordConfirmClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void handleVerifyCodeClicked() {

        // The account is read here and reused by the later steps.
        account = accountClearWriteEditText.getText();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.rce_enter_account_please, Toast.LENGTH_SHORT).show();
            return;
        }

        // Returns before the timer starts, so an offline tap leaves the button usable.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_group_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // 开始倒计时
        downTimer = new DownTimer();
        downTimer.setListener(this);
        downTimer.startDown(60 * 1000);

        // 不管账号是否存在，都开始倒计时。
        AuthTask.getInstance().requestCode(account, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String s) {
                resetToast.setText(R.string.rce_verify_code_sent_prompt);
                resetToast.setTextColor(getResources().getColor(R.color.color_primary));
                // Only a successful request moves to the verify step, which lets the code field's
                // watcher enable the action button.
                resetPasswordState = ResetPasswordState.RESET_PASSWORD_VERIFY_CODE;
            }

            @Override
            public void onFailOnUiThread(RceErrorCode reason) {
                super.onFailOnUiThread(reason);
                // The error text from ProviderConfig is shown for every failure; the branches
                // below only adjust the code button.
                resetToast.setText(ProviderConfig.getReminderMessage(reason, ResetPasswordActivity.this));
                // 用户账号不存在停止计时
                if (reason.equals(RceErrorCode.USER_NOT_FOUND)) {
                    // 停止倒计时
                    downTimer.stopDown();
                    // 设置获取验证码按钮恢复为初始状态
                    setVerifyCodeEnable(false);
                    // The countdown is stopped and the button disabled; editing the number to
                    // another valid one makes the account watcher enable it again.
                    verifyCodeTextView.setText(R.string.rce_send_code);
                } else if (RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY.equals(reason)) {
                    // 发送验证码过于频繁，设置获取验证码按钮恢复为初始状态
                    getCodeOverFrequently = true;
                    // Disabled while the timer keeps running; because onTick now returns early,
                    // the label set here stays until onFinish re-enables the button.
                    setVerifyCodeEnable(false);
                    verifyCodeTextView.setText(R.string.rce_verify_code_get_again);
                }
            }
        });
    }

    // 验证验证码, 如果成功就进入到更改密码框的地方；在更改密码状态下提交新密码。
    private void handleActionButtonClicked() {
        // In the initial state neither branch applies, so the button does nothing until a code has
        // been sent.
        if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            verifyCode = verifyCodeClearWriteEditText.getText();
            AuthTask.getInstance().verifyCode(account, verifyCode, new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String s) {
                    // The server's value is kept for resetPassword rather than the code the user
                    // typed.
                    verificationCode = s;
                    resetPasswordState = ResetPasswordState.RESET_PASSWORD_CHANGE_PASSWORD;
                    // The state must change before this call so the password section, its
                    // listeners and the OK label are applied.
                    updateViewByResetPasswordState();
                    passwordClearWriteEditText.requestFocus();
                    resetToast.setText(null);
                    // Restores the reminder color, replacing the primary color used for the "code
                    // sent" prompt, so later password errors appear in that color.
                    resetToast.setTextColor(getResources().getColor(R.color.color_remind));
                }

                @Override
                public void onFailOnUiThread(RceErrorCode reason) {
                    super.onFailOnUiThread(reason);
                    resetToast.setTextColor(getResources().getColor(R.color.color_remind));
                    resetToast.setText(ProviderConfig.getReminderMessage(reason, ResetPasswordActivity.this));
                }
            });
        } else if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_CHANGE_PASSWORD)) {
            String newPassword = passwordClearWriteEditText.getText();
            final String confirmPassword = passwordConfirmClearWriteEditText.getText();

            // Read before the request so the failure callback can describe the configured length
            // and character rules.
            final Password password = FeatureConfigManager.getInstance().getPassword();

            // Local checks run in order (empty, contains a space, mismatch), and each shows its
            // own message and stops before any server call.
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                resetToast.setVisibility(View.VISIBLE);
                resetToast.setText(R.string.rce_change_password_empty);
                return;
            }

            if (newPassword.contains(" ") || confirmPassword.contains(" ")) {
                resetToast.setVisibility(View.VISIBLE);
                resetToast.setText(R.string.rce_change_password_contain_spacing);
                return;
            }

            if (!newPassword.equals(confirmPassword)) {
                resetToast.setVisibility(View.VISIBLE);
                resetToast.setText(R.string.rce_change_password_not_equal);

            } else {
                // confirmPassword equals newPassword at this point, so either could be sent.
                AuthTask.getInstance().resetPassword(account, confirmPassword, verificationCode, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        Toast.makeText(ResetPasswordActivity.this, R.string.rce_reset_password_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode reason) {
                        super.onFalseOnUiThread(reason);
                        resetToast.setVisibility(View.VISIBLE);

                        // Builds the rule description, e.g. a 6 and 16 minimum and maximum fill
                        // the two placeholders of the limit string, then the number clause and,
                        // each after a comma string, the letter and special-character clauses for
                        // rules whose flag equals 1.
                        StringBuilder builder = new StringBuilder();
                        builder.append(getResources().getString(R.string.password_format_error));
                        String minMaxLimit = getResources().getString(R.string.password_min_max_limit);
                        String addition = String.format(minMaxLimit, password.getMinimumLength(), password.getMaxLength());
                        builder.append(addition);
                        if (password.getNumber() == 1) {
                            builder.append(getResources().getString(R.string.password_number));
                        }
                        if (password.getWord() == 1) {
                            builder.append(getResources().getString(R.string.password_comma));
                            builder.append(getResources().getString(R.string.password_character));
                        }

                        if (password.getSymbol() == 1) {
                            builder.append(getResources().getString(R.string.password_comma));
                            builder.append(getResources().getString(R.string.password_special_character));
                        }

                        // Only a format error replaces the message; for other reasons resetToast
                        // keeps whatever text it already had.
                        if (reason.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                            resetToast.setText(builder.toString());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Sets the title and hides the action bar's option item.
        actionBar.setTitle(getString(R.string.rce_reset_password));
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    /**
     * 判断密码长度是否符合要求
     *
     * @param password 密码
     * @return 密码符合要求
     */
    private boolean isPasswordLengthValid(String password) {
        // Accepts 6 to 16 characters inclusive, e.g. 5 gives false and 16 gives true.
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        if (password.length() < 6 || password.length() > 16) {
            return false;
        }
        return true;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // After a too-frequent failure, ticks leave the label as the failure callback set it.
        if (getCodeOverFrequently) {
            return;
        }
        // Integer division drops the fraction, e.g. 59500 ms remaining shows 59.
        long time = millisUntilFinished / 1000;
        String timeCountFormat = getResources().getString(R.string.rce_time_count_down);
        String timeCount = String.format(timeCountFormat, time);
        verifyCodeTextView.setText(getString(R.string.rce_verify_code_get_again) + timeCount);
        // Disabled again on each tick, which overrides the account watcher enabling the button
        // while the countdown runs.
        setVerifyCodeEnable(false);
    }

    @Override
    public void onFinish() {
        // The countdown has ended, so the button is usable again and the too-frequent flag is
        // cleared for the next request.
        verifyCodeTextView.setText(R.string.rce_verify_code_get_again);
        setVerifyCodeEnable(true);
        getCodeOverFrequently = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so it no longer holds or updates it.
        if (downTimer != null) {
            downTimer.stopDown();
        }
    }

    @Override
    public void onBackClick() {
        // Hides the soft keyboard opened for the account field before the default back handling
        // runs.
        Utils.closeKeyBoard(this, accountClearWriteEditText);
        super.onBackClick();
    }

    private void setVerifyCodeEnable(boolean enable) {
        // Clickability and color change together, so a gray button never responds to taps.
        verifyCodeTextView.setClickable(enable);
        verifyCodeTextView.setTextColor(enable ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
    }

    /**
     * 手机号验证
     *
     * @return 验证通过返回true
     */
    public static boolean isMobileNumber(String telnumber) {
        // The pattern is compiled on every call; the result is true only when the whole string
        // matches.
        Pattern p = Pattern.compile(MOBILE_PHONE_PATTERN);
        Matcher m = p.matcher(telnumber);
        return m.matches();
    }
}
