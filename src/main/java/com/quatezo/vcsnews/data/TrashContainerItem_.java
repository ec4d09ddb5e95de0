/*
 * Describes TrashContainerItem to ObjectBox: the name, entity id 10, query handles for its five
 * properties, the id property and id reader, and the cursor factory. Every static Property points
 * back to __INSTANCE, which MyObjectBox registers with the store builder. TrashContainerItemCursor
 * reads its property ids from these fields.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "TrashContainerItem". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TrashContainerItem_ implements EntityInfo<TrashContainerItem> {

    public static final String __ENTITY_NAME = "TrashContainerItem";

    public static final String __DB_NAME = "TrashContainerItem";

    /**
     * Must equal TrashContainerItem's id in the model, 10, which is also the target of Area's
     * trashContainers relation.
     */
    public static final int __ENTITY_ID = 10;

    public static final Class<TrashContainerItem> __ENTITY_CLASS = TrashContainerItem.class;

    public static final CursorFactory<TrashContainerItem> __CURSOR_FACTORY = new TrashContainerItemCursor.Factory();
    @SuppressWarnings("unused")
    static final TrashContainerItemIdGetter __ID_GETTER = new TrashContainerItemIdGetter();

    /**
     * Initialized before the properties that use it as their owner, because static fields run in
     * textual order.
     */
    public final static TrashContainerItem_ __INSTANCE = new TrashContainerItem_();

    /**
     * firebaseId carries model id 5, the highest for this entity, matching the entity's
     * lastPropertyId in the model.
     */
    public final static Property<TrashContainerItem> firebaseId = new Property<>(__INSTANCE, 0, 5, String.class, "firebaseId");

    public final static Property<TrashContainerItem> address = new Property<>(__INSTANCE, 1, 2, String.class, "address");

    /**
     * latitude and longitude are both stored as double, with model ids 3 and 4.
     */
    public final static Property<TrashContainerItem> latitude = new Property<>(__INSTANCE, 2, 3, double.class, "latitude");

    public final static Property<TrashContainerItem> longitude = new Property<>(__INSTANCE, 3, 4, double.class, "longitude");

    /**
     * The true argument marks the id property; like every entity's id in the model, it has model
     * id 1.
     */
    public final static Property<TrashContainerItem> id = new Property<>(__INSTANCE, 4, 1, long.class, "id", true, "id");

    /**
     * Array positions must match each property's second constructor argument, 0 through 4.
     */
    public final static Property<TrashContainerItem>[] __ALL_PROPERTIES = new Property[]{
            firebaseId,
            address,
            latitude,
            longitude,
            id
    };

    public final static Property<TrashContainerItem> __ID_PROPERTY = id;

    @Override
    public Class<TrashContainerItem> getEntityClass() {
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
    public Property<TrashContainerItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TrashContainerItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TrashContainerItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TrashContainerItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id from the entity; TrashContainerItemCursor.getId delegates to it.
     */
    static final class TrashContainerItemIdGetter implements IdGetter<TrashContainerItem> {
        @Override
        public long getId(TrashContainerItem object) {
            return object.getId();
        }
    }

}
