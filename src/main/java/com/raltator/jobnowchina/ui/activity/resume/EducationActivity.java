/*
 * Shows two editable resume lists, education entries and certificates, each as rows of
 * InputItemView in its own LinearLayout, with an add row per list that is disabled at its cap.
 * When the window attaches, both lists are fetched from the server and rendered; tapping a row or
 * an add row opens an editor with request code 1 (education) or 2 (certificate), and
 * onActivityResult applies the editor's result code (101 add, 102 delete, 103 edit) to the rows.
 * The two empty flags record whether a container holds data rows, so the first add clears the
 * container and the last delete puts an empty view back. The right button saves resume progress 1
 * and opens JobExpActivity, asking first through a dialog when both lists are empty.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Cert;
import com.raltator.jobnowchina.model.Education;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.User;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.InputItemView;

/**
 * 教育经历
 */

public class EducationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The two add rows; their enabled state is set by ifOutEduLimit and ifOutCerLimit after every
     * row is added or removed.
     */
    private RelativeLayout addEdu,addCer;
    LinearLayout mEduContent, mCerContent;
    /**
     * True while the education container holds no data rows. It is set from the loaded list size
     * and changed by add and delete results; it decides whether an add must clear the container
     * first and, together with the certificate flag, whether the right button asks before moving
     * on.
     */
    boolean isEduContentEmpty = true;
    boolean isCerContentEmpty = true;
    /**
     * Caps on rows: 10 certificates and 8 education entries. The loaders cut server lists to these
     * sizes and the add rows are disabled once a container reaches them.
     */
    public static final int CERTIFICATE_MAX_NUM = 10;
    public static final int EXP_MAX_NUM=8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aducation);
        setTitle(R.string.education_exp);
        mEduContent = (LinearLayout) findViewById(R.id.edu_exp_content);
        mCerContent = (LinearLayout) findViewById(R.id.cer_content);
        addEdu=(RelativeLayout) getView(R.id.add_edu);
        addCer=(RelativeLayout) getView(R.id.add_cer);
    }

    /**
     * Counts all children of the container, including an empty view. With 8 rows the add row is
     * disabled; after one delete the count is 7 and it is enabled again.
     */
    private void ifOutEduLimit() {
        if (mEduContent.getChildCount() >= EXP_MAX_NUM) {
            addEdu.setEnabled(false);
        } else {
            addEdu.setEnabled(true);
        }
    }
    private void ifOutCerLimit() {
        if (mCerContent.getChildCount() >= CERTIFICATE_MAX_NUM) {
            addCer.setEnabled(false);
        } else {
            addCer.setEnabled(true);
        }
    }

    /**
     * Both lists are requested here, after the layout from onCreate exists; the two requests are
     * independent, so their responses may be handled in either order.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadEducationbackgroudlist();
        loadCertlist();
    }

    /**
     * The Education is stored as the row's tag, which is what findEduItem compares ids against and
     * what the click handler sends to the editor; the limit is re-checked after every add.
     */
    final void addEdu(final Education edu) {
        final InputItemView iiv = new InputItemView(this);
        iiv.setName(edu.duration);
        iiv.setTitle(edu.school);
        iiv.setLineShowOrDidden(false);
        iiv.setTag(edu);
        iiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read at click time rather than using the captured edu, so after an
                // edit (result 103) has replaced the tag the editor opens with the updated entry.
                startActivityForResult(new Intent(EducationActivity.this, AddAducationActivity.class).putExtra("mode", (Education) iiv.getTag()), 1);

            }
        });
        mEduContent.addView(iiv);
        ifOutEduLimit();
    }


    /**
     * Same as addEdu for a certificate: the time string and name are shown, the Cert is kept in
     * the tag, and clicks use request code 2.
     */
    final void addCer(final Cert cir) {
        final InputItemView iiv = new InputItemView(this);
        iiv.setName(cir.timeStr);
        iiv.setTitle(cir.name);
        iiv.setLineShowOrDidden(false);
        iiv.setTag(cir);

        iiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(EducationActivity.this, AddCertificateActivity.class).putExtra("mode", (Cert) iiv.getTag()), 2);

            }
        });
        mCerContent.addView(iiv);
        ifOutCerLimit();
    }

    @Override
    public void onClick(View v) {
        // The add rows open empty editors; request codes 1 and 2 are what onActivityResult uses to
        // tell the two lists apart.
        switch (v.getId()) {
            case R.id.add_edu:
                startActivityForResult(new Intent(this, AddAducationActivity.class), 1);

                break;
            case R.id.add_cer:
                startActivityForResult(new Intent(this, AddCertificateActivity.class), 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Editors return 101 with a new object under "mode", 102 with the deleted id under
        // "mode_id", or 103 with the changed object under "mode". Any other result code leaves the
        // lists unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == 101) {//添加
                    Education edu = (Education) data.getSerializableExtra("mode");
                    // While the flag is set the container holds no data rows, so it is cleared
                    // before the first real row is added.
                    if (isEduContentEmpty) {
                        mEduContent.removeAllViews();
                    }
                    addEdu(edu);
                    isEduContentEmpty = false;
                } else if (resultCode == 102) {//删除
                    // The row with the matching tag id is removed; when none remain, the empty
                    // view is inflated back and the flag set again, and the limit check re-enables
                    // the add row.
                    InputItemView ii = findEduItem(data.getIntExtra("mode_id", 0));
                    mEduContent.removeView(ii);
                    if (mEduContent.getChildCount() == 0) {
                        View view = LayoutInflater.from(this).inflate(R.layout.view_empty_edu, null);
                        mEduContent.addView(view);
                        isEduContentEmpty = true;
                    }
                    ifOutEduLimit();
                } else if (resultCode == 103) {//修改
                    Education edu = (Education) data.getSerializableExtra("mode");
                    // The existing row is found by the returned object's id and updated in place;
                    // replacing the tag keeps later clicks and lookups on the edited values.
                    InputItemView ii = findEduItem(edu.id);
                    ii.setName(edu.duration);
                    ii.setTitle(edu.school);
                    ii.setTag(edu);
                }
                break;
            case 2:
                if (resultCode == 101) {//添加
                    Cert edu = (Cert) data.getSerializableExtra("mode");
                    if (isCerContentEmpty) {
                        mCerContent.removeAllViews();
                    }
                    addCer(edu);
                    isCerContentEmpty = false;
                } else if (resultCode == 102) {//删除
                    InputItemView ii = findCertItem(data.getIntExtra("mode_id", 0));
                    mCerContent.removeView(ii);
                    if (mCerContent.getChildCount() == 0) {
                        View view = LayoutInflater.from(this).inflate(R.layout.view_empty_cer, null);
                        mCerContent.addView(view);
                        isCerContentEmpty = true;
                    }
                    ifOutCerLimit();
                } else if (resultCode == 103) {//修改
                    Cert edu = (Cert) data.getSerializableExtra("mode");
                    InputItemView ii = findCertItem(edu.id);
                    ii.setName(edu.timeStr);
                    ii.setTitle(edu.name);
                    ii.setTag(edu);
                }
                break;
        }
    }

    /**
     * Linear scan comparing the ids of the Education tags; returns null when no row matches. Each
     * child is cast to InputItemView, so the container is expected to hold only data rows when
     * this runs.
     */
    private InputItemView findEduItem(int id) {
        int count = mEduContent.getChildCount();
        for (int i = 0; i < count; i++) {
            InputItemView ii = (InputItemView) mEduContent.getChildAt(i);
            Education e = (Education) ii.getTag();
            if (e.id == id) {
                return ii;
            }
        }
        return null;

    }
    /**
     * Same scan for certificate rows, comparing the ids of the Cert tags.
     */
    private InputItemView findCertItem(int id) {
        int count = mCerContent.getChildCount();
        for (int i = 0; i < count; i++) {
            InputItemView ii = (InputItemView) mCerContent.getChildAt(i);
            Cert e = (Cert) ii.getTag();
            if (e.id == id) {
                return ii;
            }
        }
        return null;

    }

    @Override
    public void onRightButtonPressed() {
        super.onRightButtonPressed();
        // The skip dialog appears only when both lists are empty; otherwise progress is saved and
        // the next step opens at once.
        if (isCerContentEmpty&&isEduContentEmpty) {
            show();
        } else {
            submitProgress();
            jump();
        }
    }

    /**
     * The left button only closes the dialog; the right button closes it and then, like the
     * non-empty path, saves progress and opens the next screen.
     */
    private void show() {
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setMessage("您还未完善教育经历，是否跳过？");
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitProgress();
                jump();
            }
        });
    }

    /**
     * The incoming "needRec" flag, false when absent, is passed on to the next step unchanged.
     */
    final void jump() {
        Intent i = new Intent(this, JobExpActivity.class);
        i.putExtra("needRec", getIntent().getBooleanExtra("needRec", false));
        startActivity(i);

    }

    /**
     * Sends progress 1. Only a successful response sets the local user's resumeProgress to 1 and
     * saves it; otherwise the server message is toasted. Any exception while handling the response
     * is caught and ignored.
     */
    final void submitProgress() {
        JSHttp http = new JSHttp();
        http.putToBody("progress", 1);
        http.post("/personalResume/savePersonalResumeProgress", Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse result) {
                try {
                    Resp.SimpleResp re = (Resp.SimpleResp) result;
                    if (re.success) {
                        User u = User.getUser();
                        u.resumeProgress = 1;
                        u.save();
                    } else {
                        toast(result.msg);
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * On success the empty flag follows the list size. The container is cleared only when entries
     * exist, so an empty result keeps its initial content. A failed response leaves the flag and
     * the rows unchanged.
     */
    private void loadEducationbackgroudlist() {
        JSHttp http = new JSHttp();
        http.post("/personalResume/getEducationBackgroudList", Resp.EducationListResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse result) {
                try {
                    Resp.EducationListResp re = (Resp.EducationListResp) result;
                    if (re.success) {
                        int siz = re.educations.size();
                        isEduContentEmpty = (siz == 0);
                        if (!isEduContentEmpty) {
                            mEduContent.removeAllViews();
                        }
                        // Caps what is shown: for example, 11 entries from the server become 8
                        // rows, after which ifOutEduLimit disables the add row.
                        siz = Math.min(siz, EXP_MAX_NUM);
                        for (int i = 0; i < siz; i++) {
                            addEdu(re.educations.get(i));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same flow as the education load, with certificates capped at CERTIFICATE_MAX_NUM.
     */
    private void loadCertlist() {
        JSHttp http = new JSHttp();
        http.post("/personalResume/getCertList", Resp.CertListResp.class, new JSHttp.PostResponseListener() {

            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse result) {
                try {
                    Resp.CertListResp re = (Resp.CertListResp) result;
                    if (re.success) {
                        int siz = re.certs.size();
                        isCerContentEmpty = (siz == 0);
                        if (!isCerContentEmpty) {
                            mCerContent.removeAllViews();
                        }
                        // For example, 12 certificates from the server are shown as 10 rows.
                        siz = Math.min(siz, CERTIFICATE_MAX_NUM);
                        for (int i = 0; i < siz; i++) {
                            addCer(re.certs.get(i));
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
