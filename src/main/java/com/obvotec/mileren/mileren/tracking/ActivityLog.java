package com.obvotec.mileren.mileren.tracking;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.Date;

/**
 * Realm-stored text entry with a date
 */
public class ActivityLog extends RealmObject implements Serializable, RealmModel {

  private String text;
  private Date date;

  /**
   * Text and date are not initialised, so both stay null until they are set.
   */
  public ActivityLog() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  //
  // Getters
  //

  public String realmGet$text() {return text;}

  public Date realmGet$date() {return date;}

  //
  // Setters
  //


  public void realmSet$text(String text) {
    this.text = text;
  }

  public void realmSet$date(Date date) {
    this.date = date;
  }

  //
  // Camel-Style Def's
  //

  public final String getText() {return realmGet$text();}

  /**
   * Routes through realmSet$text so a Realm proxy can intercept the write.
   */
  public final void setTextValue(String text) {realmSet$text(text);}

  public final void setDateValue(Date date) {realmSet$date(date);}

  // The statement cache reads and writes the text as the statement body.
  public final String getStatementBody() {return getText();}

  public final void setStatementBody(String text) {setTextValue(text);}

}
