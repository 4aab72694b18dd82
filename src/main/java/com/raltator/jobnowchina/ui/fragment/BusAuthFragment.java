/*
 * Lets a user pick and upload a business licence image, then opens the authentication screen with
 * that image's URL. initView sizes the upload view and binds it to an UploadSelectionController.
 * submit checks the upload state stored in the first child's tag. onActivityResult either closes
 * the host on a successful authentication or passes the result on to the controller for image
 * picking.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.UploadImg;
import com.raltator.jobnowchina.ui.activity.ActivityFragment;
import com.raltator.jobnowchina.ui.activity.auth.AuthOptActivity;
import com.raltator.jobnowchina.ui.widget.UploadSelectionView;
import com.raltator.jobnowchina.upload.UploadSelectionController;
import com.raltator.jobnowchina.util.DisplayUtils;

public class BusAuthFragment extends ActivityFragment {
    private UploadSelectionView uploadSelectionView;
    private UploadSelectionController uploadController;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bus_auth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lay = super.onCreateView(inflater, container, savedInstanceState);
        initView();

        return lay;
    }

    private void initView() {
        uploadSelectionView = (UploadSelectionView) getView(R.id.upload_view);
        // Each upload slot spans the screen width minus 30 dp, and its height keeps a 668:483
        // ratio; for example, a width of 668 px gives 483 * 668 / 668 = 483 px.
        int width = DisplayUtils.getScreenSize(getActivity())[0] - DisplayUtils.dpToPx(30);
        int height = 483 * width / 668;

        uploadSelectionView.setPerSize(width,height);
        uploadController = new UploadSelectionController(getActivity());
        uploadController.bindSelectionView(uploadSelectionView);

        findViewById(R.id.btn_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        submit();

            }
        });
    }


    final void submit() {
        // The first child's tag stays null until an image is attached to it, so null means nothing
        // has been chosen yet.
        Object tag = uploadSelectionView.getChildAt(0).getTag();
        if (tag == null) {
            toast("请先上传营业执照!");
            return;
        } else {
            UploadImg idCard = (UploadImg) tag;
            // status 3: uploading, 2: upload failed
            if (idCard.status == 3) {
                toast("证件照上传中,请稍等!");
                return;
            } else if (idCard.status == 2) {
                toast("证件照上传失败,请重新上传!");
                return;
            } else {

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // Only the first path of the uploaded image is passed on under the key ImgUrl.
                    bundle.putString("ImgUrl", idCard.paths[0]);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), AuthOptActivity.class);
                    // 902 is the request code that onActivityResult matches to recognise a result
                    // from the authentication screen.
                    startActivityForResult(intent, 902);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from request 902 closes the host with RESULT_OK; any other result,
        // including a cancelled 902, is forwarded to the upload controller.
        if (resultCode == Activity.RESULT_OK && requestCode == 902) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }else {
            uploadController.onPickerResult(requestCode, resultCode, data);
        }
    }

}
