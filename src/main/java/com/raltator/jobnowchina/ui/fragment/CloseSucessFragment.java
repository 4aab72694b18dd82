/*
 * Displays the type, amount, transaction number and time of a closed job from the public resp
 * field, which must be assigned before the view is created. The fields are always written first,
 * and rows whose values are missing are then hidden.
 */
package com.raltator.jobnowchina.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.model.Resp;

public class CloseSucessFragment extends BaseFragment {

	public Resp.CloseJobResp resp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_close_sucess, container, false);


		((TextView) v.findViewById(R.id.textView34)).setText("类型："+ resp.type);


		((TextView) v.findViewById(R.id.textView33)).setText("金额："+resp.amount);

		((TextView) v.findViewById(R.id.textView35)).setText("交易单号："+ resp.transNo);

		((TextView) v.findViewById(R.id.textView36)).setText("时间："+resp.time);
		
		
		// A null type is still written as text first, so hiding the row stops a literal "null"
		// from being seen.
		if(resp.type == null) {
			v.findViewById(R.id.textView34).setVisibility(View.GONE);
		}
		
		if(resp.transNo == null) {
			v.findViewById(R.id.textView35).setVisibility(View.GONE);
		}
		
		// The amount and time rows are hidden together, and only when the amount is 0 and the time
		// is empty; if either has a value, both rows stay visible.
		if(resp.amount == 0 && TextUtils.isEmpty(resp.time)) {
			v.findViewById(R.id.textView33).setVisibility(View.GONE);
			v.findViewById(R.id.textView36).setVisibility(View.GONE);
		}


		return v;
	}
	

}
