/*
 * Runs a phone-number login inside a dialog: the activity only hosts a SizedDialog that swaps
 * among three inflated views for phone entry, code or captcha entry, and a third-party bind step.
 * A valid number triggers a verification-code request. Its reply, routed by message code through
 * handleResponse or handleResponseError, either switches the verify view to captcha mode or starts
 * a 60-second resend countdown. A finished entry in verifyCodeView then either resends with the
 * captcha or posts the login, whose result is saved to preferences and broadcast on EventBus.
 * phoneNumber, captchaRequired, isSmsType and uuid carry state between these steps, and dismissing
 * or cancelling the dialog finishes the activity.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.event.LoginInfoEvent;
import com.elnovia.qbike.model.event.LoginRewardEvent;
import com.elnovia.qbike.model.event.QbaoLoginEvent;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QBikeParamsBuilder;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.net.ResponseCode;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.CountdownTimer;
import com.elnovia.qbike.utils.ImageLoadUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.SessionCookies;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.utils.ToastUtils;
import com.elnovia.qbike.widget.SizedDialog;
import com.elnovia.qbike.widget.VerifyCodeView;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;

/**
 * The xUtils ContentView annotation names the activity layout, but the login UI itself lives in
 * the dialog built by initViews.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * These widgets are looked up in initViews inside the inflated phoneView and verifyView, not
     * in the activity layout.
     */
    private EditText phoneInput;
    private FrameLayout phoneNextFrame;
    private TextView phoneNextButton;
    private ImageView phoneCancelImage;
    private ImageView verifyCancelImage;
    private ImageView verifyBackImage;
    private InputMethodManager inputMethodManager;
    /**
     * Shows whichever of phoneView, verifyView or qbaoView is current; the cancel and dismiss
     * listeners set it to null just before calling finish().
     */
    private SizedDialog dialog;
    private View phoneView;
    private View verifyView;
    private View qbaoView;
    private VerifyCodeView verifyCodeView;
    private TextView verifyTitle;
    private TextView verifyNextText;
    private TextView protocolText;
    private TextView voiceText;
    private TextView qbaoLoginLink;
    private ImageView captchaImage;
    private LinearLayout verifyCodeLayout;
    private LinearLayout captchaLayout;
    /**
     * Drives the resend button; cancelled before each restart, on the back buttons and on any
     * dialog dismissal.
     */
    private CountdownTimer countdownTimer;
    private TextView resendButton;
    private TextView phoneCodeText;

    // 登录页面
    private TextView qbaoTitle;
    private TextView qbaoDesc;
    private TextView qbaoPhoneText;
    private TextView qbaoNextButton;
    private EditText qbaoPhoneInput;
    private ImageView qbaoCancelImage;
    private LinearLayout qbaoPhoneLayout;
    private FrameLayout qbaoNextFrame;

    /**
     * Each request hands one of these codes to QbikeCallback, and the reply Message carries it in
     * what, selecting the case in handleResponse or handleResponseError. msgSendCode is a send
     * without a captcha, msgSendCodeCaptcha a send with one, and msgLogin the login call.
     */
    public final int msgSendCode = 0x0100;
    public final int msgSendCodeCaptcha = 0x0110;
    public final int msgLogin = 0x0120;

    /**
     * Compared with the string payload of a msgSendCode reply; when they are equal, the verify
     * view switches to captcha entry instead of code entry.
     */
    public final String captchaRequiredMarker = "2005_captrue";

    /**
     * Mobile number used by every request and by the captcha URL; prefilled from the saved
     * login_user_name preference and replaced by each Next click.
     */
    private String phoneNumber = "";
    /**
     * When true, a finished entry in verifyCodeView is sent as a captcha with a fresh code request
     * instead of being used to log in.
     */
    private boolean captchaRequired = false;
    /**
     * Set by requestVerifyCode from its type argument; it picks the toast text after a send and
     * keeps the same channel (1 or 2) when a captcha triggers a resend.
     */
    private boolean isSmsType = true; // 是否是短信类型

    /**
     * Sent as UUID with the login request; stays empty unless a QbaoLoginEvent asks for a phone
     * binding.
     */
    private String uuid = "";

    /**
     * Starts this activity from any Context, with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initListeners, which attaches to the widgets it finds;
        // showDialog comes last, so the dialog opens with every listener in place.
        super.onCreate(savedInstanceState);
        // Taken from the application context, so the manager does not hold a reference to this
        // activity.
        inputMethodManager = (InputMethodManager) QBikeApplication.getInstance().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        countdownTimer =  new CountdownTimer();
        uuid = "";
        initViews();
        initListeners();
        showDialog();
    }

    @Override
    public void handleResponse(Message msg) {
        hideProgress();
        BaseModle baseModle = (BaseModle) msg.obj;
        switch (msg.what) {
            case msgSendCode:
                // A send-code reply carries a string: the captcha marker, "true", or another
                // value. "true" shows the protocol notice, and any other non-marker value hides
                // it.
                String data = (String) baseModle.obj;
                if (data.equals(captchaRequiredMarker)) {// 需要验证码
                    verifyTitle.setText("输入验证码");
                    captchaRequired = true;
                    // Captcha mode hides the code row, the voice option and the notice, then loads
                    // a fresh captcha image.
                    verifyCodeLayout.setVisibility(View.GONE);
                    voiceText.setVisibility(View.GONE);
                    protocolText.setVisibility(View.GONE);
                    captchaLayout.setVisibility(View.VISIBLE);
                    ImageLoadUtils.loadImageWithOptions(captchaImage,
                                                        buildCaptchaUrl(),
                                                        ImageLoadUtils.buildInsideOptions());
                    // The reset is posted 100 ms later on phoneView's queue instead of running at
                    // once. TYPE_CLASS_TEXT lets the captcha be typed as text rather than digits.
                    phoneView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeView.resetAndFocus(InputType.TYPE_CLASS_TEXT);
                        }
                    }, 100);
                } else { // 验证码发送
                    if (data.equals("true")) {
                        protocolText.setVisibility(View.VISIBLE);
                    } else {
                        protocolText.setVisibility(View.GONE);
                    }
                    verifyTitle.setText("验证码发送至");
                    voiceText.setVisibility(View.VISIBLE);
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    captchaLayout.setVisibility(View.GONE);
                    captchaRequired = false;
                    phoneView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeView.reset();
                        }
                    }, 100);
                    // Both branches start the same countdown; only the toast text differs between
                    // SMS and voice.
                    if (isSmsType) {
                        startCountdown();
                        AppUtils.showMessage("短信验证码已发送");
                    } else {
                        startCountdown();
                        AppUtils.showMessage("语音验证码已发送");
                    }
                }
                // Both outcomes end on the verify view, so the phone view is replaced only after
                // the send request succeeds.
                dialog.setContentView(verifyView);
                break;
            // A send that carried a captcha succeeded. This repeats the plain-send success branch
            // without the marker check or a view swap, because the verify view is already showing.
            case msgSendCodeCaptcha:
                String captchaData = (String) baseModle.obj;
                if (captchaData.equals("true")) {
                    protocolText.setVisibility(View.VISIBLE);
                } else {
                    protocolText.setVisibility(View.GONE);
                }
                verifyTitle.setText("验证码发送至");
                voiceText.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.VISIBLE);
                captchaLayout.setVisibility(View.GONE);
                captchaRequired = false;
                phoneView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeView.reset();
                    }
                }, 100);
                if (isSmsType) {
                    startCountdown();
                    AppUtils.showMessage("短信验证码已发送");
                } else {
                    startCountdown();
                    AppUtils.showMessage("语音验证码已发送");
                }
                break;
            case msgLogin:
                // Kept in a field so the third-party success handler can post the same model
                // later.
                loginModel = (LoginModel) baseModle.obj;
                // Cookies from the login response are synced before anything reads the session.
                SessionCookies.getInstance().syncCookies();
                LoginInfoEvent event = new LoginInfoEvent();
                event.isLogin = true;
                event.model = loginModel;

                // 登录数据储存
                PreferenceUtils.getInstance().put("login_user_paymentCash",loginModel.paymentCash);
                // These four values, together with paymentCash above, are read back by the
                // qbaoNextButton handler to decide which screen follows login.
                PreferenceUtils.getInstance().put("login_user_nameAuth",loginModel.nameAuth);
                PreferenceUtils.getInstance().put("login_user_isNewCustomer",loginModel.isNewCustomer);
                PreferenceUtils.getInstance().put("login_user_isState",loginModel.state);

                EventBus.getDefault().post(event);
                // A reward event is also posted when the user is new or not name-authenticated;
                // for example, isNewCustomer false with nameAuth false still posts it.
                if (loginModel.isNewCustomer || !loginModel.nameAuth){
                    EventBus.getDefault().post(new LoginRewardEvent());
                }

                // Closing here ends the flow; the listener set through setDismissListener in
                // initListeners nulls the field and calls finish().
                dialog.dismissWithCallback();

                // Binds the push alias to the logged-in username.
                PushManager.getInstance().bindAlias(QBikeApplication.getInstance(), loginModel.username);

                // Records an analytics event for a successful login.
                ToastUtils.trackEvent(R.string.string_talkingdata_0x1001);


                break;
        }
    }

    @Override
    public boolean handleSessionTimeout(Message msg) {
        return true;
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideProgress();
        BaseModle baseModle = (BaseModle) msg.obj;
        switch (msg.what) {
            case msgSendCode:
                // Only an SMS send that failed with ResponseCode.ERROR_CODE still moves to the
                // verify view and starts the countdown. A voice failure, another code, or a null
                // model leaves the current view unchanged.
                if (baseModle != null && baseModle.code == ResponseCode.ERROR_CODE && isSmsType) {
                    verifyTitle.setText("验证码发送至");
                    voiceText.setVisibility(View.VISIBLE);
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    captchaLayout.setVisibility(View.GONE);
                    captchaRequired = false;
                    phoneView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeView.reset();
                        }
                    }, 100);
                    startCountdown();
                    dialog.setContentView(verifyView);
                }
                break;
            // A rejected captcha keeps captcha mode, clears the entry, and loads a new image; the
            // time parameter in buildCaptchaUrl makes each image URL different.
            case msgSendCodeCaptcha:
                captchaRequired = true;
                phoneView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeView.resetAndFocus(InputType.TYPE_CLASS_TEXT);
                    }
                }, 100);
                ImageLoadUtils.loadImageWithOptions(captchaImage,
                                                    buildCaptchaUrl(),
                                                    ImageLoadUtils.buildInsideOptions());
                break;
            // A failed login clears the entry and broadcasts a logged-out LoginInfoEvent with an
            // empty LoginModel; the dialog stays open for another attempt.
            case msgLogin:
            	phoneView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeView.reset();
                    }
                }, 100);
            	
            	LoginModel model = new LoginModel();
            	LoginInfoEvent infoEvent = new LoginInfoEvent();
            	infoEvent.isLogin = false;
            	infoEvent.model = model;
            	EventBus.getDefault().post(infoEvent);
            	
                break;
        }
        return true;
    }

    @Override
    public boolean handleTipError(Message msg) {
        return false;
    }

    @Override
    public boolean handleQbaoLoginError(Message msg) {
        return false;
    }

    /**
     * 发送验证码
     * @param captcha 图形验证码，为空时不带
     * @param type    1 短信，其他为语音
     */
    private void requestVerifyCode(String captcha, int type) {
        // Type 1 means SMS and any other value means voice; the flag is remembered for reply
        // handling and for captcha-triggered resends.
        if (type == 1) {
            isSmsType = true;
        } else {
            isSmsType = false;
        }
        showProgress();
        QBikeParams params = new QBikeParams("https://api.app-backend.example/api/msg/code/send");
        params.addParameter("mobile", phoneNumber);
        params.addParameter("biz", "login");
        // The captcha parameter is always added, even when empty.
        params.addParameter("captcha", captcha);
        params.addParameter("type", type);
        // An empty captcha selects msgSendCode, otherwise msgSendCodeCaptcha. For example, the
        // voice link passes "" with type 2 and gets msgSendCode, while a typed captcha "ab12" gets
        // msgSendCodeCaptcha.
        if (TextUtils.isEmpty(captcha)) {
            params.post(new QbikeCallback<>(this, msgSendCode));
        } else {
            params.post(new QbikeCallback<>(this, msgSendCodeCaptcha));
        }
    }

    /**
     * Sends the code typed in verifyCodeView as the password, with uuid (empty unless the bind
     * flow set it); the reply is parsed into a LoginModel and arrives as msgLogin.
     */
    private void loginWithPassword(String vcode) {
        showProgress();
        QBikeParams params = new QBikeParams("https://api.app-backend.example/api/login");
        params.addParameter("username", phoneNumber);
        params.addParameter("password", vcode);
        params.addParameter("UUID", uuid);
        params.post(new QbikeCallback<>(this, msgLogin, LoginModel.class));
    }

    private void initViews() {
        // All three views are inflated once, with no parent, and reused; the dialog moves between
        // them only through setContentView.
        dialog = new SizedDialog(this);
        phoneView = LayoutInflater.from(this).inflate(R.layout.layout_login, null);
        verifyView = LayoutInflater.from(this).inflate(R.layout.layout_login_verify, null);
        qbaoView = LayoutInflater.from(this).inflate(R.layout.layout_qbao_login, null);

        verifyCodeView = (VerifyCodeView) verifyView.findViewById(R.id.verifyView);
        verifyTitle = (TextView) verifyView.findViewById(R.id.login_verify_title);
        verifyCancelImage = (ImageView) verifyView.findViewById(R.id.login_image_cancel);
        verifyBackImage = (ImageView) verifyView.findViewById(R.id.login_image_back);

        verifyNextText = (TextView) verifyView.findViewById(R.id.login_verify_phone_next);
        captchaImage = (ImageView) verifyView.findViewById(R.id.login_verify_phone_image);
        verifyCodeLayout = (LinearLayout) verifyView.findViewById(R.id.login_verify_code_linear);
        captchaLayout = (LinearLayout) verifyView.findViewById(R.id.login_verify_captrue_linear);
        phoneCodeText = (TextView) verifyView.findViewById(R.id.login_verify_phone_code);

        resendButton = (TextView) verifyView.findViewById(R.id.login_verify_phone_code_btu);
        protocolText = (TextView) verifyView.findViewById(R.id.login_verify_des_text);
        voiceText = (TextView) verifyView.findViewById(R.id.login_verify_voice_text);

        qbaoLoginLink = (TextView) phoneView.findViewById(R.id.login_qbao_text);
        phoneNextButton = (TextView) phoneView.findViewById(R.id.login_phone_next);
        phoneNextFrame = (FrameLayout) phoneView.findViewById(R.id.login_phone_next_frame);
        phoneCancelImage = (ImageView) phoneView.findViewById(R.id.login_image_cancel);
        phoneInput = (EditText) phoneView.findViewById(R.id.login_phone_edit);

        qbaoTitle = (TextView) qbaoView.findViewById(R.id.qbao_login_title);
        qbaoDesc = (TextView) qbaoView.findViewById(R.id.qbao_login_des);
        qbaoPhoneText = (TextView) qbaoView.findViewById(R.id.qbao_login_phone);
        qbaoNextButton = (TextView) qbaoView.findViewById(R.id.qbao_login_phone_next);
        qbaoPhoneInput = (EditText) qbaoView.findViewById(R.id.qbao_login_phone_edit);
        qbaoCancelImage = (ImageView) qbaoView.findViewById(R.id.qbao_login_image_cancel);
        qbaoPhoneLayout = (LinearLayout) qbaoView.findViewById(R.id.qbao_login_phone_linear);
        qbaoNextFrame = (FrameLayout) qbaoView.findViewById(R.id.qbao_login_phone_next_frame);

        // Builds the notice as two spans, grey then orange, both at size "10".
        SpanUtils.appendStyledText(protocolText,
                new String[] {"输入验证码代表你已阅读并同意", "《单车租赁服务协议》"},
                new String[] {String.valueOf(getResources().getColor(R.color.color_999999)),
                        String.valueOf(getResources().getColor(R.color.color_ff6008))},
                new String[] {"10", "10"});

        // The TextWatcher is not attached yet at this point, so the Next button is enabled by hand
        // when a saved number is prefilled.
        phoneNumber = PreferenceUtils.getInstance().get("login_user_name", "");
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
            phoneInput.setSelection(phoneNumber.length());
            phoneNextButton.setEnabled(true);
            phoneNextFrame.setBackgroundResource(R.drawable.login_next_press);
        }
    }

    private void showDialog() {
        dialog.setContentView(phoneView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showAtGravity(Gravity.CENTER);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // After 100 ms the soft keyboard is toggled, not explicitly shown, so the result depends
        // on whether it was already visible.
        phoneView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    private void initListeners() {
        // Back presses and, since touch-outside cancelling is on, taps outside the dialog both end
        // the activity here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginActivity.this.dialog = null;
                finish();
            }
        });
        
        dialog.setDismissListener(new SizedDialog.DismissListener() {
			
			@Override
			public void onDismiss() {
				LoginActivity.this.dialog = null;
				finish();
			}
		});
        
        // Both close icons end the flow through the same dismiss path.
        verifyCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithCallback();
            }
        });

        phoneCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithCallback();
            }
        });

        // Back returns to phone entry: it stops the countdown, resets the channel to SMS, and
        // hides both entry rows so the next reply chooses which one to show.
        verifyBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setContentView(phoneView);
                countdownTimer.cancel();
                isSmsType = true;
                phoneInput.requestFocus();
                phoneInput.setSelection(phoneNumber.length());
                verifyCodeLayout.setVisibility(View.GONE);
                captchaLayout.setVisibility(View.GONE);
            }
        });

        // Called when the user finishes an entry: in captcha mode the text goes out as a captcha
        // with a new code request on the same channel, otherwise it is used as the login code.
        verifyCodeView.setEndListener(new VerifyCodeView.OnCodeCompleteListener() {
            @Override
            public void onCodeComplete(String code) {
                if (captchaRequired) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    requestVerifyCode(code, isSmsType ? 1 : 2);
                } else {
                    loginWithPassword(code);
                }
            }
        });

        phoneNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed and validated before anything is sent; an invalid one
                // shows a message and leaves the view unchanged.
                phoneNumber = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber) || !AppUtils.isPhoneNumber(phoneNumber)) {
                    AppUtils.showMessage("请输入正确的手机号");
                    return;
                }

                // Saved before the request, so the number is prefilled on the next launch even if
                // the send fails.
                PreferenceUtils.getInstance().put("login_user_name", phoneNumber);

                phoneCodeText.setText(phoneNumber);
                sendSmsCode();

                phoneView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
            }
        });

        // Enables Next only when the trimmed text is non-empty; for example "   " keeps it
        // disabled, while format checking waits for the click.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneInput.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    phoneNextButton.setEnabled(true);
                    phoneNextFrame.setBackgroundResource(R.drawable.login_next_press);
                } else {
                    phoneNextButton.setEnabled(false);
                    phoneNextFrame.setBackgroundResource(R.drawable.login_next_normal);
                }
            }
        });

        // Same enabling rule for the bind form's phone field and its button.
        qbaoPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = qbaoPhoneInput.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    qbaoNextButton.setEnabled(true);
                    qbaoNextFrame.setBackgroundResource(R.drawable.login_next_press);
                } else {
                    qbaoNextButton.setEnabled(false);
                    qbaoNextFrame.setBackgroundResource(R.drawable.login_next_normal);
                }
            }
        });

        // Both the refresh text and the image itself reload the captcha with a new timestamped
        // URL.
        verifyNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoadUtils.loadImageWithOptions(captchaImage,
                                                    buildCaptchaUrl(),
                                                    ImageLoadUtils.buildInsideOptions());
            }
        });

        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoadUtils.loadImageWithOptions(captchaImage,
                                                    buildCaptchaUrl(),
                                                    ImageLoadUtils.buildInsideOptions());
            }
        });

        // Resend always uses SMS, even after a voice send.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlConfig htmlConfig = new HtmlConfig("https://api.app-backend.example/api/wap/protocal/rental.html", "协议");
                HtmlShowActivity.launch(LoginActivity.this, htmlConfig);
            }
        });

        // Requests a voice code with no captcha, so the reply comes back as msgSendCode.
        voiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode("", 2);
            }
        });

        // Opens the third-party authorization page with cookie syncing turned on, then toggles the
        // keyboard after 100 ms.
        qbaoLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlConfig htmlConfig = new HtmlConfig("https://open.partner-auth.example/oauth/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=https://api.app-backend.example/api/open/login&response_type=code&scope=read", "云付网");
                htmlConfig.setSyncCookie(true);
                HtmlQbaoLoginActivity.start(LoginActivity.this, htmlConfig);

                phoneView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
            }
        });

        // Leaving the bind form resets to phone entry exactly as the verify back button does.
        qbaoCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setContentView(phoneView);
                countdownTimer.cancel();
                isSmsType = true;
                phoneInput.requestFocus();
                phoneInput.setSelection(phoneNumber.length());
                verifyCodeLayout.setVisibility(View.GONE);
                captchaLayout.setVisibility(View.GONE);
            }
        });

        // The button has two modes chosen by isQbaoLogin: finish an already completed third-party
        // login, or submit a phone number for binding.
        qbaoNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQbaoLogin) {
                	dialog.dismissWithCallback();

                    // Routing uses the values saved at the last successful login. A new customer
                    // goes to deposit; otherwise, if not name-authenticated, paymentCash 1 goes to
                    // authentication and 0 or 2 goes to deposit; any other case opens nothing.
                    int paymentCash = PreferenceUtils.getInstance().get("login_user_paymentCash",0);
                    boolean nameAuth =  PreferenceUtils.getInstance().get("login_user_nameAuth",false);
                    boolean isNewCustomer =  PreferenceUtils.getInstance().get("login_user_isNewCustomer",false);

                    if (isNewCustomer){// 新用户(需要交押金)
                        DepositRechargeActivity.start(LoginActivity.this);
                    }else{// 普通用户
                        if (!nameAuth){// 未认证(需要先认证)
                            if (paymentCash == 1){
                                AuthenticationActivity.start(LoginActivity.this);
                            }else if (paymentCash == 0 || paymentCash == 2){
                                DepositRechargeActivity.start(LoginActivity.this);
                            }
                        }
                    }
                } else {
                    // Bind mode repeats the phone Next flow with the bind form's input; the login
                    // that follows sends the stored uuid.
                    phoneNumber = qbaoPhoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber) || !AppUtils.isPhoneNumber(phoneNumber)) {
                        AppUtils.showMessage("请输入正确的手机号");
                        return;
                    }

                    PreferenceUtils.getInstance().put("login_user_name", phoneNumber);

                    phoneCodeText.setText(phoneNumber);
                    sendSmsCode();

                    phoneView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }, 100);
                }
            }
        });

        // The standard Android dismiss listener stops the countdown on any dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countdownTimer.cancel();
            }
        });
    }

    /**
     * Plain SMS send with no captcha.
     */
    private void sendSmsCode() {
        requestVerifyCode("", 1);
    }

    /**
     * Builds the captcha URL from phoneNumber and the current time in milliseconds. For number p
     * at time t the query is ?mobile=p&biz=login&time=t, so every call yields a new URL; the
     * result then goes through QBikeParamsBuilder.apiUrl.
     */
    private String buildCaptchaUrl() {
        StringBuilder builder = new StringBuilder("https://api.app-backend.example/api/captcha/get");
        builder.append("?mobile=");
        builder.append(phoneNumber);
        builder.append("&biz=login&time=");
        builder.append(System.currentTimeMillis());
        return QBikeParamsBuilder.apiUrl(builder.toString());
    }

    /**
     * Cancelling first keeps repeated sends from running two timers. For 60 seconds the button
     * shows the remaining seconds and stays disabled, then shows the resend text and is enabled
     * again.
     */
    public void startCountdown() {
        countdownTimer.cancel();
        countdownTimer.start(60,
                        new CountdownTimer.CountdownCallback() {
                            @Override
                            public void onFinish() {
                                resendButton.setText("重新发送");
                                resendButton.setEnabled(true);
                            }

                            @Override
                            public void onTick(int seconds) {
                                resendButton.setText(seconds + "");
                                resendButton.setEnabled(false);
                            }
                        });
    }
    
    /**
     * Set by onEventMainThread; it selects which mode the qbaoNextButton handler runs.
     */
    private boolean isQbaoLogin = false;
    private LoginModel loginModel;
    
    /**
     * 第三方登录回调
     * @param event
     */
    public void onEventMainThread(QbaoLoginEvent event) {
    	// EventBus calls this method on the main thread for each QbaoLoginEvent. A successful
    	// login shows the completion view; otherwise the UUID is kept and the bind form with its
    	// own phone field is shown.
    	isQbaoLogin = false;
    	if (event.isLogin) {// 登录成功
    		isQbaoLogin = true;
    		dialog.setContentView(qbaoView);
    		qbaoCancelImage.setVisibility(View.GONE);
    		qbaoPhoneInput.setVisibility(View.GONE);
    		qbaoPhoneLayout.setVisibility(View.VISIBLE);
    		// The phone shown is the saved login_user_name preference, not a value carried by the
    		// event.
    		String phone = PreferenceUtils.getInstance().getString("login_user_name");
    		qbaoPhoneText.setText(phone);
    		qbaoTitle.setText("完成登录");
    		qbaoDesc.setText("完成登录后，您在云付绑定的手机号将做为您的Ridego登录账号，并可使用云付进行支付。");
    		qbaoNextButton.setEnabled(true);
        	qbaoNextFrame.setBackgroundResource(R.drawable.login_next_press);
        	qbaoNextButton.setText("完成");
        	
        	LoginInfoEvent infoEvent = new LoginInfoEvent();
        	infoEvent.isLogin = true;
        	// Posts whatever loginModel currently holds, which is set only by a msgLogin success.
        	infoEvent.model = loginModel;
        	EventBus.getDefault().post(infoEvent);
		} else {// 需要绑定手机号
			isQbaoLogin = false;
			// Kept for loginWithPassword, so the later login is sent together with this UUID.
			uuid = event.UUID;
			dialog.setContentView(qbaoView);
			qbaoCancelImage.setVisibility(View.VISIBLE);
    		qbaoPhoneInput.setVisibility(View.VISIBLE);
    		qbaoPhoneLayout.setVisibility(View.GONE);
    		
    		qbaoTitle.setText("认证Ridego手机号");
    		qbaoDesc.setText("由于您的云付账号未绑定手机号，您需要绑定一个手机号做为Ridego的登录手机号。");
		}
	}
}
