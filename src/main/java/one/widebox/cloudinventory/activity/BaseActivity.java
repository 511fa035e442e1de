/*
 * Gives the app's activities a shared base: a progress dialog, toast helpers, a permission-request
 * helper and a Handler that turns request result codes into subclass callbacks or messages. A
 * subclass shows the progress dialog, starts a request with the inherited `handler`, and gets its
 * result back on that handler. Any message dismisses the dialog. The success code goes to
 * onSuccessFromRequest and the failure code to onAdditionalFromRequest, and every other code shows
 * a toast or confirm dialog. Saved fragment state is stripped from the bundle on save and on
 * restore unless clearFragmentsTag is overridden to return false.
 */
package one.widebox.cloudinventory.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.components.IDialogResultListener;
import one.widebox.cloudinventory.components.MyProgressDialog;
import one.widebox.cloudinventory.imageselector.PermissionListener;
import one.widebox.cloudinventory.imageselector.PermissionsManagerCompat;
import one.widebox.cloudinventory.internal.DialogFragmentHelper;
import one.widebox.cloudinventory.internal.ApplicationConstants;
import one.widebox.cloudinventory.internal.KeyboardUtils;
import one.widebox.cloudinventory.internal.MessageUtils;
import one.widebox.cloudinventory.utils.SystemUIUtil;

