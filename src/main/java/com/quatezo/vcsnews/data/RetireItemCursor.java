/*
 * Writes RetireItem objects into the store with one native collect call per put. Property ids are
 * read once from RetireItem_, and two per-cursor converters turn startDate and type into their
 * stored numeric form. The id returned by the store is copied back onto the entity.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import org.threeten.bp.LocalDate;

public final class RetireItemCursor extends Cursor<RetireItem> {

    private static final RetireItem_.RetireItemIdGetter ID_GETTER = RetireItem_.__ID_GETTER;

    /**
     * These converter instances belong to this cursor and are reused on each put.
     */
    private final RetireItem.Companion.TypeConverter typeConverter = new RetireItem.Companion.TypeConverter();

    private final RetireItem.Companion.LocalDateConverter startDateConverter = new RetireItem.Companion.LocalDateConverter();

    private final static int __ID_freq = RetireItem_.freq.id;

    private final static int __ID_time = RetireItem_.time.id;

    private final static int __ID_type = RetireItem_.type.id;

    private final static int __ID_firebaseId = RetireItem_.firebaseId.id;

    private final static int __ID_startDate = RetireItem_.startDate.id;

    public RetireItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RetireItem_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(RetireItem entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(RetireItem entity) {
        String firebaseId = entity.getFirebaseId();
        // A null value gets id 0, the same id passed for every unused slot in the collect call, so
        // a null firebaseId is left out of the write.
        int __id2 = firebaseId != null ? __ID_firebaseId : 0;

        LocalDate _startDate = entity.getStartDate();
        int __id5 = _startDate != null ? __ID_startDate : 0;

        RetireItem.Type _type = entity.getType();
        int __id6 = _type != null ? __ID_type : 0;

        // One call carries both the FIRST and COMPLETE flags because every field fits in a single
        // call. The string slot holds firebaseId, the long slots hold startDate, freq and time,
        // and the first int slot holds type. A converter runs only when its value is non-null;
        // otherwise 0 is passed.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, firebaseId, 0, null, 0, null,
                0, null,
                __id5, __id5 != 0 ? startDateConverter.convertToDatabaseValue(_startDate) : 0,
                __ID_freq, entity.getFreq(), __ID_time, entity.getTime(),
                __id6, __id6 != 0 ? typeConverter.convertToDatabaseValue(_type) : 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // Copies the id assigned by the store back onto the object, so it carries the id it was
        // saved under.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Returned through RetireItem_.__CURSOR_FACTORY so the store can create a cursor for a given
     * transaction.
     */
    static final class Factory implements CursorFactory<RetireItem> {
        @Override
        public Cursor<RetireItem> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new RetireItemCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
