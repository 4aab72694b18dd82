/*
 * Serializable company profile with public fields for contact details, ratings, job and
 * transaction counts. It also holds lists of addresses, photos and major businesses, and
 * getMajorBusinessString joins the businesses with commas.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Company
  implements Serializable
{
  public long uid;
  public int gender;
  public String fullName;
  public int isCompleted;
  public String address;
  public String phone;
  public String email;
  public int age;
  public String registerTime;
  public String vip;
  public float rate;
  public String birthday;
  public List<String> tags;
  public int historyJobNum;
  public int inprocessJobNum;
  public String avatar;
  public String brief;
  public int transCount;
  public float commentScore;
  public int commentNum;
  public int commentGoodRate;
  public int transactionNum;
  public String webSite;
  // the contact and work places a new job starts with
  public String contact;
  public List<LocationAddress> addressList = new ArrayList();
  public List<String> photos = new ArrayList();
  public List<String> majorBusinesses = new ArrayList();

  public String getMajorBusinessString()
  {
    String str = "";
    if ((this.majorBusinesses != null) && (this.majorBusinesses.size() != 0))
    {
      for (int i = 0; i < this.majorBusinesses.size(); i++)
        str = str + (String)this.majorBusinesses.get(i) + ",";
      // Drops the trailing comma: ["IT", "Trade"] builds "IT,Trade," and returns "IT,Trade". A
      // null or empty list returns an empty string.
      str = str.substring(0, str.length() - 1);
    }
    return str;
  }
}