/**
 * Base class for Activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and null until then.
     */
    public Context mContext;
    protected PermissionsManagerCompat mPermissionsManagerCompat;
    /**
     * Bundle key under which the support library keeps fragment state; once removed, fragments are
     * not recreated from saved state.
     */
    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Set to null on stop, destroy and the back key, then created again when next shown.
     */
    private MyProgressDialog myProgressDialog;
    private PermissionListener mListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop the saved fragment state
        if (savedInstanceState != null && clearFragmentsTag()) {
            // This must run before super.onCreate, because the superclass restores fragments from
            // this bundle during that call.
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        myProgressDialog = new MyProgressDialog(this);

    }

    /** Start display ProgressDialog */
    public void showProgressDialog() {
        // The dialog is null here after onStop, for example when a restarted activity shows
        // progress again, so a fresh one is built.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this);
        }
        myProgressDialog.show();
    }

    /** Stop display ProgressDialog */
    public void dismissProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * 权限处理
     */
    public void permissionVerification(String[] permissions) {
        // Each call builds a new manager and replaces the one held from any earlier call.
        mPermissionsManagerCompat = new PermissionsManagerCompat(this);
        mPermissionsManagerCompat.setPermissions(permissions);
        mPermissionsManagerCompat.requestPermission();
    }

    /** show Toast in the request-interface-message-prompt required */
    private void showToastLengthShortByCode(Integer code) {
        // The text is looked up from the numeric code, so codes the handler does not list still
        // get a message.
        Toast.makeText(this, MessageUtils.get(this, code), Toast.LENGTH_LONG).show();
    }

    /** show Toast in the formal-data-prompt required */
    public void showToast(Integer resId) {
        // The resource-id form shows a long toast, while the String form below shows a short one.
        Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
    }

    /** show Toast in the formal-data-prompt not required */
    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    public void showToastAndBackToLogin(Integer resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 保持全屏
        SystemUIUtil.setStickFullScreen(getWindow().getDecorView());

        //键盘处于隐藏状态的方法
        KeyboardUtils.hideKeyboard(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drop the saved fragment state
        super.onSaveInstanceState(outState);
        // Removal comes after super, since super is what writes the fragment state into outState;
        // removing it first would have no effect.
        if (outState != null && clearFragmentsTag()) {
            outState.remove(BUNDLE_FRAGMENTS_KEY);
        }
    }

    @Override
    protected void onStop() {
        this.dismissProgressDialog();
        // Nulling after dismissing means the next showProgressDialog builds a new dialog rather
        // than reusing this one.
        myProgressDialog = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.dismissProgressDialog();
        myProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not call super here; it dismisses the dialog and hands finishing to
        // AppManager, then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismissProgressDialog();
            myProgressDialog = null;
            AppManager.getAppManager().finishActivity();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * If the successful execution of the interface to callback this interface
     *
     * @param str Value of the return from server after the successful execution of the interface
     */
    protected abstract void onSuccessFromRequest(String str);

    /**
     * If a fail execution of the interface to callback this interface
     */
    protected abstract void onAdditionalFromRequest();

    protected void showConfirmDialogAndBackToLogin(String title, String message) {
        DialogFragmentHelper.showConfirmDialog(title, getSupportFragmentManager(), message, new IDialogResultListener<Integer>() {
            @Override
            public void onDataResult(Integer status) {
            }
        }, false, false, null);
    }

    /**
     * Whether the saved fragment state is removed from the bundle.
     *
     * @return return true
     */
    protected boolean clearFragmentsTag() {
        // Returns true by default, so fragment state is dropped; a subclass can return false to
        // keep it.
        return true;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. Senders put the result code in what and the payload in obj.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismissed first for every code, so any reply ends the spinner, whether it reports
            // success or an error.
            dismissProgressDialog();

            switch (msg.what) {
                // 此固定码为向服务器请求成功后的正常情况 (ResultCode)
                case ApplicationConstants.REQUEST_SUCCESSFUL_CODE:
                    // String.valueOf turns a null obj into the text "null" rather than passing
                    // null to the subclass.
                    onSuccessFromRequest(String.valueOf(msg.obj));
                    break;

                // 此固定码为向服务器请求过程中异常终止的情况 (ResultCode)
                case ApplicationConstants.REQUEST_SUCCESSFUL_FAILURE:
                    onAdditionalFromRequest();
                    break;

                /** #################################### HTTP ######################################*/
                // interface-level errors
                case ApplicationConstants.REQUEST_TIME_OUT:
                    showToast(R.string.app_400);
                    break;
                case ApplicationConstants.REQUEST_401:
                    showToast(R.string.app_401);
                    break;
                case ApplicationConstants.REQUEST_403:
                    showToast(R.string.app_403);
                    break;
                case ApplicationConstants.REQUEST_404:
                    showToast(R.string.app_404);
                    break;
                // ResultCode
                case ApplicationConstants.COMPANY_NO:
                    showToast(R.string.app_1000);
                    break;
                case ApplicationConstants.HTTP_4002:
                    showToast(R.string.app_4002);
                    break;
                case ApplicationConstants.STOCK_IN_ERROR:
                    showToast(R.string.app_7001);
                    break;
                case ApplicationConstants.SERVICE_ERROR:
                    showToast(R.string.app_6001);
                    break;
                case ApplicationConstants.TOKEN_INVALID:
                    // The two session codes here show a confirm dialog instead of a toast.
                    showConfirmDialogAndBackToLogin(getString(R.string.general_confirm), getString(R.string.app_5003));
                    break;
                case ApplicationConstants.COMPANY_STAFF_INVALID:
                    showConfirmDialogAndBackToLogin(getString(R.string.general_confirm), getString(R.string.app_5004));
                    break;
                case ApplicationConstants.COMPANY_ACTIVE_NO:
                    showToast(R.string.service_active);
                    break;
                case ApplicationConstants.LOGIN_ERROR:
                    showToast(R.string.app_9001);
                    break;
                case ApplicationConstants.DISABLED:
                    showToast(R.string.app_9002);
                    break;
                case ApplicationConstants.PERMISSION_DENIED:
                    showToast(R.string.app_9003);
                    break;
                case ApplicationConstants.PASS_INCORRECT:
                    showToast(R.string.app_9004);
                    break;
                default:
                    // Any code not listed above falls back to the text that MessageUtils finds for
                    // it.
                    showToastLengthShortByCode(msg.what);
                    break;
            }
        }
    };

}
