/*
 * Holds an account form's data: the typed account, role, captcha and password. From the account it
 * derives the value sent on: an email is kept unchanged, and anything else is prefixed with the
 * area code, which defaults to "00086". An account is valid if AccountValidator judges it an email
 * or a mobile number. isOk also marks the source EditText with an error when the account is
 * refused.
 */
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

  public AccountParam(String account)
  {
    this(account, (String) null);
  }

  public AccountParam(String account, String areaCode)
  {
    this.mString = account;
    this.mAreaCode = areaCode;
    // The email test uses the raw account, so an email never gets an area code prefix.
    if (isEmail())
    {
      this.mValue = this.mString;
    }
    else
    {
      // The default applies only to the value; mAreaCode stays null. For example, account "12345"
      // with no area code gives the value "0008612345".
      if (areaCode == null)
        areaCode = "00086";
      this.mValue = (areaCode + this.mString);
    }
  }

  public AccountParam(String account, EditText field)
  {
    this(account);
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
    // Strips a leading "00086" only when something follows it. "0008612345" returns "12345", while
    // "00086" alone or an empty account is returned as is.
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

  public void setRole(int role)
  {
    this.mRole = role;
  }

  public int getRole()
  {
    return this.mRole;
  }

  public void setCaptcha(String captcha)
  {
    this.mCaptcha = captcha;
  }

  public String getCaptcha()
  {
    return this.mCaptcha;
  }

  public void setPassword(String password)
  {
    this.mPassword = password;
  }

  public String getPassword()
  {
    return this.mPassword;
  }
}
