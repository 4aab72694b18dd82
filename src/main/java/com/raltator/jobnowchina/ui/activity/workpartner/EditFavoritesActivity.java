/*
 * Lets the user write or change a favorite entry of up to 80 characters, with images, and save it
 * to the server. onCreate reads an optional FavoriteItem from the "item" extra. When one is
 * present, initView prefills the text and fill turns its comma-separated image string into
 * prefilled entries in the selection view. Picker results go to UploadSelectionController, which
 * supplies the photo URLs. The title bar's confirm button opens an action sheet, and its single
 * choice calls submit, which posts the text and URLs and finishes with RESULT_OK on success.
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
import com.raltator.jobnowchina.model.FavoriteItem;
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

public class EditFavoritesActivity extends BaseActivity implements TextWatcher{

    /**
     * Image URLs split from the edited item by fill; submit does not read this list and sends the
     * controller's URLs instead.
     */
    private ArrayList<String> photosURL = new ArrayList<String>();
    private TextView lim;

    /**
     * Maximum text length, applied through the LengthFilter in initView; the "/80" counter text is
     * written separately and must be kept equal to it.
     */
    private static final int LIM_NUM = 80;
    private EditText ed_reason;
    private UploadSelectionView selectionView;

    private UploadSelectionController uploadController;

    /**
     * Null when a new entry is being created: back then exits without a prompt, and submit sends
     * no id.
     */
    FavoriteItem item = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin);
        setTitle("编辑内容");

        item = (FavoriteItem) getIntent().getSerializableExtra("item");

        selectionView = (UploadSelectionView) getView(R.id.upload_view);
        uploadController = new UploadSelectionController(this);
        // The controller is bound before initView runs, because fill pushes prefilled images into
        // this same selection view.
        uploadController.bindSelectionView(selectionView);

        initView();

        getTitleBar().getRightTextButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightTextButton().setText(getString(R.string.confirm));
    }


    @Override
    public void onBackPressed() {
        // Only edits of an existing item ask before leaving: the left button finishes the
        // activity, and the right button just closes the dialog.
        if (item != null) {
            final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
            dialog.show();
            dialog.setMessage("是否放弃编辑?");
            dialog.setLeft_color(R.color.common_red);
            dialog.setLeft_Ocl(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditFavoritesActivity.this.finish();
                    dialog.dismiss();
                }
            });

            dialog.setRight_Ocl(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }else
            super.onBackPressed();
    }

    @Override
    public void onRightButtonPressed() {
        showConfirmDialog();
    }

    protected void showConfirmDialog() {
        // The sheet has one option, so the click handler ignores the position and always submits.
        final String[] stringItems = { getString(R.string.confirm) };
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.title(getString(R.string.if_submit)).titleTextSize_SP(14.5f).show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                submit();
                dialog.dismiss();
            }
        });
    }


    protected void initView() {
        ed_reason = (EditText) findViewById(R.id.ed_reson);
        ed_reason.setHint("您可以编辑工作步骤，上传相关图片~");

        lim = (TextView)getView(R.id.input_result_edittext_lenth);
        lim.setText("0/80");
        // The filter stops input beyond 80 characters, so the counter never passes "80/80".
        ed_reason.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LIM_NUM) });
        ed_reason.addTextChangedListener(this);

        if(item!=null){
            // The watcher is already attached, so this setText runs afterTextChanged and the
            // counter shows the prefilled length at once.
            ed_reason.setText(item.getText());
            fill();
        }
    }



    private void fill(){
        photosURL.clear();
        if(!TextUtils.isEmpty(item.getImages())){
            String[] tmp = item.getImages().split(",");
            // For example, "a.jpg,b.jpg" becomes a two-element list that replaces the cleared one.
            photosURL = new ArrayList<String>(Arrays.asList(tmp));
        }

        int size = photosURL.size();
        List<UploadImg> imgs = new ArrayList<UploadImg>();
        for(int i = 0; i < size; i++){
            UploadImg img = new UploadImg();
            // Each URL is used both as paths[0] and as uri, and every prefilled image gets status
            // 1.
            img.paths[0] = photosURL.get(i);
            img.uri = photosURL.get(i);
            img.status = 1;
            imgs.add(img);
        }

        selectionView.fillImages(imgs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // && binds tighter than ||, so result code 6 is forwarded for any request, while gallery,
        // camera and crop results are forwarded only with RESULT_OK.
        if (resultCode == 6
                || (requestCode == ImagePicker.REQUEST_GALLERY
                || requestCode == ImagePicker.REQUEST_CAMERA
                || requestCode == ImagePicker.REQUEST_CROP) && resultCode == RESULT_OK) {
            uploadController.onPickerResult(requestCode, resultCode, data);
        }

    }


    protected void submit() {
        String reason = ed_reason.getText().toString();
        // Text that is only whitespace is rejected, and the hint text is shown as the toast.
        if (TextUtils.isEmpty(reason.trim())) {
            toast(ed_reason.getHint().toString());
            return;
        }

        showLoading();

        JSHttp http = new JSHttp();

        // The id goes into the body only for an existing item whose id is positive; otherwise the
        // request carries content and imageUrl alone.
        if (item != null && item.getId() > 0){
            http.putToBody("id", item.getId());
        }
        http.putToBody("content", reason);
        // URLs are joined with commas, which is the same format fill splits when the entry is
        // edited again.
        http.putToBody("imageUrl", StringUtils.join(uploadController.getPhotoUrls(), ","));
        http.post("/favorites/saveFavoritesEdit",Resp.SimpleResp.class, new JSHttp.PostResponseListener() {
            @Override
            public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                hideLoading();
                try {
                    if (response.success) {
                        // FavoritesActivity reloads its list when it gets RESULT_OK for request
                        // 119.
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        toast(response.msg);
                    }
                } catch (Exception e) {
                }
            }
        });

    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, 12 characters typed shows "12/80".
        int lenth = s.length();
        lim.setText(lenth + "/80");
    }

}
