/*
 * Writes TrashContainerItem objects into the store. Each put makes two collect calls in order: the
 * first opens the record with firebaseId, address and latitude, and the second adds longitude and
 * completes it. The id returned by the completing call is set on the entity.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TrashContainerItemCursor extends Cursor<TrashContainerItem> {

    private static final TrashContainerItem_.TrashContainerItemIdGetter ID_GETTER = TrashContainerItem_.__ID_GETTER;

    private final static int __ID_address = TrashContainerItem_.address.id;

    private final static int __ID_latitude = TrashContainerItem_.latitude.id;

    private final static int __ID_longitude = TrashContainerItem_.longitude.id;

    private final static int __ID_firebaseId = TrashContainerItem_.firebaseId.id;

    public TrashContainerItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TrashContainerItem_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TrashContainerItem entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(TrashContainerItem entity) {
        String firebaseId = entity.getFirebaseId();
        // A null string gets id 0, which marks its slot as unused like the zero ids elsewhere in
        // the call, so the value is not written.
        int __id4 = firebaseId != null ? __ID_firebaseId : 0;

        String address = entity.getAddress();
        int __id2 = address != null ? __ID_address : 0;

        // Only one double fits per call, so latitude and longitude are written in two steps
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id4, firebaseId, __id2, address, 0, null,
                0, null, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                __ID_latitude, entity.getLatitude());

        // Only this completing call passes the real entity id, and its return value is the id the
        // record was stored under. It must follow the PUT_FLAG_FIRST call above, which passed 0 as
        // the id.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, __ID_longitude, entity.getLongitude());

        // Stores the assigned id on the entity, so it carries the id it was saved under.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Returned through TrashContainerItem_.__CURSOR_FACTORY so the store can create a cursor for a
     * given transaction.
     */
    static final class Factory implements CursorFactory<TrashContainerItem> {
        @Override
        public Cursor<TrashContainerItem> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TrashContainerItemCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
