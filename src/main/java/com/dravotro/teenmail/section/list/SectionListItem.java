package com.dravotro.teenmail.section.list;

import android.graphics.drawable.Drawable;

/**
 * List item that contains an Object and a String that represents 
 * the section from which the object comes.
*/
public class SectionListItem {

public Object item;
public String section;
public Drawable mDrawable;


/**
 * Keeps the given references as they are, with no copying or null checks.
 */
public SectionListItem(Object item, String section, Drawable drawable) {
      this.item = item;
      this.section = section;
      this.mDrawable = drawable;
}


}
