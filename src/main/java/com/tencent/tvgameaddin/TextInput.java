/*
 * Tracks which EditText has focus and asks the game controller, through TvGameAddin.sendData, to
 * start text input. Each request carries whether an EditText lies above and below the field, plus
 * the field's current text. Focus changes arrive through the global listener installed by
 * addFocusChangeListener. findEditText instead walks a view tree and starts input on the first
 * EditText it meets. Commands handled by handleInputText replace the text, move to the next or
 * previous field, or hide the soft keyboard. Every one of those commands works on
 * currentFocusEditText, so one of the entry paths must have run first. searchEditText recomputes
 * hasPrevious and hasNext before each launch message.
 */
package com.tencent.tvgameaddin;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.TextInputProtocol;
import com.tencent.tvgameaddin.comm.DataPackage;

/**
 * 文本输入处理
 */
public class TextInput {

    private final static String TAG = "TextInput";

    /**
     * Created on the first getInstance call; that call's context is kept for looking up the input
     * method service.
     */
    private static TextInput mInstance = null;

    private Context mContext = null;

    //当前输入框
    private EditText currentFocusEditText = null;

    /**
     * Set by searchEditText and sent as the string "true" or "false".
     */
    private boolean hasPrevious = false;

    private boolean hasNext = false;

    //方法findEditText的递归终止条件
    private boolean foundEditText = false;

    /**
     * Stored for getSystemService when hiding the keyboard.
     */
    private TextInput(Context context) {
        mContext = context;
    }

