/*
 * A dialog for entering a check code. It inflates a layout with a code field, a reget button and
 * cancel and confirm buttons, and can take a preset code through setDataSource. Confirm refuses
 * empty input; otherwise it passes the text to the registered listener and closes the dialog.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltator.jobnowchina.R;

public class CheckCodeDialog extends BaseDialog implements View.OnClickListener
{
    private Listener listener;
    /**
     * Preset code from setDataSource; while it is null or empty, the field and button keep their
     * layout text.
     */
    private String   code;
    Button regetBtn;
    View   view;
    EditText ed_code;

    public CheckCodeDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        widthScale(0.8f);
    }

    @Override
    public View onCreateView()
    {
        // setUiBeforShow uses regetBtn and ed_code, so it needs this method to have run first.
        view= LayoutInflater.from(context).inflate(R.layout.dialog_checkcode,null,false);
        regetBtn=(Button)view.findViewById(R.id.buttonCaptcha);
        ed_code=(EditText)view.findViewById(R.id.captcha);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        return view;
    }

    @Override
    public void setUiBeforShow()
    {
        // Only a non-empty preset changes the UI. For example, "1234" fills the field and relabels
        // the button.
        if(!TextUtils.isEmpty(code))
        {
            regetBtn.setText(context.getString(R.string.get_again));
            ed_code.setText(code);
        }
    }

    @Override
    public void init()
    {
    }


    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void setDataSource(String code)
    {
        this.code = code;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                // Empty input shows the field's hint as a toast, and the early return keeps the
                // dialog open.
                if(ed_code.getText().length()==0){
                    Toast.makeText(context,ed_code.getHint().toString(),Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no listener set, the entered code is dropped but the dialog still
                // dismisses.
                if (listener != null)
                    listener.onDataCallBack(ed_code.getText().toString());
                dismiss();
                break;
        }
    }

    public interface Listener
    {
         /**
          * Receives the entered text, which is never empty here.
          */
         void onDataCallBack(String data);
    }
}
