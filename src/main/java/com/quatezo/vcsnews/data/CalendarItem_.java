/*
 * Describes the CalendarItem entity to ObjectBox: its names and entity id, four properties, the id
 * getter and the cursor factory. dayOfWeek is stored as an int and converted to and from DayOfWeek
 * by the converter named on its property. CalendarItemCursor reads its property ids from here, and
 * static fields are built in declaration order, so __INSTANCE exists before the properties that
 * take it.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.threeten.bp.DayOfWeek;

public final class CalendarItem_ implements EntityInfo<CalendarItem> {

  public static final String __DB_NAME = "CalendarItem";

  public static final int __ENTITY_ID = 12;

  public static final String __ENTITY_NAME = "CalendarItem";

  public static final Class<CalendarItem> __ENTITY_CLASS = CalendarItem.class;

  public static final CursorFactory<CalendarItem> __CURSOR_FACTORY = new CalendarItemCursor.Factory();

  static final CalendarItemIdGetter __ID_GETTER = new CalendarItemIdGetter();

  /**
   * Declared before the properties because each takes it as its owner; placed lower, they would
   * receive null.
   */
  public final static CalendarItem_ __INSTANCE = new CalendarItem_();

  public final static Property<CalendarItem> firebaseId = new Property<>(__INSTANCE, 0, 9, String.class, "firebaseId");

  /**
   * Stored as int but exposed as DayOfWeek. The extra arguments name the converter class and the
   * Java type so the store can convert the value in both directions.
   */
  public final static Property<CalendarItem> dayOfWeek = new Property<>(__INSTANCE, 1, 10, int.class, "dayOfWeek",
      false, "dayOfWeek", CalendarItem.Companion.DayOfWeekConverter.class, DayOfWeek.class);

  public final static Property<CalendarItem> retireItemId = new Property<>(__INSTANCE, 2, 8, String.class, "retireItemId");

  public final static Property<CalendarItem> id = new Property<>(__INSTANCE, 3, 1, long.class, "id", true, "id");

  /**
   * In ordinal order: firebaseId 0, dayOfWeek 1, retireItemId 2, id 3.
   */
  @SuppressWarnings("unchecked")
  public final static Property<CalendarItem>[] __ALL_PROPERTIES = new Property[]{
      firebaseId,
      dayOfWeek,
      retireItemId,
      id
  };

  public final static Property<CalendarItem> __ID_PROPERTY = id;

  @SuppressWarnings("unchecked")
  @Override
  public Property<CalendarItem>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<CalendarItem> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<CalendarItem> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<CalendarItem> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  /**
   * Returns the same text as __DB_NAME, so a rename must change both.
   */
  @Override
  public String getDbName() {
    return "CalendarItem";
  }

  @Override
  public Class<CalendarItem> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  /**
   * Reads the id from the object; CalendarItemCursor uses it through ID_GETTER.
   */
  static final class CalendarItemIdGetter implements IdGetter<CalendarItem> {
    @Override
    public long getId(CalendarItem object) {
      return object.getId();
    }
  }
}
