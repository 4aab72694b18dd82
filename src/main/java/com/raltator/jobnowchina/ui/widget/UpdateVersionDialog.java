/*
 * Shows a dialog that prompts for a version update and displays the new version number and
 * description. When info.code is 1, the back key and outside touches do not close it, and a single
 * confirm button replaces the update/cancel pair.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.VersionInfo;
import com.raltator.jobnowchina.ui.widget.dialog.BaseDialog;

public class UpdateVersionDialog  extends BaseDialog {
	public VersionInfo info;
	
	public View.OnClickListener left_Ocl;
	public View.OnClickListener right_Ocl;
	
	public TextView left_btn;
	public TextView right_btn;
	public TextView sure_btn;
	
	public TextView ver;
	public TextView desc;

	public UpdateVersionDialog(Context context,VersionInfo info) {
		super(context);
		this.info =info;
		init();
	}
	
	@Override
	public void init() {
		showAnim(defaultInAnim);
		dismissAnim(defaultOutAnim);
		widthScale(0.7f);
		// Outside touches never close this dialog; the back key is handled in onBackPressed.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onBackPressed() {
			// A code of 1 swallows the back key, so only a button can close the dialog.
			if(info.code != 1)
				super.onBackPressed();
		
	}

	@Override
	public View onCreateView() {
		View view = getLayoutInflater().inflate(R.layout.dialog_update_version, null);
		
		// The "cancel" button dismisses by default; setRight_Ocl replaces that listener, so a
		// replacement must dismiss by itself if needed.
		right_btn =(TextView)view.findViewById(R.id.cancel);
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		left_btn =(TextView)view.findViewById(R.id.update);
		sure_btn =(TextView)view.findViewById(R.id.one_sure);
		
		ver =(TextView)view.findViewById(R.id.ver);
		desc =(TextView)view.findViewById(R.id.update_desc);
		
		View sep =view.findViewById(R.id.line1);
		// Code 1 hides the separator and shows the lone confirm button; any other code hides that
		// button.
		if(info.code == 1){
			sep.setVisibility(View.GONE);
			sure_btn.setVisibility(View.VISIBLE);
		}else{
			sep.setVisibility(View.VISIBLE);
			sure_btn.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void setUiBeforShow() {
		// Reads ver and desc, so it needs onCreateView to have run first.
		ver.setText("版本:  V"+info.fullVer);
		desc.setText("升级功能:\n"+info.description);
	}

	/**
	 * The same listener serves both the update button and the lone confirm button, so one action
	 * covers either layout. The buttons are null until onCreateView runs.
	 */
	public void setLeft_Ocl(View.OnClickListener ocl){
		left_btn.setOnClickListener(ocl);
		sure_btn.setOnClickListener(ocl);
	}
	
	public void setRight_Ocl(View.OnClickListener ocl){
		right_btn.setOnClickListener(ocl);
	}
}
