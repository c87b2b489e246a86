/*
 * Shows the user's sound wave points and active points from a passed UserBean, or "0" for both
 * without one, plus the step count kept by ShareUtil. The convert button opens a popup for
 * entering a step amount. Amounts that are a multiple of 100 and not above the current steps are
 * posted to the server. On a success status the screen subtracts the steps, adds one point per 100
 * steps, stores the new step count and resets the shared StepDetector state, then closes the
 * popup.
 */
package com.bradano.lovesound;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.UserBean;
import com.bradano.stepcounter.StepDetector;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;

import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的声浪
 */
public class MySoundWaveActivity extends BaseActivity {
    @ViewInject(id = R.id.iv_title_1, click = "onClick")
    ImageView iv_title_1;
    @ViewInject(id = R.id.tv_title_2)
    TextView tv_title_2;

    @ViewInject(id = R.id.ll_parent)
    LinearLayout ll_parent;

    @ViewInject(id = R.id.tv_soundWavePoint)
    TextView tv_soundWavePoint;
    @ViewInject(id = R.id.tv_activePoint)
    TextView tv_activePoint;
    @ViewInject(id = R.id.tv_stepNumber)
    TextView tv_stepNumber;
    @ViewInject(id = R.id.energyConvert)
    TextView energyConvert;
    @ViewInject(id = R.id.tv_convertToSoundPoint, click = "onClick")
    TextView tv_convertToSoundPoint;
    /**
     * Only the initial label text comes from these; the conversion later reads and updates the
     * label, not this field.
     */
    private String soundWavePoint;
    private String activePoint;
    /**
     * Steps available for conversion; lowered after each successful conversion and written back
     * through ShareUtil.
     */
    private int stepNumber;

    private UserBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_sound_wave);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void init() {
        tv_title_2.setText("我的声浪");
        // Without the "bean" extra the field stays null and both point labels fall back to "0".
        if (getIntent().hasExtra("bean")) {
            bean = (UserBean) getIntent().getSerializableExtra("bean");
        }
        if (bean != null) {
            soundWavePoint = bean.getData().getIntegral();
            activePoint = bean.getData().getLiveness();
            tv_soundWavePoint.setText(soundWavePoint);
            tv_activePoint.setText(activePoint);
        }  else {
            soundWavePoint = "0";
            activePoint = "0";
            tv_soundWavePoint.setText(soundWavePoint);
            tv_activePoint.setText(activePoint);
        }

        // The same stored counter is overwritten after a successful conversion.
        stepNumber = ShareUtil.GetStepCounter(this);
        tv_stepNumber.setText(stepNumber + "");
    }

    @Override
    public void loadData() {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_convertToSoundPoint:
                convertWindow();
                break;
            case R.id.iv_title_1:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 声浪转换窗口
     */
    private void convertWindow() {
        View vPop = LayoutInflater.from(this).inflate(R.layout.popupwindow_my_soundwave, null);
        // The last argument makes the popup focusable so the EditText inside can take keyboard
        // input; the width fills the parent.
        final PopupWindow popupWindow = new PopupWindow(vPop, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // This local shadows the field of the same name, which is why the success handler writes
        // MySoundWaveActivity.this.tv_stepNumber.
        TextView tv_stepNumber = vPop.findViewById(R.id.tv_stepNumber);
        tv_stepNumber.setText(stepNumber + "");
        ImageView iv_close = vPop.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        final EditText et_convertNumber = vPop.findViewById(R.id.et_convertNumber);
        TextView tv_confirmConvert = vPop.findViewById(R.id.tv_confirmConvert);
        tv_confirmConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input stays 0, which passes both checks below and is sent. Text that is
                // not an int, such as a value over 2147483647, is more than any step count.
                Integer convertedNumber = 0;
                if (!TextUtils.isEmpty(et_convertNumber.getText().toString())) {
                    try {
                        convertedNumber = Integer.valueOf(et_convertNumber.getText().toString());
                    } catch (NumberFormatException e) {
                        showToast(MySoundWaveActivity.this, "输入的步数有误,请重新输入!");
                        return;
                    }
                }
                // Example with stepNumber 1250: 150 fails here as 150 % 100 is 50, 1300 fails the
                // next check, and 1200 is posted.
                if ((convertedNumber % 100) != 0) {
                    showToast(MySoundWaveActivity.this, "请输入100的倍数!");
                } else if (convertedNumber > stepNumber) {
                    showToast(MySoundWaveActivity.this, "输入的步数有误,请重新输入!");
                } else {
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put(Contact.Api_key, Contact.Api_key_Value);
                    map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
                    map.put("Walk_num", convertedNumber + "");
                    // An effectively final copy, since the anonymous listener cannot capture
                    // convertedNumber, which is reassigned above.
                    final Integer finalConvertedNumber = convertedNumber;
                    MD5HttpUtil.RequestPost(Contact.CHANGEWALKTOSOUNDWAVEPOINT_URL, map, MySoundWaveActivity.this, TAG, new MD5HttpUtil.GetResultListner() {
                        @Override
                        public void Result(String result) {
                            if (result != null) {
                                BaseBean bean = GsonUtil.getBean(result, BaseBean.class);
                                // The server's message is shown whether or not the status check
                                // below passes.
                                showToast(MySoundWaveActivity.this, bean.getMessage());
                                if(MD5HttpUtil.Check_Status(bean.getStatus())) {
                                    //更新步数
                                    stepNumber -= finalConvertedNumber;
                                    MySoundWaveActivity.this.tv_stepNumber.setText(stepNumber + "");
                                    //更新声浪积分
                                    String soundWavePoint = tv_soundWavePoint.getText().toString();
                                    // Parses the point count now displayed, so the label must hold
                                    // a plain integer; continuing the example, 1200 steps add 1200
                                    // / 100 = 12 points and leave 50 steps.
                                    Integer soundWavePointInt = Integer.valueOf(soundWavePoint);
                                    soundWavePointInt += (finalConvertedNumber / 100);
                                    MySoundWaveActivity.this.tv_soundWavePoint.setText(soundWavePointInt + "");
                                    //Sp 保存当前步数
                                    ShareUtil.SetStepCounter(MySoundWaveActivity.this, stepNumber);
                                    //更新步数检测器
                                    StepDetector.CURRENT_SETP = 0;
                                    // Both fields are static on StepDetector, so the reset is
                                    // shared beyond this screen.
                                    StepDetector.converted = true;
                                    //关闭弹出框
                                    if (popupWindow.isShowing()) {
                                        popupWindow.dismiss();
                                    }
                                }
                            }
                        }
                    }, true);
                }
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background, here wrapping no bitmap, is what lets setOutsideTouchable dismiss
        // the popup on an outside tap on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Anchored below the energyConvert label.
        popupWindow.showAsDropDown(energyConvert);
    }
}
