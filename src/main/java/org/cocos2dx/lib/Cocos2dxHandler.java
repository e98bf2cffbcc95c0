/*
 * Runs on the main thread the work that other threads post to it as numbered messages. Each number
 * in handleMessage maps to one dialog or one Cocos2dxActivity action, and msg.obj must hold the
 * payload that number expects: DialogMessage for 1, EditBoxMessage for 2, DialogInfoMessage for 8,
 * nothing for the rest. showMessageBox is the posting side for 1, sending through the activity's
 * static handler.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;

import com.privotec.mobile.services.DialogInfoMessage;

/**
 * Carries out on the main thread what the engine and the services post by message number.
 */
public class Cocos2dxHandler extends Handler {
    public static String mInfoDialogLink;

    private final Cocos2dxActivity mActivity;

    public Cocos2dxHandler(final Cocos2dxActivity activity) {
        // Binding to the main looper makes handleMessage run on the UI thread whichever thread
        // builds the handler, as dialogs need.
        super(Looper.getMainLooper());
        this.mActivity = activity;
    }

    public static void showMessageBox(final String pTitle, final String pMessage) {
        // Callable from any thread, but Cocos2dxActivity.mHandler must already be set for the send
        // to work.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = new DialogMessage(pTitle, pMessage);
        Cocos2dxActivity.mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(final Message msg) {
        // Unlisted numbers are ignored without error, so a sender using a new number also needs a
        // case here.
        switch (msg.what) {
            case 1: {
                DialogMessage dialogMessage = (DialogMessage) msg.obj;
                // A null listener on Ok just closes the dialog.
                new AlertDialog.Builder(this.mActivity).setTitle(dialogMessage.title).setMessage(dialogMessage.message).setPositiveButton("Ok", null).create().show();
                break;
            }
            case 2:
                this.showEditBoxDialog((EditBoxMessage) msg.obj);
                break;
            case 4:
                this.mActivity.showRateDialog();
                break;
            case 5:
                this.mActivity.removeAds();
                break;
            case 6:
                this.mActivity.purchaseImpl();
                break;
            case 8: {
                DialogInfoMessage info = (DialogInfoMessage) msg.obj;
                this.mActivity.showInfoDialog(info.title, info.message, info.infoLink);
                break;
            }
            case 9:
                this.mActivity.startBilling();
                break;
            case 10:
                this.mActivity.exitApp();
                break;
            case 12:
                this.mActivity.sendAnalyticsData();
                break;
            case 13:
                this.mActivity.handleAds();
                break;
            case 14:
                this.mActivity.applyRemoteAds();
                break;
            case 15:
                this.mActivity.applyLocalAds();
                break;
            case 17:
                this.mActivity.exitAppAfterCallbackHandler();
                break;
            case 19:
                this.mActivity.markAllProducts();
                break;
        }
    }

    /**
     * OK sends the typed text to the engine, cancel the starting text.
     */
    private void showEditBoxDialog(final EditBoxMessage editBoxMessage) {
        final EditText editText = new EditText(this.mActivity);
        editText.setText(editBoxMessage.content);
        // Mode and flag are OR'ed into one input type, so a flag's bits add to the chosen class,
        // for example a text mode plus a password flag.
        editText.setInputType(editBoxMessage.inputMode | editBoxMessage.inputFlag);
        // 0 or less leaves the length unlimited.
        if (editBoxMessage.maxLength > 0) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editBoxMessage.maxLength) });
        }
        // Closing with back runs neither button listener, so the engine gets no result for that
        // dialog.
        new AlertDialog.Builder(this.mActivity).setTitle(editBoxMessage.title).setView(editText)
                .setPositiveButton("Ok", (dialog, which) -> nativeSetEditTextDialogResult(editText.getText().toString()))
                .setNegativeButton("Cancel", (dialog, which) -> nativeSetEditTextDialogResult(editBoxMessage.content))
                .create().show();
    }

    // Hands the edit dialog's text to the native game engine (JNI).
    private static native void nativeSetEditTextDialogResult(final String pText);

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public static class DialogMessage {
        public String title;
        public String message;

        public DialogMessage(final String title, final String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * Payload of message 2, built by the sender and read once by showEditBoxDialog.
     */
    public static class EditBoxMessage {
        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;

        public EditBoxMessage(final String title, final String content, final int inputMode, final int inputFlag, final int returnType, final int maxLength) {
            this.title = title;
            this.content = content;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }
}
