/*
 * Lets the user pick a person or company identity and opens RegisterActivity with that choice. The
 * onPerson and onCompany handlers both go through register, which carries the choice as the "type"
 * extra.
 */
package com.raltator.jobnowchina.ui.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class IdentityActivity extends BaseActivity {

    /**
     * Passes p as the integer extra "type": 1 from onPerson, 2 from onCompany; RegisterActivity
     * reads the chosen identity from it.
     */
    private void register(int p){
        Intent intent= new Intent(this, RegisterActivity.class);
        intent.putExtra("type", p);
        startActivity(intent);
    }

    public void onCompany(View v){
        register(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);
    }

    public void onPerson(View v){
        register(1);
    }

}
