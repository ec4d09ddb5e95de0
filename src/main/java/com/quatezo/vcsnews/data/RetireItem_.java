/*
 * Describes RetireItem to ObjectBox: the entity name and id 13, query handles for each property,
 * the id reader and the cursor factory. Two properties, startDate and type, also name a converter
 * class and a Java type. Queries and the cursor therefore see them as LocalDate and
 * RetireItem.Type, while the stored column holds a long and an int.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.threeten.bp.LocalDate;

/**
 * Properties for entity "RetireItem". Can be used for QueryBuilder and for referencing DB names.
 */
public final class RetireItem_ implements EntityInfo<RetireItem> {

    public static final String __ENTITY_NAME = "RetireItem";

    public static final String __DB_NAME = "RetireItem";

    public static final int __ENTITY_ID = 13;

    public static final Class<RetireItem> __ENTITY_CLASS = RetireItem.class;

    public static final CursorFactory<RetireItem> __CURSOR_FACTORY = new RetireItemCursor.Factory();
    @SuppressWarnings("unused")
    static final RetireItemIdGetter __ID_GETTER = new RetireItemIdGetter();

    /**
     * Declared before the Property fields that take it as owner. Static fields initialize in
     * order, so placing it later would leave those properties with a null owner.
     */
    public final static RetireItem_ __INSTANCE = new RetireItem_();

    /**
     * Arguments are the owner, the position in __ALL_PROPERTIES, the model property id and the
     * stored type. firebaseId has model id 6, the highest for this entity.
     */
    public final static Property<RetireItem> firebaseId = new Property<>(__INSTANCE, 0, 6, String.class, "firebaseId");

    public final static Property<RetireItem> freq = new Property<>(__INSTANCE, 1, 2, int.class, "freq");

    /**
     * Stored as a long. The extra arguments name the converter and the LocalDate type it produces;
     * RetireItemCursor applies the same converter on put.
     */
    public final static Property<RetireItem> startDate = new Property<>(__INSTANCE, 2, 3, long.class, "startDate", false, "startDate", RetireItem.Companion.LocalDateConverter.class, LocalDate.class);

    public final static Property<RetireItem> time = new Property<>(__INSTANCE, 3, 4, int.class, "time");

    /**
     * Stored as an int and mapped to and from RetireItem.Type by TypeConverter.
     */
    public final static Property<RetireItem> type = new Property<>(__INSTANCE, 4, 5, int.class, "type", false, "type", RetireItem.Companion.TypeConverter.class, RetireItem.Type.class);

    public final static Property<RetireItem> id = new Property<>(__INSTANCE, 5, 1, long.class, "id", true, "id");

    /**
     * Each property must sit at the position given by its second constructor argument, 0 through
     * 5.
     */
    public final static Property<RetireItem>[] __ALL_PROPERTIES = new Property[]{
            firebaseId,
            freq,
            startDate,
            time,
            type,
            id
    };

    public final static Property<RetireItem> __ID_PROPERTY = id;

    @Override
    public Class<RetireItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<RetireItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<RetireItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<RetireItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<RetireItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id from the entity; RetireItemCursor.getId delegates here.
     */
    static final class RetireItemIdGetter implements IdGetter<RetireItem> {
        @Override
        public long getId(RetireItem object) {
            return object.getId();
        }
    }

}
