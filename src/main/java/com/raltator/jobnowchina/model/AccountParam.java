package com.raltator.jobnowchina.model;

import android.text.TextUtils;
import android.widget.EditText;

import com.raltator.jobnowchina.R;

import com.raltator.jobnowchina.util.AccountValidator;

import java.io.Serializable;

public class AccountParam
  implements Serializable
{
  int mRole;
  String mCaptcha;
  String mPassword;
  String mString;
  String mAreaCode;
  String mValue;
  // The field the value was typed in, which shows why it is refused; not kept when serialized.
  transient EditText mField;

  public AccountParam(String paramString)
  {
    this(paramString, (String) null);
  }

  public AccountParam(String paramString1, String paramString2)
  {
    this.mString = paramString1;
    this.mAreaCode = paramString2;
    // Email accounts keep the raw string. Anything else gets an area code prefix, 00086 when none
    // is given, so 13800000000 becomes 0008613800000000.
    if (isEmail())
    {
      this.mValue = this.mString;
    }
    else
    {
      if (paramString2 == null)
        paramString2 = "00086";
      this.mValue = (paramString2 + this.mString);
    }
  }

  public AccountParam(String paramString, EditText field)
  {
    this(paramString);
    this.mField = field;
  }

  /**
   * valid(), and when the value is refused the field it came from says so.
   */
  public boolean isOk()
  {
    boolean ok = valid();
    if (!ok && this.mField != null)
      this.mField.setError(this.mField.getContext().getString(R.string.account_invalid));
    return ok;
  }

  public String getValue()
  {
    return this.mValue;
  }

  public String getSrcValue()
  {
    String str;
    // Works on the raw string, not on getValue(). It strips a leading 00086 only when something
    // follows it; exactly "00086" comes back unchanged.
    if ((!TextUtils.isEmpty(this.mString)) && (this.mString.startsWith("00086")) && (this.mString.length() > 5))
      str = this.mString.substring(5, this.mString.length());
    else
      str = this.mString;
    return str;
  }

  public boolean valid()
  {
    return (isEmail()) || (isMobile());
  }

  public boolean isEmail()
  {
    return AccountValidator.isEmail(this.mString);
  }

  public boolean isMobile()
  {
    return AccountValidator.isMobile(this.mString);
  }

  public void setRole(int paramInt)
  {
    this.mRole = paramInt;
  }

  public int getRole()
  {
    return this.mRole;
  }

  public void setCaptcha(String paramString)
  {
    this.mCaptcha = paramString;
  }

  public String getCaptcha()
  {
    return this.mCaptcha;
  }

  public void setPassword(String paramString)
  {
    this.mPassword = paramString;
  }

  public String getPassword()
  {
    return this.mPassword;
  }
}
