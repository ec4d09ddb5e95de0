/*
 * Writes Area objects into the ObjectBox store within one transaction. put first stores a depot
 * that has not been saved yet, through handleRelations. It then sends the non-null strings, the
 * depot id and the active flag in one native collect call and writes the returned id back. Last,
 * it attaches the store to the entity and applies pending trash-container and calendar changes.
 * Property ids are read from Area_, so the two files must agree, and Factory is how Area_ builds
 * one of these cursors.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class AreaCursor extends Cursor<Area> {
  private static final Area_.AreaIdGetter ID_GETTER = Area_.__ID_GETTER;

  /**
   * Property ids copied once from Area_; put pairs each value with one of them so the store knows
   * which column the value fills.
   */
  private static final int __ID_firebaseId = Area_.firebaseId.id;
  private static final int __ID_name = Area_.name.id;
  private static final int __ID_towns = Area_.towns.id;
  private static final int __ID_active = Area_.active.id;
  private static final int __ID_depotId = Area_.depotId.id;

  public AreaCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, Area_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(Area entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * Puts the depot target first when it still has to be stored, so the area can refer to its id.
   */
  private void handleRelations(Area entity) {
    // to-one relation Area_.depot
    ToOne<DepotItem> relDepot = entity.depot;
    // Runs before put reads depot.getTargetId(), so a depot that still needs storing gets its id
    // first and that id lands in depotId.
    if (relDepot != null && relDepot.internalRequiresPutTarget()) {
      Cursor<DepotItem> targetCursor = getRelationTargetCursor(DepotItem.class);
      try {
        relDepot.internalPutTarget(targetCursor);
      } finally {
        // Closed in finally so the target cursor is released even when storing the depot throws.
        targetCursor.close();
      }
    }
  }

  @Override
  public final long put(Area entity) {
    handleRelations(entity);
    String firebaseId = entity.getFirebaseId();
    // A null string sends property id 0 instead of its real id, so the store skips that slot. For
    // example, a null firebaseId goes out as the pair 0 and null.
    int __id = firebaseId != null ? __ID_firebaseId : 0;
    String name = entity.getName();
    int __id2 = name != null ? __ID_name : 0;
    String towns = entity.getTowns();
    int __id3 = towns != null ? __ID_towns : 0;
    // The three strings fill the string pairs and the byte-array pair is unused. depotId and
    // active fill numeric pairs, with active sent as 1 or 0, and every remaining pair is zeroed.
    // The key passed is the entity's current id.
    long id = collect313311(cursor, entity.getId(), 3, __id, firebaseId, __id2, name, __id3, towns, 0, null, __ID_depotId, entity.depot.getTargetId(), __ID_active, entity.getActive() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    entity.setId(id);

    // The store is attached and the to-many lists are applied only after setId, so both work with
    // the stored id.
    attachEntity(entity);
    checkApplyToManyToDb(entity.trashContainers, TrashContainerItem.class);
    checkApplyToManyToDb(entity.calendarItems, CalendarItem.class);
    return id;
  }

  private void attachEntity(Area entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  /**
   * Area_ holds one instance as its cursor factory; each call wraps a native cursor handle of the
   * given transaction.
   */
  static final class Factory implements CursorFactory<Area> {
    @Override
    public Cursor<Area> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new AreaCursor(tx, cursor, boxStore);
    }
  }
}