    public static TextInput getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new TextInput(context);
        }
        return mInstance;
    }

    /**
     * 处理进入文本输入流程
     * @param editText
     */
    public void enterTextInput(EditText editText) {
        // Recomputes the neighbour flags, sends the launch message, then attaches a touch listener
        // that resends it.
        currentFocusEditText = editText;
        //查找输入框
        searchEditText(currentFocusEditText);

        //发送进入文本输入命令给手柄,hasPrevious hasNext,default text
        TvGameAddin.getInstance().sendData(DataPackage.packSetState(SetStateProtocol.RequestMsg.TARGET_GAME_CONTROLLER, SetStateProtocol.RequestMsg.STATE_LAUNCH_TEXT_INPUT,
                new String[]{String.valueOf(hasPrevious),String.valueOf(hasNext),currentFocusEditText.getText().toString()}));

        //当前输入框增加touch事件监听
        currentFocusEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Resends the launch message on each finger lift. The flags and text are read at
                // that moment, from whatever currentFocusEditText is then.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Log.i(TAG, "Current focus editText OnTouch, view:"+ view.toString() + ", event:" + motionEvent.getAction());
                    //发送进入文本输入命令给手柄,hasPrevious hasNext,default text
                    TvGameAddin.getInstance().sendData(DataPackage.packSetState(SetStateProtocol.RequestMsg.TARGET_GAME_CONTROLLER, SetStateProtocol.RequestMsg.STATE_LAUNCH_TEXT_INPUT,
                            new String[]{String.valueOf(hasPrevious),String.valueOf(hasNext),currentFocusEditText.getText().toString()}));
                }
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the caret.
                return false;
            }
        });
    }

    /**
     * 递归查找EditText
     * @param view
     */
    public void findEditText(View view){
        // Clears the flag so each call can find a new field.
        foundEditText = false;
        traversalViewTree(view);
    }

    private void traversalViewTree(View view){
        // Stops at leaves and once a match is found; only ViewGroups are descended.
        if(foundEditText || !(view instanceof ViewGroup))
            return;

        int childCount = ((ViewGroup) view).getChildCount();
        // Depth-first in child order: each child is tested as an EditText before its own subtree
        // is searched, and the flag ends the loop at every level.
        for(int i=0;i<childCount && !foundEditText;i++) {
            View childView = ((ViewGroup) view).getChildAt(i);
            if (childView instanceof EditText) {
                Log.i(TAG, "Found EditText: " + childView.toString());
                foundEditText = true;
                // If the focus listener is registered, this focus change also runs
                // onGlobalFocusChanged, which sends its own launch message.
                childView.requestFocus();
                enterTextInput((EditText)childView);
                return;
            }
            traversalViewTree(((ViewGroup) view).getChildAt(i));
        }
    }

    //焦点改变监听
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // newFocus can be null or a non-EditText; then nothing is sent and no listener
            // changes.
            Log.d(TAG, "Focus change, view: " + newFocus);
            //判断新的焦点View是否为EditText
            if(newFocus instanceof EditText){
                currentFocusEditText = (EditText)newFocus;

                // Runs the same sequence as enterTextInput for the newly focused field.
                searchEditText(currentFocusEditText);

                //发送进入文本输入命令给手柄,hasPrevious hasNext,default text
                TvGameAddin.getInstance().sendData(DataPackage.packSetState(SetStateProtocol.RequestMsg.TARGET_GAME_CONTROLLER, SetStateProtocol.RequestMsg.STATE_LAUNCH_TEXT_INPUT,
                        new String[]{String.valueOf(hasPrevious),String.valueOf(hasNext),currentFocusEditText.getText().toString()}));

                //当前输入框增加touch事件监听
                currentFocusEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            Log.i(TAG, "Current focus editText OnTouch, view:"+ view.toString() + ", event:" + motionEvent.getAction());
                            //发送进入文本输入命令给手柄,hasPrevious hasNext,default text
                            TvGameAddin.getInstance().sendData(DataPackage.packSetState(SetStateProtocol.RequestMsg.TARGET_GAME_CONTROLLER, SetStateProtocol.RequestMsg.STATE_LAUNCH_TEXT_INPUT,
                                    new String[]{String.valueOf(hasPrevious),String.valueOf(hasNext),currentFocusEditText.getText().toString()}));
                        }
                        return false;
                    }
                });

                //移除旧的View OnTouchListener
                if(oldFocus != null && oldFocus instanceof EditText){
                    oldFocus.setOnTouchListener(null);
                }
            }
        }
    };

    /**
     * 增加焦点改变监听
     * @param view
     */
    public void addFocusChangeListener(View view){
        // Registers the single focusChangeListener instance, which removeFocusChangeListener later
        // detaches.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener);
    }

    /**
     * 移除焦点改变监听
     * @param view
     */
    public void removeFocusChangeListener(View view){
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener);
    }

    /**
     * 处理接收到命令
     * @param requestMsg
     */
	public void handleInputText(TextInputProtocol.RequestMsg requestMsg) {

        // Command 0 replaces the text and moves the caret to the end: new text "abc" places it at
        // index 3.
        if (requestMsg.mCommand == 0) {    //set text

            currentFocusEditText.setText(requestMsg.mContent);
            //将光标移到末尾
            Editable editable = currentFocusEditText.getText();
            Selection.setSelection(editable, editable.length());

        } else if (requestMsg.mCommand == 1) { //next

            // Focus moves only to an EditText below; otherwise the keyboard is hidden, which ends
            // input from the last field.
            View view = currentFocusEditText.focusSearch(View.FOCUS_DOWN);
            if(view != null && view instanceof EditText){
                view.requestFocus();
            }
            else{
                //隐藏输入法面板
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocusEditText.getWindowToken(), 0); //强制隐藏键盘
            }

        } else if (requestMsg.mCommand == 2) { //previous
            // Does nothing when no EditText lies above.
            View view = currentFocusEditText.focusSearch(View.FOCUS_UP);
            if(view != null && view instanceof EditText){
                view.requestFocus();
            }
        } else if(requestMsg.mCommand == 3) { //finish <hide keyboard>
            //隐藏输入法面板
            try {
                // Only this command catches exceptions; they are printed instead of reaching the
                // caller.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocusEditText.getWindowToken(), 0); //强制隐藏键盘
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查找当前输入框上下是否有输入框
     * @param editText
     */
    private void searchEditText(EditText editText){
        //向上查找输入框
        View view = editText.focusSearch(View.FOCUS_UP);
        // focusSearch can return a view that is not an EditText; only an EditText counts as a
        // neighbour.
        if(view != null && view instanceof EditText){
            hasPrevious = true;
        }
        else{
            hasPrevious = false;
        }

        //向下查找输入框
        view = editText.focusSearch(View.FOCUS_DOWN);
        if(view != null && view instanceof EditText){
            hasNext = true;
        }
        else{
            hasNext = false;
        }
    }
}
