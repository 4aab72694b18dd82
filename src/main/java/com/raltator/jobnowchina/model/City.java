/*
 * Serializable city entry with its parent region name and a selection flag.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

public class City
  implements Serializable
{
  public String name;
  public String parentName;
  public boolean isSelected;
}
