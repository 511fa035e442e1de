/*
 * Lets the user enter a company id or code and look it up. On Next the input is trimmed,
 * uppercased and checked for blanks and a character pattern, and the phone-state permission is
 * confirmed. Only then is the progress dialog shown and WebServiceClient.getCompany called with
 * the inherited handler. A successful reply opens LoginActivity. The back key needs two presses
 * within two seconds to exit the app.
 */
package one.widebox.cloudinventory.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.components.IDialogResultListener;
import one.widebox.cloudinventory.internal.DialogFragmentHelper;
import one.widebox.cloudinventory.internal.PermissionsLogUtils;
import one.widebox.cloudinventory.internal.PreferencesUtils;
import one.widebox.cloudinventory.internal.StringHelper;
import one.widebox.cloudinventory.webservice.WebServiceClient;

public class ChooseCompanyActivity extends ProtectedActivity implements View.OnClickListener {

    private EditText companyIdEdtTxt;
    /**
     * Stays true for 2000 ms after the first back press; a second press in that window exits.
     */
    private boolean isExit;
    /**
     * Holds the normalized input from the latest Next click.
     */
    private String companyIdOrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_company);
        // Registers with the same AppManager that AppExit is later called on from the back key.
        AppManager.getAppManager().addActivity(this);
        initToolbar();

        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
        initToolbar("\u767b\u5165\u516c\u53f8");

    }

    private void initView() {
        companyIdEdtTxt=findViewById(R.id.edtTxt_companyId);

        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dismissProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at 0 ms shows the toast and sets the flag, and a press at 1500
            // ms exits. A press at 2500 ms starts the cycle over again.
            if (isExit) {
                AppManager.getAppManager().AppExit(this);
            } else {
                Toast.makeText(this, getResources().getString(R.string.again_to_exit), Toast.LENGTH_SHORT).show();
                isExit = true;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
            // Returning true consumes back, so the base class behavior of finishing through
            // AppManager never runs here.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next://下一步
                // Uppercasing comes before the pattern check, so input typed as "ab-12" is checked
                // as "AB-12".
                companyIdOrCode = StringHelper.trim(companyIdEdtTxt.getText().toString()).toUpperCase();
                if (StringHelper.isBlank(companyIdOrCode)) {
                    showToast(R.string.id_required);
                    return;
                }
                // Empty input is already caught above. An inner space such as "AB 12" fails the
                // match and shows the app_1000 message.
                String regexp = "^[A-Z-0-9]+$";
                Pattern pattern = Pattern.compile(regexp);
                Matcher matcher = pattern.matcher(companyIdOrCode);
                if (!matcher.matches()) {
                    showToast(R.string.app_1000);
                    return;
                }


                // 判断用户是否开启获取手机信息权限
                if (!PermissionsLogUtils.isAppliedPermission(this, "android.permission.READ_PHONE_STATE")) {

                    // The permission is requested the first time, and again when the system says a
                    // rationale should be shown. Otherwise the user is sent to this app's details
                    // settings page to grant it by hand.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")
                            || !PreferencesUtils.getBoolean(this, "preferences_phonePermissionRequested", false)){
                        // The flag is saved before the request, so once the user declines and no
                        // rationale is due, later clicks open the settings dialog instead.
                        PreferencesUtils.putBoolean(this, "preferences_phonePermissionRequested", true);
                        permissionVerification(new String[]{"android.permission.READ_PHONE_STATE"});
                    } else {
                        DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(),getString(R.string.general_setting), getString(R.string.permission_phone), new IDialogResultListener<Integer>() {
                            @Override
                            public void onDataResult(Integer object) {
                                Intent intent = new Intent();
                                // This intent needs the NEW_TASK flag to open the system's details
                                // page for this package.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }
                    // The lookup is skipped for this click, so the user must press Next again once
                    // the permission is granted.
                    return;
                }

                // The base handler dismisses this dialog when any reply arrives.
                this.showProgressDialog();
                WebServiceClient.getCompany(companyIdOrCode,handler);
                break;
        }
    }

    @Override
    protected void onSuccessFromRequest(String str) {
        // This activity is not finished, so it stays under LoginActivity on the back stack.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

    }

    @Override
    protected void onAdditionalFromRequest() {

    }
}
