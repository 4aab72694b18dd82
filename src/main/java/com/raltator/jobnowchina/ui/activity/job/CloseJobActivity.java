/*
 * Shows the figures for the job whose id arrives in the "jobId" extra, and lets its publisher
 * close it after entering a password. loadData fetches the statistics, keeps the remaining deposit
 * and enables next only when nobody is working or unpaid. Next swaps in a password fragment. Its
 * callback posts the close request and, on success, replaces the content area with a success
 * fragment. The two fragment fields also act as state for the left title button, which removes
 * whichever fragment is set before falling back to normal back navigation.
 */
package com.raltator.jobnowchina.ui.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.activity.HomeActivity;
import com.raltator.jobnowchina.ui.activity.common.ValueCallback;
import com.raltator.jobnowchina.ui.activity.postjob.MyPostJobListActivity;
import com.raltator.jobnowchina.ui.fragment.CloseSucessFragment;
import com.raltator.jobnowchina.ui.fragment.InputPasswordFragment;
import com.raltator.jobnowchina.ui.widget.ListCellEditViewPlain;
import com.raltator.jobnowchina.ui.widget.ListCellView;
import com.raltator.jobnowchina.util.ActivityStack;
import com.raltator.jobnowchina.util.ClickDebouncer;
import com.raltator.jobnowchina.util.DisplayUtils;

/**
 * 关闭工作页面
 */
public class CloseJobActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same R.id.content container into which both fragments are placed.
     */
    ViewGroup mContentView;

    /**
     * Stays 0 until the statistics response arrives; the password hint displays it.
     */
    float mDepositLeft;

    /**
     * Non-null only while the success fragment has been placed; onLeftButtonPressed clears it.
     */
    CloseSucessFragment fragment;
    InputPasswordFragment inputPasswordFragment;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_job);
        mContentView = (ViewGroup) findViewById(R.id.content);
        ClickDebouncer.onClick(getView(R.id.next),this);
        loadData();
    }

    @Override
    public void onLeftButtonPressed() {
        // The success fragment is checked first, so one press removes only the topmost fragment
        // this screen placed.
        if (fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            fragment = null;
        } else if(inputPasswordFragment!=null){
            getSupportFragmentManager().beginTransaction().remove(inputPasswordFragment).commit();
            inputPasswordFragment = null;
        } else onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.next :
                    // A fresh password fragment is created on every tap and replaces whatever
                    // currently fills the content area.
                    inputPasswordFragment = new InputPasswordFragment();
                    // The hint embeds the remaining deposit, formatted as money.
                    inputPasswordFragment.hint = getString(R.string.close_job_deposit_hint, DisplayUtils.formatMoney(mDepositLeft));
                    getSupportFragmentManager().beginTransaction().replace(R.id.content,inputPasswordFragment).commit();
                    inputPasswordFragment.setCallback(new ValueCallback<String>() {
                        @Override
                        public void onDone(String value) {
                            JSHttp jsHttp = new JSHttp(CloseJobActivity.this);
                            // Sends 0 as the job id when the extra is missing.
                            jsHttp.putToBody("jobId",getIntent().getLongExtra("jobId",0));
                            jsHttp.putToBody("password",value);
                            jsHttp.post("/job/closeJob", Resp.CloseJobResp.class, new JSHttp.PostResponseListener() {
                                @Override
                                public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                                    // The keyboard is hidden before the result is handled, whether
                                    // closing succeeded or failed.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    if(imm!=null){
                                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }
                                    if(response.success) {
                                        ((ViewGroup)findViewById(R.id.content)).removeAllViews();
                                        setTitle(R.string.close_job_sucess);
                                        Resp.CloseJobResp resp = (Resp.CloseJobResp) response;
                                        fragment = new CloseSucessFragment();
                                        fragment.resp = resp;
                                        getSupportFragmentManager().beginTransaction().replace(R.id.content,fragment).commit();
                                    }else toast(response.msg);
                                }
                            });
                        }

                        @Override
                        public void onFail(String msg) {
                            // Concatenating with an empty string turns a null message into the
                            // text "null" instead of passing null to toast.
                            toast(""+msg);
                        }
                    });
                break;
            case R.id.confirm:
                // Every activity except HomeActivity is finished before the posted-job list opens
                // on top of home.
                ActivityStack.getInstance().finishActivitiesExcept(HomeActivity.class,null);
                Intent intent = new Intent(this,  MyPostJobListActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);

                break;
        }


    }


    /**加载关闭工作的数据*/
    void loadData(){
        JSHttp jsHttp = new JSHttp(this);
        jsHttp.putToBody("jobId", getIntent().getLongExtra("jobId", 0));
        jsHttp.post("/job/jobStastic", Resp.CloseJobDataResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                // A failed statistics request leaves next disabled, so closing cannot start.
                if(!response.success) {
                    findViewById(R.id.next).setEnabled(false);
                    toast(response.msg);
                    return;
                }
                Resp.CloseJobDataResp resp = (Resp.CloseJobDataResp) response;

                // Kept for the hint shown when the password is requested.
                mDepositLeft = resp.depositLeft;  // 保证金剩余金额

                ((ListCellEditViewPlain)findViewById(R.id.view18)).getTextView().setText(resp.needNumber+getString(R.string.person));
                ((ListCellView)findViewById(R.id.view19)).getTextView().setText(DisplayUtils.formatMoney(resp.depositTotal)+getString(R.string.yuan));
                ((ListCellView)findViewById(R.id.view20)).getTextView().setText(DisplayUtils.formatMoney(resp.depositLeft)+getString(R.string.yuan));
                ((ListCellView)findViewById(R.id.view21)).getTextView().setText(resp.workingNumber+getString(R.string.person));
                ((ListCellView)findViewById(R.id.view22)).getTextView().setText(resp.paiedNumber+getString(R.string.person));
                ((ListCellView)findViewById(R.id.view23)).getTextView().setText(resp.unpaiedNumber+getString(R.string.person));
                // Next is enabled only if both the unpaid and the working counts are zero or less.
                // For example, working 0 and unpaid 1 leaves it disabled.
                if(resp.unpaiedNumber <=0 && resp.workingNumber <= 0)
                findViewById(R.id.next).setEnabled(true);
                else findViewById(R.id.next).setEnabled(false);
            }
        });
    }

}
