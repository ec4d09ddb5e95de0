/*
 * Writes CalendarItem objects into the ObjectBox store. put turns the weekday into an int with
 * DayOfWeekConverter and sends it, with the firebase and retire-item strings, in one native
 * collect call. It then writes the returned id back. No relations are handled, so no store is
 * attached to the entity.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import org.threeten.bp.DayOfWeek;

public final class CalendarItemCursor extends Cursor<CalendarItem> {
  private static final CalendarItem_.CalendarItemIdGetter ID_GETTER = CalendarItem_.__ID_GETTER;

  private static final int __ID_firebaseId = CalendarItem_.firebaseId.id;
  private static final int __ID_dayOfWeek = CalendarItem_.dayOfWeek.id;
  private static final int __ID_retireItemId = CalendarItem_.retireItemId.id;

  /**
   * One converter per cursor, reused for every put made through it.
   */
  private final CalendarItem.Companion.DayOfWeekConverter dayOfWeekConverter = new CalendarItem.Companion.DayOfWeekConverter();

  public CalendarItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, CalendarItem_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(CalendarItem entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(CalendarItem entity) {
    String firebaseId = entity.getFirebaseId();
    int __id = firebaseId != null ? __ID_firebaseId : 0;
    String retireItemId = entity.getRetireItemId();
    int __id2 = retireItemId != null ? __ID_retireItemId : 0;
    DayOfWeek dayOfWeek = entity.getDayOfWeek();
    int __id3 = dayOfWeek != null ? __ID_dayOfWeek : 0;
    // The converter is called only for a non-null weekday. A null one sends property id 0 with
    // value 0, so the store skips it.
    int dayOfWeekConverted = __id3 != 0 ? dayOfWeekConverter.convertToDatabaseValue(dayOfWeek).intValue() : 0;
    // Both strings fill the first two string pairs; the third string pair and the byte-array pair
    // are unused. The weekday fills the first numeric pair and the rest are zeroed.
    long id = collect313311(cursor, entity.getId(), 3, __id, firebaseId, __id2, retireItemId, 0, null, 0, null, __id3, dayOfWeekConverted, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    // Writes back the stored id, so an object put without one carries its assigned id afterwards.
    entity.setId(id);
    return id;
  }


  static final class Factory implements CursorFactory<CalendarItem> {
    @Override
    public Cursor<CalendarItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new CalendarItemCursor(tx, cursor, boxStore);
    }
  }
}
