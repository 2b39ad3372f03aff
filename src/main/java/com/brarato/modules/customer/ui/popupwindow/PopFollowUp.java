/*
 * Shows a popup where the user types a follow-up note and chooses an action type. showPop inflates
 * the layout, dims the activity, shows the window and only then calls initPop. initPop maps the
 * radio buttons onto actionType and sends the text with actionType to the IFollowUp callback when
 * the keyboard's Done action fires. Closing the popup restores full opacity.
 */
package com.brarato.modules.customer.ui.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.brarato.R;
import com.brarato.base.context.LifeCycle;
import com.brarato.base.utils.ViewUtils;
import com.brarato.base.widget.popupwindow.BasePop;

/**
 * 跟进
 */
public class PopFollowUp extends BasePop {

    /**
     * May be null; the Done handler then only hides the keyboard.
     */
    private IFollowUp iFollowUp;

    private EditText editText;

    /**
     * 1=带看，2=呼入，3=呼出，4=发送房源单
     */
    private int actionType = 1;

    public PopFollowUp(IFollowUp iFollowUp) {
        // The activity is taken from the top of the LifeCycle stack when the popup is constructed,
        // not when it is shown.
        super(LifeCycle.INSTANCE.stackTop(), R.layout.follow_up_popup_window);
        this.iFollowUp = iFollowUp;
    }

    @Override
    public void initPop(View contentView, PopupWindow popupWindow) {
        RadioGroup radioGroup = contentView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // A checked id not listed here leaves actionType at its previous value.
            switch (checkedId) {
                case R.id.btn_with_look:
                    actionType = 1;
                    break;
                case R.id.btn_in_call:
                    actionType = 2;
                    break;
                case R.id.btn_out_call:
                    actionType = 3;
                    break;
                case R.id.btn_send_list:
                    actionType = 4;
                    break;
            }
        });

        editText = contentView.findViewById(R.id.edit);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setHint(ViewUtils.smallHint(14, "添加跟进记录"));
        // Returns true only for Done, which consumes that action; other actions return false so
        // their default handling still runs. Each Done press calls follow again, and the text is
        // not cleared afterwards.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (iFollowUp != null) {
                    iFollowUp.follow(editText.getText().toString(), actionType);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * @param width  弹窗宽度
     * @param height 弹窗高度
     * @param view   目标View
     * @return 如果需要可以根据返回PopupWindow.dismiss();
     */
    @Override
    public PopupWindow showPop(int width, int height, View view, int gravity, int x, int y) {

        // activity and resource come from BasePop, set through the super constructor.
        View contentView = activity.getLayoutInflater().inflate(resource, null);
        PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);
        // Dims the activity to 80% alpha; the dismiss listener below sets it back to 1.
        setBackgroundAlpha(0.8f);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, gravity, x, y);
        // Must run after the window is created, because it fills editText; the keyboard check
        // below depends on this order.
        initPop(contentView, popupWindow);

        popupWindow.setOnDismissListener(() -> {
            setBackgroundAlpha(1f);
        });

        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // toggleSoftInput flips the keyboard's state, so it opens the keyboard only if the
                // keyboard was hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return popupWindow;
    }

    public interface IFollowUp {
        void follow(String text, int type);
    }

}
