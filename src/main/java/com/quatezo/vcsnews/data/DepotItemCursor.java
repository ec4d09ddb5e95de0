/*
 * Writes DepotItem objects into the ObjectBox store within one transaction. put builds a record
 * over two native collect calls. The first carries the four strings and the second carries
 * shareDepot, latitude and longitude and returns the id. The id is written back, the store is
 * attached to the entity, and pending changes to its areas list are applied.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DepotItemCursor extends Cursor<DepotItem> {
  private static final DepotItem_.DepotItemIdGetter ID_GETTER = DepotItem_.__ID_GETTER;

  private static final int __ID_firebaseId = DepotItem_.firebaseId.id;
  private static final int __ID_name = DepotItem_.name.id;
  private static final int __ID_address = DepotItem_.address.id;
  private static final int __ID_latitude = DepotItem_.latitude.id;
  private static final int __ID_longitude = DepotItem_.longitude.id;
  private static final int __ID_openingHours = DepotItem_.openingHours.id;
  private static final int __ID_shareDepot = DepotItem_.shareDepot.id;

  public DepotItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, DepotItem_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(DepotItem entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(DepotItem entity) {
    String firebaseId = entity.getFirebaseId();
    int __id = firebaseId != null ? __ID_firebaseId : 0;
    String name = entity.getName();
    int __id2 = name != null ? __ID_name : 0;
    String address = entity.getAddress();
    int __id3 = address != null ? __ID_address : 0;
    String openingHours = entity.getOpeningHours();
    int __id6 = openingHours != null ? __ID_openingHours : 0;

    // First of two calls: key 0 and flag 1 start the record with the four strings, each skipped
    // when a null value left its id at 0. No id comes back from this call.
    collect400000(cursor, 0, 1, __id, firebaseId, __id2, name, __id3, address, __id6, openingHours);

    // The second call sends the real key with flag 2 and returns the id. shareDepot goes as 1 or
    // 0, latitude and longitude fill the double pairs, and all other pairs are zeroed.
    long id = collect002033(cursor, entity.getId(), 2, __ID_shareDepot, entity.getShareDepot() ? 1 : 0, 0, 0L, 0, 0, 0, 0, 0, 0,
            __ID_latitude, entity.getLatitude(), __ID_longitude, entity.getLongitude(), 0, 0);
    entity.setId(id);

    // Attached and the areas list applied only after setId, so pending area links use the depot's
    // stored id.
    attachEntity(entity);
    checkApplyToManyToDb(entity.areas, Area.class);
    return id;
  }

  private void attachEntity(DepotItem entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  /**
   * DepotItem_ holds one instance as its cursor factory; each call wraps a native cursor handle of
   * the given transaction.
   */
  static final class Factory implements CursorFactory<DepotItem> {
    @Override
    public Cursor<DepotItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new DepotItemCursor(tx, cursor, boxStore);
    }
  }
}
