/*
 * Writes DictionaryItem objects into the ObjectBox store. put sends the three strings and the tag
 * id in one native collect call and writes the returned id back onto the entity. No relations are
 * handled. Factory is the hook through which the store creates this cursor for a native cursor
 * handle.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DictionaryItemCursor extends Cursor<DictionaryItem> {
  private static final DictionaryItem_.DictionaryItemIdGetter ID_GETTER = DictionaryItem_.__ID_GETTER;

  private static final int __ID_firebaseId = DictionaryItem_.firebaseId.id;
  private static final int __ID_name = DictionaryItem_.name.id;
  private static final int __ID_description = DictionaryItem_.description.id;
  /**
   * tagId is a long with no null check, so put always sends it with its real property id.
   */
  private static final int __ID_tagId = DictionaryItem_.tagId.id;

  public DictionaryItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, DictionaryItem_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(DictionaryItem entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(DictionaryItem entity) {
    String firebaseId = entity.getFirebaseId();
    // A null string sends property id 0, so that slot is skipped. For example, a null name goes
    // out as the pair 0 and null.
    int __id = firebaseId != null ? __ID_firebaseId : 0;
    String name = entity.getName();
    int __id2 = name != null ? __ID_name : 0;
    String description = entity.getDescription();
    int __id3 = description != null ? __ID_description : 0;
    // The three strings fill the string pairs and the byte-array pair is unused. tagId fills the
    // first numeric pair and the rest are zeroed, and the key passed is the current id.
    long id = collect313311(cursor, entity.getId(), 3, __id, firebaseId, __id2, name, __id3, description, 0, null, __ID_tagId, entity.getTagId(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    // Writes the stored id back so the caller's object matches the stored record.
    entity.setId(id);
    return id;
  }

  /**
   * Each call wraps a native cursor handle of the given transaction in a new cursor.
   */
  static final class Factory implements CursorFactory<DictionaryItem> {
    @Override
    public Cursor<DictionaryItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new DictionaryItemCursor(tx, cursor, boxStore);
    }
  }
}
