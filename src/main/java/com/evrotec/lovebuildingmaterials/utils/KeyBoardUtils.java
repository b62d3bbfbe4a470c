/*
 * Static helpers for the soft keyboard: hiding or showing it through InputMethodManager, scrolling
 * a root view so a chosen view stays above the keyboard, and deciding from a touch point whether
 * it fell outside an EditText. Each method works alone and holds no state.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    /**
     * 隐藏软键盘
     */
    public static void hideKeyBoard(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only while the input method is active; flags 0 set no hide conditions.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    /**
     * 弹出软键盘
     *
     * @param editText 输入框
     * @param context  上下文
     */
    public static void showKeyBoard(EditText editText, final Context context) {
        // The field is made focusable and focused first so the input method has a target.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        //控制软键盘自动弹出
        editText.post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public static void controlKeyboardLayout(final View root, final View scrollToView) {

        // Each call registers a new listener that runs on every layout pass of root's tree.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect rect = new Rect();
                        // 获取root在窗体的可视区域
                        root.getWindowVisibleDisplayFrame(rect);
                        // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                        int rootInvisibleHeight = root.getRootView()
                                .getHeight() - rect.bottom;

                        // 若不可视区域高度大于10，则键盘显示
                        if (rootInvisibleHeight > 10) {
                            int[] location = new int[2];
                            // 获取scrollToView在窗体的坐标
                            scrollToView.getLocationInWindow(location);
                            // 计算root滚动高度，使scrollToView在可见区域
                            int srollHeight = (location[1] + scrollToView
                                    .getHeight() * 3) - rect.bottom;
                            root.scrollTo(0, srollHeight);
                        } else {
                            // 键盘隐藏
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }

    /**
     * 根据触点是否在EditText中来判断是否需要隐藏键盘 由于每个EditText的区域不同，该函数需要在focusEditText有变化的时候调用
     *
     * @param v
     * @param event
     * @return
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Null or a non-EditText view returns false, so the keyboard stays.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside and returns true.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(Context context, IBinder iBinder) {
        // A null window token does nothing.
        if (iBinder != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
