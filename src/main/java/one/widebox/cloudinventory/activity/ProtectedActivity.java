/*
 * Abstract base activity that owns a shared custom toolbar: a back image, left text, centered
 * title, right text with an optional menu icon, and a right image. Every initToolbar overload
 * passes nulls for what it omits to the nine-argument version, which looks up the views and
 * applies the rules on what to show and which click listener to attach. The public update methods
 * change the right text and image later through View.post, so they can be called from any thread;
 * they read the fields that initToolbar fills, so initToolbar must run first. updateTextColor ties
 * an EditText to the right text, enabling and recoloring it while the input differs from a given
 * value.
 */
package one.widebox.cloudinventory.activity;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.components.AppManager;
import one.widebox.cloudinventory.components.DynamicOnClickListener;
import one.widebox.cloudinventory.internal.StringHelper;

public abstract class ProtectedActivity extends BaseActivity {

    /**
     * These view fields stay null until the nine-argument initToolbar runs findViewById; any id
     * missing from the layout leaves its field null.
     */
    Toolbar toolbar;  //核心部分头部的ToolBar
    ImageView menuImage; //右边菜单图标
    ImageView ivLanguage;  //右边图片
    TextView tvLeft; //左边文字
    TextView tvRight;  //右边的TextView
    TextView tvTitle;  //中间标题
    LinearLayout leftRegion; //左菜单栏
    LinearLayout rightRegion; //右菜单栏
    ImageView ivBack; //回退按钮


    protected void initToolbar(String title) {
        // returnOrNot false keeps the back image in its layout state, but the null left listener
        // still gives it the default finishActivity click action.
        initToolbar(title, false, null, null,null,null,null,null,null);
    }

    protected void initToolbar(String title, View.OnClickListener leftOnClickListener) {
        initToolbar(title, true,null, leftOnClickListener, null, null, null, null,null);
    }

    protected void initToolbar(String title, Boolean returnOrNot, View.OnClickListener leftOnClickListener,
                            String rightContent, View.OnClickListener rightOnClickListener) {
        initToolbar(title, returnOrNot, null, leftOnClickListener, rightContent,null, null, rightOnClickListener,null);
    }

    protected void initToolbar(String title, Boolean returnOrNot, String leftContent, View.OnClickListener leftOnClickListener,
                            String rightContent,Activity activity) {
        initToolbar(title, returnOrNot, leftContent, leftOnClickListener, rightContent,null, null, null,activity);
    }

    protected void initToolbar(String title, Boolean returnOrNot,
                            View.OnClickListener leftOnClickListener, Integer rDrawableInt,
                            View.OnClickListener rightOnClickListener) {
        initToolbar(title, returnOrNot,null, leftOnClickListener, null, null,rDrawableInt, rightOnClickListener,null);
    }

    protected void initToolbar(String title, Boolean returnOrNot,
                            View.OnClickListener leftOnClickListener, Integer rDrawableInt,Activity activity) {
        initToolbar(title, returnOrNot,null, leftOnClickListener, null, null,rDrawableInt, null,activity);
    }

    /**
     * returnOrNot is a Boolean that is unboxed in the checks below, so passing null throws
     * NullPointerException. No shown overload passes a non-null lDrawableInt, so only direct
     * callers can replace the default back icon.
     */
    protected void initToolbar(String title, Boolean returnOrNot,String leftContent,
                            View.OnClickListener leftOnClickListener, String rightContent,Integer lDrawableInt,Integer rDrawableInt,
                            View.OnClickListener rightOnClickListener,Activity activity) {
        toolbar = findViewById(R.id.toolbar_head);
        ivBack = findViewById(R.id.backImage);
        tvTitle = findViewById(R.id.tvTitle);
        tvLeft = findViewById(R.id.tvLeft);
        tvRight = findViewById(R.id.tvRight);
        menuImage = findViewById(R.id.menuImage);
        ivLanguage = findViewById(R.id.languageImage);
        leftRegion = findViewById(R.id.leftRegion);
        rightRegion = findViewById(R.id.rightRegion);

        //设置返回按钮
        if (ivBack != null && returnOrNot && StringHelper.isBlank(leftContent)) {
            ivBack.setVisibility(View.VISIBLE);
            if (lDrawableInt == null) {
                ivBack.setImageResource(R.drawable.back);
            } else {
                ivBack.setImageResource(lDrawableInt);
            }
        }

        // Left text takes priority over the back image: for example, MainActivity passes true and
        // a non-blank string, so ivBack is set to GONE and tvLeft shows the string.
        if(StringHelper.isNotBlank(leftContent)&& returnOrNot){
            ivBack.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(leftContent);
        }

        //返回按钮监听事件
        if (leftOnClickListener == null) {
            // The default action asks AppManager to finish its current activity instead of calling
            // this activity's own finish().
            ivBack.setOnClickListener(v -> {
                AppManager.getAppManager().finishActivity();
            });
        } else {
            ivBack.setOnClickListener(leftOnClickListener);
        }

        //设置标题
        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        //设置右边标题
        if (tvRight != null && rightContent != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(rightContent);

            if(activity != null){
                menuImage.setVisibility(View.VISIBLE);
                tvRight.setOnClickListener(new DynamicOnClickListener(tvRight,activity));
            }
        }

        //设置右边的图片
        if (ivLanguage != null && rDrawableInt != null) {
            // A right image wins over right text: tvRight is hidden even if rightContent was set
            // above.
            ivLanguage.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.GONE);
            ivLanguage.setImageResource(rDrawableInt);
        }

        // Set last, so a given rightOnClickListener replaces the DynamicOnClickListener attached
        // above.
        if (rightOnClickListener != null && tvRight != null) {
            tvRight.setOnClickListener(rightOnClickListener);
        }

    }


    public void setTextColor(final int color){
        // post queues the change on the view's UI-thread message queue instead of running it at
        // once, so a call from a background thread is allowed; the same pattern is used by each
        // update method below.
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setTextColor(color);
            }
        });
    }


    public void updateImageUIVISIBLE(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setVisibility(View.VISIBLE);
            }
        });
    }

    public void updateImageUIINVISIBLE(){

            ivLanguage.post(new Runnable() {
                @Override
                public void run() {
                    ivLanguage.setVisibility(View.INVISIBLE);
                }
            });
    }

    public void updateImageOnClickTrue(){

        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setClickable(true);
            }
        });
    }

    public void updateImageOnClickFalse(){

        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setClickable(false);
            }
        });
    }

    public void updateTextUIVISIBLE(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setVisibility(View.VISIBLE);
            }
        });
    }

    public void updateTextUIINVISIBLE(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void updateTextOnClickTrue(){

        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setClickable(true);
            }
        });
    }

    public void updateTextOnClickFalse(){

        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setClickable(false);
            }
        });
    }

    /**
     * changeColor and currentColor are color resource ids resolved with getResources().getColor.
     * Each call adds one more TextWatcher and never removes the earlier ones.
     */
    public void updateTextColor(EditText editText,final String userName,final int changeColor,final int currentColor){
        // The right text starts disabled, so it stays unclickable until the user edits the field.
        updateTextOnClickFalse();
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = s.toString();
                // For example, with userName "abc": typing "ab" enables the right text in
                // changeColor; going back to "abc" or clearing the field disables it and restores
                // currentColor.
                if(!text.equals(userName) &&text.length() !=0){
                    updateTextOnClickTrue();
                    setTextColor(getResources().getColor(changeColor));
                }else{
                    updateTextOnClickFalse();
                    setTextColor(getResources().getColor(currentColor));
                }
            }
        });
    }

}
