/*
 * Lets a user write or edit a text entry with optional images for a job chat and send it to the
 * server. The entry is sent either as a step (add, modify or delete) or, when the title extra
 * matches the literal compared in onCreate, as a group announcement. onCreate reads the notice and
 * title extras, binds the upload controller to the selection view, and fills the editor through
 * initView and fillImage. It then sets the title bar's right button label through changeAction.
 * The isModifyed flag, set by the first text edit or picker result, drives that label, and
 * onRightButtonPressed and the confirm sheet read the label back to pick the request. Each request
 * finishes the activity with RESULT_OK on success and shows the server message otherwise.
 */
package com.raltator.jobnowchina.ui.activity.workpartner;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.GroupNotice;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.ui.activity.BaseActivity;
import com.raltator.jobnowchina.ui.widget.CommonDialog;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.ui.widget.dialog.ActionSheetDialog;
import com.raltator.jobnowchina.ui.widget.dialog.OnOperItemClickL;
import com.raltator.jobnowchina.upload.ImagePicker;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.video.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements TextWatcher itself so that edits in the editor both flag the screen as modified and
 * refresh the length counter.
 */
public class FillNoticeActivity extends BaseActivity implements TextWatcher {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin);
        // notice is null when the caller creates a new entry. When present, it decides whether
        // changeAction offers delete or modify rather than confirm, and it supplies the prefilled
        // text, the images and the id.
        notice = (GroupNotice) getIntent().getSerializableExtra("notice");
        Bundle bun = getIntent().getExtras();
        setTitle(R.string.step_add);
        // Without extras, title keeps its empty field default, so the string-resource title set
        // above stays and the announcement check below is false.
        if (bun != null) {
            if (bun.containsKey("title")) {
                this.title = bun.getString("title");
            } else {
                title = "";
            }
            setTitle(title);
        }
        selectionView = getView(R.id.upload_view);
        uploadController = new UploadSelectionController(this);
        uploadController.bindSelectionView(selectionView);
        // Announcements carry no images, so the picker view is hidden and addAnnouncement sends
        // only the text.
        if (title.equals("公告")) {
            isAnnouncement = true;
            selectionView.setVisibility(View.GONE);
        }
        initView();
        // The right button is made visible here, and changeAction gives it its label right after.
        getTitleBar().getRightTextButton().setVisibility(View.VISIBLE);
        changeAction();
    }

    private UploadSelectionView selectionView;

    @Override
    public void onRightButtonPressed() {
        // The literal compared here is the label changeAction gives an announcement that already
        // has text and is still unmodified; every other label goes through the confirm sheet.
        if ("清空".equals(getTitleBar().getRightTextButton().getText()
                .toString())) {
            showClearDialog();
        }else{
            showConfirmDialog();
        }
    }

    private UploadSelectionController uploadController;
    /**
     * Becomes true on the first text edit or handled picker result and is never set back to false.
     */
    boolean isModifyed;

    /**
     * Confirming calls onBackPressed. The clear label only appears while isModifyed is false, so
     * this closes the screen without sending any request.
     */
    private void showClearDialog(){
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.setMessage("是否确认清空？");
        dialog.setRight_btn("清空");
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onBackPressed() {
        if (isModifyed) {
            showGiveUpEditDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showGiveUpEditDialog() {
        final CommonDialog dialog = new CommonDialog(this,
                R.style.CommonDialogStyle);
        dialog.show();
        dialog.setMessage("是否放弃编辑内容？");
        dialog.setRight_btn("放弃");
        dialog.setLeft_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRight_Ocl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly, so this class's override is skipped and the
                // give-up dialog does not open again.
                FillNoticeActivity.super.onBackPressed();
                dialog.dismiss();
            }
        });
    }

    private void showConfirmDialog() {
        String[] sheet = {getString(R.string.confirm)};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, sheet,
                null);
        dialog.title(getString(R.string.if_submit)).titleTextSize_SP(14.5f)
                .show();
        // The sheet has one item, so any click confirms. The current right button label then picks
        // the request: modify or confirm sends addAnnouncement for announcements and otherwise
        // modify or add, while delete sends delete.
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                dialog.dismiss();
                String actionText = getTitleBar().getRightTextButton().getText()
                        .toString();
                if (actionText.equals(getString(R.string.modify))) {
                    if (title.equals("公告"))
                        addAnnouncement();
                    else
                        modify();
                } else if (actionText.equals(getString(R.string.delete))) {
                    delete();
                } else if (actionText.equals(getString(R.string.confirm))) {
                    if (title.equals("公告"))
                        addAnnouncement();
                    else
                        add();
                }
            }
        });

    }

    String title = "";
    private TextView lim;
    EditText ed_reason;
    int limitNum;
    private GroupNotice notice;

    private void initView() {
        lim = getView(R.id.input_result_edittext_lenth);
        ed_reason = (EditText) findViewById(R.id.ed_reson);
        // limitNum defaults to 0 when no maxLength is passed; then no length filter is set and the
        // counter reads, e.g., 5/0. With maxLength 200 and a 12-character notice, the counter
        // shows 12/200.
        limitNum = this.getIntent().getIntExtra("maxLength", 0);
        if (limitNum > 0) {
            ed_reason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitNum)});
        }

        if (notice != null)
            ed_reason.setText(notice.getNotice());
        lim.setText(ed_reason.getText().length() + "/" + limitNum);
        // The listener is attached after the prefilled text is set, so loading an existing notice
        // does not mark the screen modified.
        ed_reason.addTextChangedListener(this);

        fillImage();

    }

    /**
     * fillImage replaces this list with the split URL list; it stays empty when the notice has no
     * images.
     */
    private ArrayList<String> photosURL = new ArrayList<String>();

    /**
     * Splits the notice's comma-separated image URLs; for example, a.jpg,b.jpg gives two entries.
     * Each entry uses the URL as both path and uri with status 1, and the list goes to the
     * selection view. With no images an empty list is passed, and nothing happens for a new entry.
     */
    private void fillImage() {
        if (notice != null) {
            if (!TextUtils.isEmpty(notice.getImgs())) {
                String[] paths = notice.getImgs().split(",");
                photosURL = new ArrayList<String>(Arrays.asList(paths));
            }
            int size = photosURL.size();
            List<UploadImg> images = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                UploadImg uploadImg = new UploadImg();
                uploadImg.paths[0] = photosURL.get(i);
                uploadImg.uri = photosURL.get(i);
                uploadImg.status = 1;
                images.add(uploadImg);

            }
            selectionView.fillImages(images);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 6 or a successful gallery, camera or crop result is handled; anything
        // else, such as a cancelled pick, leaves the state unchanged.
        if (resultCode == 6 || ((requestCode == ImagePicker.REQUEST_GALLERY ||
                requestCode == ImagePicker.REQUEST_CAMERA ||
                requestCode == ImagePicker.REQUEST_CROP) && resultCode == RESULT_OK)) {
            // The label is refreshed only on the first change, because later changes keep the same
            // label.
            if (!isModifyed) {
                isModifyed = true;
                changeAction();
            }
            uploadController.onPickerResult(requestCode, resultCode, data);
            isModifyed = true;
        }
    }


    /**
     * Empty text shows the editor's hint as the message and sends nothing. jobId falls back to 0
     * if the caller passed none, and the uploaded image URLs are joined with commas, so two URLs
     * become u1,u2.
     */
    final void add() {
        String content = ed_reason.getText().toString();
        if (TextUtils.isEmpty(content)) {

            toast(ed_reason.getHint().toString());
            return;
        }
        showLoading();
        JSHttp http = new JSHttp();
        http.putToBody("jobId", getIntent().getLongExtra("jobId", 0));
        http.putToBody("content", content);
        http.putToBody("images", StringUtils.join(uploadController.getPhotoUrls(), ","));
        http.post("/chat/addStep", Resp.SimpleResp.class,
                new JSHttp.PostResponseListener() {

                    @Override
                    public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                        hideLoading();
                        try {
                            if (response.success) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                toast(response.msg);
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Sends the text under the group id. On success it broadcasts the new text with the action
     * announcement and returns it in a new GroupNotice under the notice extra, so the caller gets
     * the text without reloading.
     */
    final void addAnnouncement() {
        final String content = ed_reason.getText().toString();
        if (TextUtils.isEmpty(content)) {

            toast(ed_reason.getHint().toString());
            return;
        }
        showLoading();
        JSHttp http = new JSHttp();
        http.putToBody("id",
                getIntent().getLongExtra("groupId", 0));
        http.putToBody("announcement", content);
        http.post("/chat/announce", Resp.SimpleResp.class,
                new JSHttp.PostResponseListener() {

                    @Override
                    public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                        hideLoading();
                        try {
                            if (response.success) {
                                Intent intent = new Intent("announcement");
                                intent.putExtra("announcement", content);
                                sendBroadcast(intent);
                                final Intent intent2 = new Intent();
                                GroupNotice gn = new GroupNotice();
                                gn.setNotice(content);
                                intent2.putExtra("notice",gn);
                                setResult(RESULT_OK,intent2);
                                finish();
                            } else {
                                toast(response.msg);
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Only reached through the modify label. For non-announcements, changeAction sets that label
     * only when notice is non-null, so notice is non-null here.
     */
    final void modify() {
        String content = ed_reason.getText().toString();
        if (TextUtils.isEmpty(content)) {

            toast(ed_reason.getHint().toString());
            return;
        }
        showLoading();
        JSHttp http = new JSHttp();
        http.putToBody("id", notice.getId());
        http.putToBody("content", content);
        http.putToBody("images", StringUtils.join(uploadController.getPhotoUrls(), ","));
        http.post("/chat/modifyStep", Resp.SimpleResp.class,
                new JSHttp.PostResponseListener() {

                    @Override
                    public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                        hideLoading();
                        try {
                            if (response.success) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                toast(response.msg);
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * The delete label appears only while notice is non-null and unmodified, so this removes the
     * existing entry by its id without reading the text.
     */
    final void delete() {
        showLoading();
        JSHttp http = new JSHttp();
        http.putToBody("id", notice.getId());
        http.post("/chat/deleteStep", Resp.SimpleResp.class,
                new JSHttp.PostResponseListener() {

                    @Override
                    public void onPostResponse(JSHttp request, JSHttp.ApiResponse response) {
                        hideLoading();
                        try {
                            if (response.success) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                toast(response.msg);
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Sets the flag on the first keystroke so that the give-up dialog and the modify or
        // confirm label take effect.
        if (!isModifyed) {
            isModifyed = true;
            changeAction();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Keeps the counter in step with the text, in the same length/limit form that initView
        // uses.
        lim.setText(editable.length() + "/" + limitNum);
    }

    /**
     * Set once in onCreate; it switches changeAction to the announcement label rules and goes with
     * the hidden image picker.
     */
    private boolean isAnnouncement;

    /**
     * Maps the state to the right button label. An announcement with existing text shows modify
     * once edited and the clear literal before that, and one whose notice has empty text shows
     * confirm. A step with a notice shows modify once edited and delete before that, and a new
     * step shows confirm. An announcement without a notice leaves the label unchanged.
     */
    private void changeAction() {
        if (isAnnouncement) {
            if (notice != null) {
                if (!TextUtils.isEmpty(notice.getNotice())) {
                    if (isModifyed) {
                        getTitleBar().getRightTextButton().setText(
                                getString(R.string.modify));
                    } else {
                        getTitleBar().getRightTextButton().setText("清空");
                    }
                } else {
                    getTitleBar().getRightTextButton().setText(
                            getString(R.string.confirm));
                }
            }
        } else if (notice != null) {
            if (isModifyed) {
                getTitleBar().getRightTextButton().setText(
                        getString(R.string.modify));
            } else {
                getTitleBar().getRightTextButton().setText(
                        getString(R.string.delete));
            }
        } else {
            getTitleBar().getRightTextButton().setText(
                    getString(R.string.confirm));
        }
    }

}
