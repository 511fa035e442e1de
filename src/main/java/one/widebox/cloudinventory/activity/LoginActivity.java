/*
 * Collects a staff number and password, validates them locally, and posts a login request whose
 * success opens MainActivity. Checks run in order: the trimmed staff number, then the untrimmed
 * password, then the network. Each failure shows a toast and stops before any request is sent.
 * Tapping the root view hides the keyboard.
 */
package one.widebox.cloudinventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.db.DaoManager;
import one.widebox.cloudinventory.internal.KeyboardUtils;
import one.widebox.cloudinventory.internal.LogUtils;
import one.widebox.cloudinventory.internal.NetUtils;
import one.widebox.cloudinventory.internal.StringHelper;
import one.widebox.cloudinventory.webservice.WebServiceClient;

public class LoginActivity extends ProtectedActivity implements View.OnClickListener {

    private EditText staffNoEdtTxt, staffPwdEdtTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    // Toolbar
    private void initToolbar() {
        // Colours the toolbar, then sets its title through the base-class helper.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_Theme_color));
        initToolbar("登入用戶", null);
    }

    @Override
    protected void onSuccessFromRequest(String method) {
        // Any request success on this screen is treated as a completed login. The screen is not
        // finished, so it stays beneath MainActivity.
        LogUtils.d4k("mainLog-3-");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    private void initView() {
        staffNoEdtTxt = findViewById(R.id.edtTxt_staffNo);
        staffPwdEdtTxt = findViewById(R.id.edtTxt_staffPwd);
        findViewById(R.id.rootView).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                DaoManager.getCompanyHelper().findCompany(2L);

                // The staff number is trimmed, but the password is sent exactly as typed, so
                // spaces in it count.
                String staffNoStr = StringHelper.trim(staffNoEdtTxt.getText().toString());
                if (StringHelper.isBlank(staffNoStr)) {
                    showToast(R.string.staffNo_required);
                    return;
                }
                String passwordStr = staffPwdEdtTxt.getText().toString();
                if (StringHelper.isBlank(passwordStr)) {
                    showToast(R.string.password_required);
                    return;
                }
                if (!NetUtils.isAvailable(this)) {
                    showToast(R.string.general_network_errors);
                    return;
                }
                showProgressDialog();
                // The result returns through the shared handler rather than a listener on this
                // class.
                WebServiceClient.loginPost(staffNoStr, passwordStr, handler);
                break;
            case R.id.rootView:
                KeyboardUtils.hideKeyboard(this);
                break;
            default:
                break;
        }
    }
}
